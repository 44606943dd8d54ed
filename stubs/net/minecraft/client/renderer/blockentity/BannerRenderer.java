// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
// Plain: the flag in its base colour, then one horizontal stripe per layer in the layer's colour.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.Material;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public class BannerRenderer {
    public static void renderPatterns(PoseStack pose, MultiBufferSource buffer, int packedLight, int packedOverlay, ModelPart flag, Material material, boolean banner, DyeColor baseColor, BannerPatternLayers patterns) {
        pose.pushPose();
        pose.translate(flag.x / 16.0F, flag.y / 16.0F, flag.z / 16.0F);
        for (float[] box : flag.boxes) {
            float x = box[0] / 16.0F;
            float y = box[1] / 16.0F;
            float width = box[3] / 16.0F;
            float height = box[4] / 16.0F;
            buffer.fill(pose, x, y, width, height, 0xFF000000 | baseColor.getTextureDiffuseColor());
            int count = patterns.layers().size();
            for (int i = 0; i < count; i++) {
                float stripe = height / (count + 1);
                int color = patterns.layers().get(i).color().getTextureDiffuseColor();
                buffer.fill(pose, x, y + stripe * (i + 1), width, stripe, 0xFF000000 | color);
            }
        }
        pose.popPose();
    }
}
