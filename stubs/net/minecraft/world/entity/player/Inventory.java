// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public final NonNullList<ItemStack> items = super.items;
    public final Player player;

    public Inventory(Player player) {
        // Holds only the 36 main slots; the game's inventory also has four armour slots and an
        // offhand slot, for a size of 41.
        super(36);
        this.player = player;
    }

    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < this.items.size() && !stack.isEmpty(); i++) {
                ItemStack current = this.items.get(i);
                if (pass == 0 && !current.isEmpty() && ItemStack.isSameItemSameComponents(current, stack)) {
                    int moved = Math.min(stack.getCount(), this.getMaxStackSize(current) - current.getCount());
                    current.grow(Math.max(0, moved));
                    stack.shrink(Math.max(0, moved));
                } else if (pass == 1 && current.isEmpty()) {
                    this.items.set(i, stack.split(Math.min(stack.getCount(), this.getMaxStackSize(stack))));
                }
            }
        }
        return stack.getCount() < before;
    }
}
