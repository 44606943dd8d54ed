// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> values = new ArrayList<>();

    /**
     * Accepts any tag, while the game's list rejects one whose type differs from the elements it
     * already holds.
     */
    public boolean add(Tag tag) {
        return this.values.add(tag);
    }

    public int size() {
        return this.values.size();
    }

    public byte elementType() {
        return this.values.isEmpty() ? 0 : this.values.get(0).getId();
    }

    public String getString(int index) {
        return index < this.size() && this.values.get(index) instanceof StringTag tag ? tag.value() : "";
    }

    public CompoundTag getCompound(int index) {
        return index < this.size() && this.values.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public String toString() {
        return this.values.toString();
    }
}
