// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private ItemStack lastCarried = ItemStack.EMPTY;
    private ItemStack carried = ItemStack.EMPTY;
    private ServerPlayer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return this.menuType;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    /**
     * Checks only that the block is still there; the game also requires the player to be within
     * reach of it.
     */
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block), true);
    }

    protected Slot addSlot(Slot slot) {
        slot.index = this.slots.size();
        this.slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return this.slots.get(index);
    }

    public ItemStack getCarried() {
        return this.carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    /**
     * Only stores the player; the game's setSynchronizer also sends all slots and the carried
     * stack at once.
     */
    public void setSynchronizer(ServerPlayer player) {
        this.synchronizer = player;
    }

    public void slotsChanged(Container container) {
        this.broadcastChanges();
    }

    // Sends every slot whose contents changed, and the carried stack, to the player's client menu.
    public void broadcastChanges() {
        if (this.synchronizer == null) {
            return;
        }
        int id = this.containerId;
        for (int i = 0; i < this.slots.size(); i++) {
            ItemStack current = this.slots.get(i).getItem();
            if (i >= this.lastSlots.size() || !ItemStack.matches(this.lastSlots.get(i), current)) {
                if (i >= this.lastSlots.size()) {
                    this.lastSlots.add(current.copy());
                } else {
                    this.lastSlots.set(i, current.copy());
                }
                int slot = i;
                ItemStack copy = current.copy();
                this.synchronizer.connection.toClient(player -> {
                    if (player.containerMenu != null && player.containerMenu.containerId == id) {
                        player.containerMenu.getSlot(slot).set(copy);
                    }
                });
            }
        }
        if (!ItemStack.matches(this.lastCarried, this.carried)) {
            this.lastCarried = this.carried.copy();
            ItemStack copy = this.carried.copy();
            this.synchronizer.connection.toClient(player -> {
                if (player.containerMenu != null && player.containerMenu.containerId == id) {
                    player.containerMenu.setCarried(copy);
                }
            });
        }
    }

    public void removed(Player player) {
        // Carried items that do not fit are dropped at world position 0, 0, 0 here, where the game
        // drops them at the player.
        if (!this.carried.isEmpty() && !player.getInventory().add(this.carried)) {
            Containers.dropItemStack(player.level(), 0, 0, 0, this.carried);
        }
        this.carried = ItemStack.EMPTY;
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // A click outside any slot does nothing here; the game throws the carried stack when slot
        // -999 is clicked.
        if (slotId < 0 || slotId >= this.slots.size()) {
            return;
        }
        Slot slot = this.slots.get(slotId);
        // Skips the mayPickup check the game makes before a quick move.
        if (clickType == ClickType.QUICK_MOVE) {
            ItemStack moved = this.quickMoveStack(player, slotId);
            while (!moved.isEmpty() && moved.getItem() == slot.getItem().getItem()) {
                moved = this.quickMoveStack(player, slotId);
            }
            return;
        }
        // Every other click type is handled as a plain pickup here, unlike the game's own handling
        // of SWAP, CLONE, THROW, QUICK_CRAFT and PICKUP_ALL.
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!this.carried.isEmpty()) {
                this.carried = slot.safeInsert(this.carried, button == 0 ? this.carried.getCount() : 1);
            }
        } else if (slot.mayPickup(player)) {
            if (this.carried.isEmpty()) {
                this.carried = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
                slot.onTake(player, this.carried);
            } else if (slot.mayPlace(this.carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, this.carried)) {
                    this.carried = slot.safeInsert(this.carried, button == 0 ? this.carried.getCount() : 1);
                } else if (this.carried.getCount() <= slot.getMaxStackSize(this.carried)) {
                    slot.setByPlayer(this.carried);
                    this.carried = inSlot;
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, this.carried)) {
                // Takes from the slot without calling onTake, which the game calls on this path.
                int moved = Math.min(inSlot.getCount(), this.carried.getMaxStackSize() - this.carried.getCount());
                this.carried.grow(slot.remove(moved).getCount());
            }
        }
        slot.setChanged();
    }

    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverseDirection ? endIndex - 1 : startIndex; !stack.isEmpty() && i >= startIndex && i < endIndex; i += reverseDirection ? -1 : 1) {
                Slot slot = this.slots.get(i);
                ItemStack current = slot.getItem();
                if (!current.isEmpty() && ItemStack.isSameItemSameComponents(stack, current)) {
                    int max = slot.getMaxStackSize(current);
                    int total = current.getCount() + stack.getCount();
                    if (total <= max) {
                        stack.setCount(0);
                        current.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (current.getCount() < max) {
                        stack.shrink(max - current.getCount());
                        current.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverseDirection ? endIndex - 1 : startIndex; i >= startIndex && i < endIndex; i += reverseDirection ? -1 : 1) {
                Slot slot = this.slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
