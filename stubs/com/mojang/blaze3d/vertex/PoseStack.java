// Stand-in for Mojang's PoseStack (stubs/, see README): a stack of 2D transforms; z is dropped.
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;

public class PoseStack {
    private final ArrayDeque<AffineTransform> stack = new ArrayDeque<>();

    public PoseStack() {
        this.stack.push(new AffineTransform());
    }

    public void pushPose() {
        this.stack.push(new AffineTransform(this.stack.peek()));
    }

    public void popPose() {
        this.stack.pop();
    }

    public void translate(double x, double y, double z) {
        this.stack.peek().translate(x, y);
    }

    public void scale(float x, float y, float z) {
        this.stack.peek().scale(x, y);
    }

    public AffineTransform last() {
        return this.stack.peek();
    }
}
