/*
 * Static helpers over the banner pattern registry reached through a RegistryAccess. They list
 * every pattern id in a stable order, build the starting unlocked set from the no-item-required
 * tag, map a banner pattern item to the ids its tag covers, and add chosen layers onto a banner's
 * existing ones. Patterns travel as ResourceLocation ids and are turned back into registry holders
 * only in appendLayers, through holderFor.
 */
package net.melvotix.ez_loom;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BannerPatternTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BannerPatternItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public final class EzLoomPatterns {
    private EzLoomPatterns() {
    }

    /**
     * Sorting by the full "namespace:path" string gives the same order for the same registry
     * contents; for example "minecraft:base" comes before "minecraft:border".
     */
    public static List<ResourceLocation> allPatternIds(RegistryAccess registryAccess) {
        return registryAccess.registryOrThrow(Registries.BANNER_PATTERN).entrySet().stream()
                .map(entry -> entry.getKey().location())
                .sorted(Comparator.comparing(ResourceLocation::toString))
                .toList();
    }

    public static Set<ResourceLocation> defaultUnlockedPatternIds(RegistryAccess registryAccess) {
        HolderGetter<BannerPattern> getter = registryAccess.lookupOrThrow(Registries.BANNER_PATTERN);
        // LinkedHashSet keeps the tag's iteration order and drops repeated ids; if the tag is
        // absent, the result is an empty set.
        LinkedHashSet<ResourceLocation> ids = new LinkedHashSet<>();
        getter.get(BannerPatternTags.NO_ITEM_REQUIRED).ifPresent(patterns -> {
            for (Holder<BannerPattern> holder : patterns) {
                holder.unwrapKey().map(ResourceKey::location).ifPresent(ids::add);
            }
        });

        return ids;
    }

    /**
     * A stack that is not a banner pattern item yields an empty immutable list. A pattern item
     * whose tag is missing from the registry yields an empty mutable list.
     */
    public static List<ResourceLocation> patternItemUnlocks(RegistryAccess registryAccess, ItemStack stack) {
        if (stack.getItem() instanceof BannerPatternItem item) {
            HolderGetter<BannerPattern> getter = registryAccess.lookupOrThrow(Registries.BANNER_PATTERN);
            TagKey<BannerPattern> tag = item.getBannerPattern();
            ArrayList<ResourceLocation> ids = new ArrayList<>();
            getter.get(tag).ifPresent(patterns -> {
                for (Holder<BannerPattern> holder : patterns) {
                    holder.unwrapKey().map(ResourceKey::location).ifPresent(ids::add);
                }
            });
            return ids;
        }

        return List.of();
    }

    public static Optional<Holder<BannerPattern>> holderFor(RegistryAccess registryAccess, ResourceLocation id) {
        Registry<BannerPattern> registry = registryAccess.registryOrThrow(Registries.BANNER_PATTERN);
        // An id with no registry entry gives an empty Optional; the map only widens the holder's
        // static type to Holder.
        return registry.getHolder(ResourceKey.create(Registries.BANNER_PATTERN, id))
                .map(holder -> (Holder<BannerPattern>) holder);
    }

    /**
     * The banner's existing layers stay first and the new ones follow in list order. Layers whose
     * id no longer resolves are skipped without error, so the result can hold fewer layers than
     * requested. The stack itself is left unchanged; the caller has to store the returned value.
     */
    public static BannerPatternLayers appendLayers(RegistryAccess registryAccess, ItemStack banner, List<EzLoomLayer> layers) {
        BannerPatternLayers existing = banner.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY);
        BannerPatternLayers.Builder builder = new BannerPatternLayers.Builder().addAll(existing);
        for (EzLoomLayer layer : layers) {
            holderFor(registryAccess, layer.patternId()).ifPresent(holder -> builder.add(holder, layer.color()));
        }

        return builder.build();
    }
}
