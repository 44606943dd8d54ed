// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.core.component;

import net.minecraft.world.level.block.entity.BannerPatternLayers;

public class DataComponents {
    public static final DataComponentType<BannerPatternLayers> BANNER_PATTERNS = new DataComponentType<>("minecraft:banner_patterns", BannerPatternLayers.EMPTY);
}
