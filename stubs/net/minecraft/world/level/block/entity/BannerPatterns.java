// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BannerPatternTags;

public class BannerPatterns {
    public static final List<String> IDS = List.of("base", "square_bottom_left", "square_bottom_right", "square_top_left",
            "square_top_right", "stripe_bottom", "stripe_top", "stripe_left", "stripe_right", "stripe_center", "stripe_middle",
            "stripe_downright", "stripe_downleft", "small_stripes", "cross", "straight_cross", "triangle_bottom", "triangle_top",
            "triangles_bottom", "triangles_top", "diagonal_left", "diagonal_up_right", "diagonal_up_left", "diagonal_right",
            "circle", "rhombus", "half_vertical", "half_horizontal", "half_vertical_right", "half_horizontal_bottom", "border",
            "curly_border", "gradient", "gradient_up", "bricks", "globe", "creeper", "skull", "flower", "mojang", "piglin", "flow", "guster");
    public static final List<String> ITEM_PATTERNS = List.of("flower", "creeper", "skull", "mojang", "globe", "piglin", "flow", "guster");

    /**
     * The game registers patterns through a bootstrap context and gets its pattern tags from
     * data-pack files. Here both the registrations and the tags come from these two lists in code.
     */
    public static Registry<BannerPattern> bootstrap(Registry<BannerPattern> registry) {
        for (String id : IDS) {
            ResourceLocation location = ResourceLocation.withDefaultNamespace(id);
            registry.register(location, new BannerPattern(location, "block.minecraft.banner." + id));
            if (ITEM_PATTERNS.contains(id)) {
                registry.bindTag(BannerPatternTags.create("pattern_item/" + id), location);
            } else if (!id.equals("base")) {
                registry.bindTag(BannerPatternTags.NO_ITEM_REQUIRED, location);
            }
        }
        return registry;
    }
}
