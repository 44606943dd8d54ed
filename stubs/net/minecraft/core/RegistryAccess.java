// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.core;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    /**
     * Holds only these four registries, so any other key throws here, while the game's registry
     * access holds all of them.
     */
    public static final RegistryAccess BUILTIN = new RegistryAccess(List.of(
            BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.BANNER_PATTERN));

    private final List<Registry<?>> registries;

    public RegistryAccess(List<Registry<?>> registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return (Registry<T>) this.registries.stream().filter(registry -> registry.key().equals(key)).findFirst()
                .orElseThrow(() -> new IllegalStateException("Missing registry: " + key.location()));
    }

    @Override
    public <T> HolderGetter<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.registryOrThrow(key);
    }
}
