// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.core;

import java.util.List;
import java.util.Optional;

import net.minecraft.tags.TagKey;

public interface HolderGetter<T> {
    /**
     * Returns the tag's holders as a plain List, where the game returns a HolderSet.Named.
     */
    Optional<List<Holder<T>>> get(TagKey<T> tag);
}
