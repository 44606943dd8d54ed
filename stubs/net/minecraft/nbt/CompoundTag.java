// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> values = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) {
        return this.values.put(key, tag);
    }

    public void putString(String key, String value) {
        this.put(key, StringTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        this.put(key, new IntTag(value));
    }

    /**
     * Stores an IntTag where the game stores a ByteTag, so the tag's id differs, though getByte
     * still reads it back.
     */
    public void putByte(String key, byte value) {
        this.put(key, new IntTag(value));
    }

    public boolean contains(String key) {
        return this.values.containsKey(key);
    }

    public int getInt(String key) {
        return this.values.get(key) instanceof IntTag tag ? tag.value() : 0;
    }

    public byte getByte(String key) {
        return (byte) this.getInt(key);
    }

    public String getString(String key) {
        return this.values.get(key) instanceof StringTag tag ? tag.value() : "";
    }

    public CompoundTag getCompound(String key) {
        return this.values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        return this.values.get(key) instanceof ListTag tag && (tag.size() == 0 || tag.elementType() == type) ? tag : new ListTag();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public String toString() {
        return this.values.toString();
    }
}
