/*
 * Caches the server-config layer cap: the spec defines maxBannerLayers in the range 1 to 128, and
 * refresh copies it into a static field on load or reload.
 */
package net.melvotix.ez_loom;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config
{
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    private static final ModConfigSpec.IntValue MAX_BANNER_LAYERS = BUILDER
            .comment("Maximum number of banner pattern layers EZ Loom will allow on a crafted banner.")
            .defineInRange("maxBannerLayers", 50, 1, 128);

    static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Holds 50 until the first refresh; volatile so other threads see updates.
     */
    public static volatile int maxBannerLayers = 50;

    private Config()
    {
    }

    static void refresh(final ModConfigEvent event)
    {
        // Skips other mods' and non-server configs.
        if (event.getConfig().getType() != ModConfig.Type.SERVER || !EzLoom.MODID.equals(event.getConfig().getModId()))
        {
            return;
        }

        maxBannerLayers = MAX_BANNER_LAYERS.get();
    }
}
