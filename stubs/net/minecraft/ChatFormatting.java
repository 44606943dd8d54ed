// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft;

public enum ChatFormatting {
    GREEN(0x55FF55), RED(0xFF5555);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public Integer getColor() {
        return this.color;
    }
}
