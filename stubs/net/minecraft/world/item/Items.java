// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BannerPatternTags;
import net.minecraft.world.level.block.entity.BannerPatterns;

public class Items {
    /**
     * Air and loom are plain items with no block here, unlike the game, where both are block items
     * tied to their blocks.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item LOOM = register("loom", new Item(new Item.Properties()));
    public static final Item WHITE_BANNER = banner(DyeColor.WHITE);
    public static final Item ORANGE_BANNER = banner(DyeColor.ORANGE);
    public static final Item MAGENTA_BANNER = banner(DyeColor.MAGENTA);
    public static final Item LIGHT_BLUE_BANNER = banner(DyeColor.LIGHT_BLUE);
    public static final Item YELLOW_BANNER = banner(DyeColor.YELLOW);
    public static final Item LIME_BANNER = banner(DyeColor.LIME);
    public static final Item PINK_BANNER = banner(DyeColor.PINK);
    public static final Item GRAY_BANNER = banner(DyeColor.GRAY);
    public static final Item LIGHT_GRAY_BANNER = banner(DyeColor.LIGHT_GRAY);
    public static final Item CYAN_BANNER = banner(DyeColor.CYAN);
    public static final Item PURPLE_BANNER = banner(DyeColor.PURPLE);
    public static final Item BLUE_BANNER = banner(DyeColor.BLUE);
    public static final Item BROWN_BANNER = banner(DyeColor.BROWN);
    public static final Item GREEN_BANNER = banner(DyeColor.GREEN);
    public static final Item RED_BANNER = banner(DyeColor.RED);
    public static final Item BLACK_BANNER = banner(DyeColor.BLACK);

    static {
        for (DyeColor color : DyeColor.values()) {
            register(color.getName() + "_dye", new DyeItem(color, new Item.Properties()));
        }
        for (String pattern : BannerPatterns.ITEM_PATTERNS) {
            register(pattern + "_banner_pattern", new BannerPatternItem(BannerPatternTags.create("pattern_item/" + pattern), new Item.Properties().stacksTo(1)));
        }
    }

    public static void bootstrap() {
        // Loading this class registers every item.
    }

    private static Item banner(DyeColor color) {
        return register(color.getName() + "_banner", new BannerItem(color, new Item.Properties().stacksTo(16)));
    }

    private static Item register(String id, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), item);
    }
}
