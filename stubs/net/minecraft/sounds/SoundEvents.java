// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent UI_LOOM_SELECT_PATTERN = new SoundEvent(ResourceLocation.withDefaultNamespace("ui.loom.select_pattern"));
    public static final SoundEvent UI_LOOM_TAKE_RESULT = new SoundEvent(ResourceLocation.withDefaultNamespace("ui.loom.take_result"));
}
