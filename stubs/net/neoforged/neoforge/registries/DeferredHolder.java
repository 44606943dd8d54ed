// Stand-in for NeoForge 21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return this.id;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        if (this.value == null) {
            throw new IllegalStateException("Registry entry not present: " + this.id);
        }
        return this.value;
    }
}
