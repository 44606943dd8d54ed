// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
// Blocks of the stand-in have no properties, so each has a single state.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;

public record BlockState(Block getBlock) {
    public boolean is(Block block) {
        return this.getBlock == block;
    }

    public boolean hasBlockEntity() {
        return this.getBlock instanceof EntityBlock;
    }

    public MenuProvider getMenuProvider(Level level, BlockPos pos) {
        return this.getBlock.getMenuProvider(this, level, pos);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockPos pos) {
        return this.getBlock.useWithoutItem(this, level, pos, player);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        this.getBlock.onRemove(this, level, pos, newState, movedByPiston);
    }
}
