/*
 * Holds a loom's materials in 32 fixed slots, one banner slot and one dye slot for each color in
 * MATERIAL_COLORS order. It also keeps two things outside those slots: a list of consumed banner
 * pattern items, merged into stacks, and an insertion-ordered set of pattern ids unlocked by hand.
 * getEffectiveUnlockedPatterns combines the registry defaults from EzLoomPatterns, the unlocks
 * granted by each consumed item, and that explicit set. Most mutating methods call setChanged,
 * which on the server also sends a block update so clients receive the saved data. Loading sorts
 * saved stacks back into slots by item type and color instead of using their saved slot index.
 */
package net.melvotix.ez_loom;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.BannerPatternItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class EzLoomBlockEntity extends BlockEntity implements Container
{
    /**
     * Array position i maps to banner slot i and dye slot 16 + i. For example, RED at index 5 owns
     * banner slot 5 and dye slot 21, so reordering this array changes where stored items go.
     */
    public static final DyeColor[] MATERIAL_COLORS = {
            DyeColor.WHITE,
            DyeColor.LIGHT_GRAY,
            DyeColor.GRAY,
            DyeColor.BLACK,
            DyeColor.BROWN,
            DyeColor.RED,
            DyeColor.ORANGE,
            DyeColor.YELLOW,
            DyeColor.LIME,
            DyeColor.GREEN,
            DyeColor.CYAN,
            DyeColor.LIGHT_BLUE,
            DyeColor.BLUE,
            DyeColor.PURPLE,
            DyeColor.MAGENTA,
            DyeColor.PINK
    };

    public static final int BANNER_SLOT_START = 0;
    public static final int BANNER_SLOT_COUNT = 16;
    public static final int DYE_SLOT_START = 16;
    public static final int DYE_SLOT_COUNT = 16;
    /**
     * This gives 32 slots: banners occupy 0 to 15 and dyes occupy 16 to 31.
     */
    public static final int SLOT_COUNT = DYE_SLOT_START + DYE_SLOT_COUNT;

    private final NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    /**
     * These stacks are not Container slots, so getItem and setItem never reach them. The list only
     * grows until removeAllStoredItems or a load clears it.
     */
    private final NonNullList<ItemStack> consumedPatternItems = NonNullList.create();
    private final LinkedHashSet<ResourceLocation> unlockedPatterns = new LinkedHashSet<>();

    public EzLoomBlockEntity(BlockPos pos, BlockState blockState)
    {
        super(EzLoom.LOOM_BLOCK_ENTITY.get(), pos, blockState);
    }

    public Set<ResourceLocation> getExtraUnlockedPatterns()
    {
        // Returns an immutable snapshot of the explicit unlocks only, without the defaults or the
        // unlocks from consumed items.
        return Set.copyOf(this.unlockedPatterns);
    }

    public List<ResourceLocation> getEffectiveUnlockedPatterns()
    {
        LinkedHashSet<ResourceLocation> ids = new LinkedHashSet<>();
        // The defaults and the item-derived unlocks need registry access, so while no level is set
        // only the explicit set is returned.
        if (this.level != null)
        {
            ids.addAll(EzLoomPatterns.defaultUnlockedPatternIds(this.level.registryAccess()));
            for (ItemStack stack : this.consumedPatternItems)
            {
                ids.addAll(EzLoomPatterns.patternItemUnlocks(this.level.registryAccess(), stack));
            }
        }
        ids.addAll(this.unlockedPatterns);
        // Order is defaults first, then each consumed item's unlocks, then explicit ids; the
        // LinkedHashSet drops later duplicates.
        return List.copyOf(ids);
    }

    public boolean unlockPattern(ResourceLocation id)
    {
        // A duplicate id returns false and skips setChanged, so no block update is sent.
        boolean changed = this.unlockedPatterns.add(id);
        if (changed)
        {
            this.setChanged();
        }
        return changed;
    }

    public void unlockPatterns(List<ResourceLocation> ids)
    {
        boolean changed = false;
        for (ResourceLocation id : ids)
        {
            // Once any id is new, changed stays true, so a batch triggers one setChanged at most.
            // An empty list or all duplicates trigger none.
            changed |= this.unlockedPatterns.add(id);
        }
        if (changed)
        {
            this.setChanged();
        }
    }

    public void addConsumedPatternItem(ItemStack stack)
    {
        // Empty stacks and any item that is not a banner pattern are ignored without error.
        if (stack.isEmpty() || !(stack.getItem() instanceof BannerPatternItem))
        {
            return;
        }

        // The copy is consumed as it merges, leaving the caller's stack untouched. For example, 10
        // incoming onto a stored 10 with a max of 16 moves 6 and appends a new stack of 4.
        ItemStack remaining = stack.copy();
        for (ItemStack stored : this.consumedPatternItems)
        {
            if (ItemStack.isSameItemSameComponents(stored, remaining) && stored.getCount() < stored.getMaxStackSize())
            {
                int transfer = Math.min(remaining.getCount(), stored.getMaxStackSize() - stored.getCount());
                stored.grow(transfer);
                remaining.shrink(transfer);
                if (remaining.isEmpty())
                {
                    this.setChanged();
                    return;
                }
            }
        }

        if (!remaining.isEmpty())
        {
            this.consumedPatternItems.add(remaining);
            this.setChanged();
        }
    }

    @Override
    public int getContainerSize()
    {
        return SLOT_COUNT;
    }

    @Override
    public boolean isEmpty()
    {
        for (ItemStack stack : this.items)
        {
            if (!stack.isEmpty())
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot)
    {
        // Out-of-range slots return EMPTY instead of throwing.
        return slot >= 0 && slot < this.items.size() ? this.items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount)
    {
        ItemStack stack = ContainerHelper.removeItem(this.items, slot, amount);
        if (!stack.isEmpty())
        {
            this.setChanged();
        }
        return stack;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot)
    {
        // Unlike removeItem, this calls no setChanged and sends no update; it returns the previous
        // stack.
        return slot >= 0 && slot < this.items.size() ? this.items.set(slot, ItemStack.EMPTY) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack)
    {
        if (slot < 0 || slot >= this.items.size())
        {
            return;
        }

        this.items.set(slot, stack);
        // The trim runs after the stack is stored, and the slot holds the same object, so the
        // stored stack is the one that gets cut down. A banner stack of 20, for example, becomes
        // 16.
        stack.limitSize(this.getMaxStackSize(stack));
        this.setChanged();
    }

    @Override
    public int getMaxStackSize(ItemStack stack)
    {
        // Banners are capped at 16 per slot; every other item is capped at its own maximum, up to
        // 64.
        return stack.getItem() instanceof BannerItem ? 16 : Math.min(64, stack.getMaxStackSize());
    }

    @Override
    public boolean stillValid(Player player)
    {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack)
    {
        // Each slot accepts only its own color. Slot 3 takes only black banners, and slot 19 (16 +
        // 3) takes only black dye.
        if (slot >= BANNER_SLOT_START && slot < BANNER_SLOT_START + BANNER_SLOT_COUNT)
        {
            return stack.getItem() instanceof BannerItem banner && banner.getColor() == MATERIAL_COLORS[slot - BANNER_SLOT_START];
        }
        if (slot >= DYE_SLOT_START && slot < DYE_SLOT_START + DYE_SLOT_COUNT)
        {
            return stack.getItem() instanceof DyeItem dye && dye.getDyeColor() == MATERIAL_COLORS[slot - DYE_SLOT_START];
        }
        return false;
    }

    @Override
    public void clearContent()
    {
        // Only the 32 slots are cleared; consumed pattern items and unlocked ids remain.
        this.items.clear();
        this.setChanged();
    }

    /**
     * Returns copies, first from slots in index order and then from consumed items. Both stores
     * are left empty, while the unlocked ids are kept.
     */
    public List<ItemStack> removeAllStoredItems()
    {
        ArrayList<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++)
        {
            ItemStack stack = this.items.get(i);
            if (!stack.isEmpty())
            {
                stacks.add(stack.copy());
                this.items.set(i, ItemStack.EMPTY);
            }
        }
        for (ItemStack stack : this.consumedPatternItems)
        {
            if (!stack.isEmpty())
            {
                stacks.add(stack.copy());
            }
        }
        this.consumedPatternItems.clear();
        this.setChanged();
        return stacks;
    }

    @Override
    public void setChanged()
    {
        super.setChanged();
        // The client side skips this; on the server, UPDATE_ALL leads the client to receive
        // getUpdatePacket's data.
        if (this.level != null && !this.level.isClientSide)
        {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries)
    {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, this.items, registries);
        this.saveConsumedPatternItems(tag, registries);

        ListTag unlocked = new ListTag();
        for (ResourceLocation id : this.unlockedPatterns)
        {
            unlocked.add(StringTag.valueOf(id.toString()));
        }
        // Ids are written as strings in insertion order and parsed back in loadAdditional.
        tag.put("UnlockedPatterns", unlocked);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries)
    {
        super.loadAdditional(tag, registries);
        // Clearing first matters because the place methods merge into a non-empty slot instead of
        // replacing it, so stale contents would otherwise mix with the loaded items.
        this.items.clear();
        this.consumedPatternItems.clear();

        this.loadStoredItems(tag, registries);
        this.loadConsumedPatternItems(tag, registries);

        this.unlockedPatterns.clear();
        ListTag unlocked = tag.getList("UnlockedPatterns", Tag.TAG_STRING);
        for (int i = 0; i < unlocked.size(); i++)
        {
            // tryParse yields null for malformed text, so such entries are skipped instead of
            // failing the load.
            ResourceLocation id = ResourceLocation.tryParse(unlocked.getString(i));
            if (id != null)
            {
                this.unlockedPatterns.add(id);
            }
        }
    }

    private void saveConsumedPatternItems(CompoundTag tag, HolderLookup.Provider registries)
    {
        ListTag stored = new ListTag();
        for (ItemStack stack : this.consumedPatternItems)
        {
            if (!stack.isEmpty())
            {
                stored.add(stack.save(registries, new CompoundTag()));
            }
        }
        tag.put("ConsumedPatternItems", stored);
    }

    private void loadStoredItems(CompoundTag tag, HolderLookup.Provider registries)
    {
        ListTag storedItems = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < storedItems.size(); i++)
        {
            CompoundTag itemTag = storedItems.getCompound(i);
            // Entries that fail to parse become EMPTY and are skipped.
            ItemStack stack = ItemStack.parse(registries, itemTag).orElse(ItemStack.EMPTY);
            if (stack.isEmpty())
            {
                continue;
            }

            // Stacks are sorted into slots by item type and color rather than by the saved slot index
            if (stack.getItem() instanceof BannerItem banner)
            {
                this.placeBannerStack(banner, stack);
            }
            else if (stack.getItem() instanceof DyeItem dye)
            {
                this.placeDyeStack(dye, stack);
            }
            else if (stack.getItem() instanceof BannerPatternItem)
            {
                // Pattern items found among the saved slot items are moved into the consumed list.
                this.addConsumedPatternItem(stack);
            }
        }
    }

    private void placeDyeStack(DyeItem dye, ItemStack stack)
    {
        int targetSlot = DYE_SLOT_START + colorIndex(dye.getDyeColor());
        ItemStack existing = this.items.get(targetSlot);
        // An empty slot takes the stack object itself. A matching stack only gains what fits under
        // its maximum, and a stack with different components is not placed.
        if (existing.isEmpty())
        {
            this.items.set(targetSlot, stack);
        }
        else if (ItemStack.isSameItemSameComponents(existing, stack))
        {
            int transfer = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
            existing.grow(transfer);
        }
    }

    private void placeBannerStack(BannerItem banner, ItemStack stack)
    {
        // Mirrors placeDyeStack but targets the banner half of the slots.
        int targetSlot = BANNER_SLOT_START + colorIndex(banner.getColor());
        ItemStack existing = this.items.get(targetSlot);
        if (existing.isEmpty())
        {
            this.items.set(targetSlot, stack);
        }
        else if (ItemStack.isSameItemSameComponents(existing, stack))
        {
            int transfer = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
            existing.grow(transfer);
        }
    }

    public static int colorIndex(DyeColor color)
    {
        for (int i = 0; i < MATERIAL_COLORS.length; i++)
        {
            if (MATERIAL_COLORS[i] == color)
            {
                return i;
            }
        }
        // A color absent from MATERIAL_COLORS falls back to its enum ordinal, so the resulting
        // slot depends on DyeColor's own ordering.
        return color.ordinal();
    }

    private void loadConsumedPatternItems(CompoundTag tag, HolderLookup.Provider registries)
    {
        ListTag stored = tag.getList("ConsumedPatternItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < stored.size(); i++)
        {
            ItemStack stack = ItemStack.parse(registries, stored.getCompound(i)).orElse(ItemStack.EMPTY);
            this.addConsumedPatternItem(stack);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries)
    {
        // Clients receive the same custom data that saveAdditional writes, covering items,
        // consumed pattern items and unlocks, so the client can compute effective unlocks too.
        return this.saveCustomOnly(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket()
    {
        // The packet's contents come from getUpdateTag; it is sent when setChanged triggers a
        // block update on the server.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
