// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;

public class EntityModelSet {
    // The banner's parts and boxes (x, y, z, width, height, depth) as the game's banner model defines them.
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        if (!layer.equals(ModelLayers.BANNER)) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return new ModelPart(List.of(), Map.of(
                "flag", new ModelPart(List.<float[]>of(new float[]{-10, 0, -2, 20, 40, 1}), Map.of()),
                "pole", new ModelPart(List.<float[]>of(new float[]{-1, -30, -1, 2, 42, 2}), Map.of()),
                "bar", new ModelPart(List.<float[]>of(new float[]{-10, -32, -1, 20, 2, 2}), Map.of())));
    }
}
