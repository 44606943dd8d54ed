// Stand-in for Mojang's RenderSystem (stubs/, see README): the Java2D picture draws in call order, so it has no depth test.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void disableDepthTest() {
    }

    public static void enableDepthTest() {
    }
}
