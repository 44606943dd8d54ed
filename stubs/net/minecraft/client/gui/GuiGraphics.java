// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
// Draws into a plain Java2D picture (GUI pixels) and keeps each string drawn, with its position, for the launcher.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.BannerPatternItem;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public final BufferedImage image;
    public final List<String> strings = new ArrayList<>();
    private final Graphics2D graphics;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource bufferSource = new MultiBufferSource(this);
    private final ArrayDeque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphics(int width, int height) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        this.graphics = this.image.createGraphics();
        this.graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
    }

    public PoseStack pose() {
        return this.pose;
    }

    public MultiBufferSource bufferSource() {
        return this.bufferSource;
    }

    // Everything is drawn at once, so there is no batch to flush.
    public void flush() {
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        this.fillShape(this.pose.last().createTransformedShape(new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1))), color);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        Point2D top = this.pose.last().transform(new Point2D.Float(x1, y1), null);
        Point2D bottom = this.pose.last().transform(new Point2D.Float(x1, y2), null);
        this.prepare(new AffineTransform());
        this.graphics.setPaint(new GradientPaint(top, new Color(colorFrom, true), bottom, new Color(colorTo, true)));
        this.graphics.fill(this.pose.last().createTransformedShape(new Rectangle(x1, y1, x2 - x1, y2 - y1)));
    }

    public void fillShape(Shape shape, int color) {
        this.prepare(new AffineTransform());
        this.graphics.setColor(new Color(color, true));
        this.graphics.fill(shape);
    }

    /**
     * dropShadow is ignored here: the text is drawn once, without the shadow the game adds when it
     * is true.
     */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        String value = text.getString();
        Point2D at = this.pose.last().transform(new Point2D.Float(x, y), null);
        if (this.scissors.isEmpty() || this.scissors.peek().contains(at)) {
            this.strings.add(Math.round(at.getX()) + " " + Math.round(at.getY()) + " " + value);
        }
        this.prepare(this.pose.last());
        this.graphics.setColor(new Color((color & 0xFC000000) == 0 ? color | 0xFF000000 : color, true));
        this.graphics.drawString(value, x, y + 8);
        return x + font.width(value);
    }

    /**
     * The Optional image argument is ignored here, while the game adds it to the tooltip as an
     * extra part.
     */
    public void renderTooltip(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        int width = lines.stream().mapToInt(font::width).max().orElse(0);
        this.pose.pushPose();
        this.pose.translate(0, 0, 400);
        this.fill(x + 9, y - 15, x + width + 15, y - 13 + lines.size() * 10 + 2, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) {
            Integer color = lines.get(i).color();
            this.drawString(font, lines.get(i), x + 12, y - 12 + i * 10, color == null ? 0xFFFFFFFF : color, true);
        }
        this.pose.popPose();
    }

    // Items are drawn as a square of their colour.
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        int color = stack.getItem() instanceof DyeItem dye ? dye.getDyeColor().getTextureDiffuseColor()
                : stack.getItem() instanceof BannerItem banner ? banner.getColor().getTextureDiffuseColor()
                : stack.getItem() instanceof BannerPatternItem ? 0xC9A26B : 0x8B8B8B;
        this.fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000);
        this.fill(x + 2, y + 2, x + 14, y + (stack.getItem() instanceof BannerItem ? 14 : 10), 0xFF000000 | color);
    }

    /**
     * Only the count is drawn here; the game's method also draws the durability bar and the
     * cooldown overlay.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.getCount() > 1) {
            String count = String.valueOf(stack.getCount());
            this.drawString(font, Component.literal(count), x + 17 - font.width(count), y + 9, 0xFFFFFF, true);
        }
    }

    public String itemName(ItemStack stack) {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(x1, y1, x2 - x1, y2 - y1);
        this.scissors.push(this.scissors.isEmpty() ? area : area.intersection(this.scissors.peek()));
    }

    public void disableScissor() {
        this.scissors.pop();
    }

    private void prepare(AffineTransform transform) {
        this.graphics.setTransform(new AffineTransform());
        this.graphics.setClip(this.scissors.peek());
        this.graphics.setTransform(transform);
    }
}
