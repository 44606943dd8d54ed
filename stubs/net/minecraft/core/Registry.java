// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements HolderGetter<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return this.key;
    }

    public <V extends T> V register(ResourceLocation id, V value) {
        if (this.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + this.key.location());
        }
        this.byId.put(id, new Holder.Reference<>(ResourceKey.create(this.key, id), value));
        return value;
    }

    public void bindTag(TagKey<T> tag, ResourceLocation id) {
        this.tags.computeIfAbsent(tag, t -> new ArrayList<>()).add(this.byId.get(id));
    }

    /**
     * An unknown id gives null here in every registry, whereas the game's defaulted registries,
     * such as the item registry, return their default entry.
     */
    public T get(ResourceLocation id) {
        Holder.Reference<T> holder = this.byId.get(id);
        return holder == null ? null : holder.value();
    }

    public ResourceLocation getKey(T value) {
        return this.byId.values().stream().filter(holder -> holder.value() == value).findFirst().map(holder -> holder.key().location()).orElse(null);
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return this.byId.values().stream().map(holder -> Map.entry(holder.key(), holder.value())).collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return key.registry().equals(this.key.location()) ? Optional.ofNullable(this.byId.get(key.location())) : Optional.empty();
    }

    @Override
    public Optional<List<Holder<T>>> get(TagKey<T> tag) {
        return Optional.ofNullable(this.tags.get(tag)).map(List::copyOf);
    }
}
