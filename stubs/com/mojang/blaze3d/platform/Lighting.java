// Stand-in for Mojang's Lighting (stubs/, see README): the Java2D picture has no lights to set.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void setupForFlatItems() {
    }

    public static void setupFor3DItems() {
    }
}
