// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
// The game batches vertices here; the stand-in fills shapes straight into the GuiGraphics picture.
package net.minecraft.client.renderer;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.GuiGraphics;

public class MultiBufferSource {
    private final GuiGraphics graphics;

    public MultiBufferSource(GuiGraphics graphics) {
        this.graphics = graphics;
    }

    public void fill(PoseStack pose, float x, float y, float width, float height, int color) {
        this.graphics.fillShape(new AffineTransform(pose.last()).createTransformedShape(new Rectangle2D.Float(x, y, width, height)), color);
    }
}
