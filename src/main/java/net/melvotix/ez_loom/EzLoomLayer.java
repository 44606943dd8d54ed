/*
 * A banner layer as a pattern id plus dye color; read and write must keep the same order, id then
 * color enum, to round-trip through a buffer.
 */
package net.melvotix.ez_loom;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

public record EzLoomLayer(ResourceLocation patternId, DyeColor color)
{
    public static EzLoomLayer read(FriendlyByteBuf buf)
    {
        return new EzLoomLayer(buf.readResourceLocation(), buf.readEnum(DyeColor.class));
    }

    public void write(FriendlyByteBuf buf)
    {
        buf.writeResourceLocation(this.patternId);
        buf.writeEnum(this.color);
    }
}
