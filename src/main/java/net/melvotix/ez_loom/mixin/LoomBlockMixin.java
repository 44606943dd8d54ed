/*
 * Gives the vanilla loom a block entity: each loom gets an EzLoomBlockEntity, opening it hands out
 * an EzLoomMenu bound to that entity in place of the usual loom menu, and removing it drops what
 * the entity holds. The three hooks share state only through the block entity at the loom's
 * position.
 */
package net.melvotix.ez_loom.mixin;

import net.melvotix.ez_loom.EzLoomBlockEntity;
import net.melvotix.ez_loom.EzLoomMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LoomBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LoomBlock.class)
public abstract class LoomBlockMixin extends HorizontalDirectionalBlock implements EntityBlock
{
    protected LoomBlockMixin(Properties properties)
    {
        super(properties);
    }

    /**
     * Adding EntityBlock makes the game call this for loom positions, which is what the
     * getBlockEntity lookups below rely on to find anything.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state)
    {
        return new EzLoomBlockEntity(pos, state);
    }

    /**
     * Runs before the vanilla body, and setting a return value cancels that body; when no
     * EzLoomBlockEntity is found nothing is set and the vanilla loom menu opens.
     */
    @Inject(method = "getMenuProvider", at = @At("HEAD"), cancellable = true)
    private void ez_loom$getMenuProvider(BlockState state, Level level, BlockPos pos, CallbackInfoReturnable<MenuProvider> cir)
    {
        if (level.getBlockEntity(pos) instanceof EzLoomBlockEntity loom)
        {
            cir.setReturnValue(new SimpleMenuProvider(
                    (containerId, inventory, player) -> new EzLoomMenu(containerId, inventory, loom),
                    Component.translatable("container.loom")
            ));
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston)
    {
        // Comparing blocks skips state changes of the same loom, such as a new facing, so those
        // neither spill nor empty the stored items.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof EzLoomBlockEntity loom)
        {
            for (ItemStack stack : loom.removeAllStoredItems())
            {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
            }
        }
        // Kept after the drop because the parent removes the block entity at pos when the block
        // changes.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
