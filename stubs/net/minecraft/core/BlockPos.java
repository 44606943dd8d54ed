// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.core;

public record BlockPos(int getX, int getY, int getZ) {
    /**
     * Prints as "1 2 3"; the game's BlockPos prints "BlockPos{x=1, y=2, z=3}".
     */
    @Override
    public String toString() {
        return this.getX + " " + this.getY + " " + this.getZ;
    }
}
