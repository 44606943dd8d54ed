// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.core.component;

// An item without the component reads defaultValue; setting it back to that value removes it, as the game's prototype does.
public record DataComponentType<T>(String name, T defaultValue) {
}
