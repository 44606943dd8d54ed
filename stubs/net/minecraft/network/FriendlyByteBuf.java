// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
// The game's buffer extends Netty's ByteBuf; this one wraps a real Netty buffer instead.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readableBytes() {
        return this.source.readableBytes();
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = this.source.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("VarInt too big");
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            this.source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        this.source.writeByte(value);
        return this;
    }

    /**
     * Only the bytes left in the buffer bound the length here; the game's readUtf also rejects
     * strings over 32767 characters.
     */
    public String readUtf() {
        int length = this.readVarInt();
        if (length > this.readableBytes()) {
            throw new IllegalArgumentException("String longer than the buffer");
        }
        String value = this.source.toString(this.source.readerIndex(), length, StandardCharsets.UTF_8);
        this.source.skipBytes(length);
        return value;
    }

    /**
     * Writes a string of any length, where the game's writeUtf throws for more than 32767
     * characters.
     */
    public FriendlyByteBuf writeUtf(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        this.writeVarInt(bytes.length);
        this.source.writeBytes(bytes);
        return this;
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(this.readUtf());
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation location) {
        return this.writeUtf(location.toString());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[this.readVarInt()];
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return this.writeVarInt(value.ordinal());
    }
}
