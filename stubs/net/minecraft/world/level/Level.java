// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
// One class serves as the server's level and as each client's; a client level holds no blocks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    public final boolean isClientSide;
    private final RegistryAccess registryAccess;
    public final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Player> players = new ArrayList<>();
    public final List<ItemEntity> items = new ArrayList<>();

    public Level(boolean isClientSide, RegistryAccess registryAccess) {
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() {
        return this.registryAccess;
    }

    public List<Player> players() {
        return this.players;
    }

    public BlockState getBlockState(BlockPos pos) {
        return this.blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return this.blockEntities.get(pos);
    }

    /**
     * Flags are ignored and onPlace is never called, unlike the game, which honours the flags and
     * calls onPlace on the server.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = this.getBlockState(pos);
        if (old == state) {
            return false;
        }
        this.blocks.put(pos, state);
        // This is called on clients too, unlike the game, which calls onRemove only on the server.
        old.onRemove(this, pos, state, false);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                this.blockEntities.put(pos, blockEntity);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return this.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public void removeBlockEntity(BlockPos pos) {
        this.blockEntities.remove(pos);
    }

    public void addFreshEntity(ItemEntity entity) {
        this.items.add(entity);
    }

    // Clients of the stand-in keep no copy of the world's blocks, so there is no one to send the update to.
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * This only prints a line, unlike the game, which plays the sound to nearby players.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.println("sound " + sound.getLocation() + " at " + pos);
    }
}
