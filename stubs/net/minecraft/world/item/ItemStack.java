// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return this.isEmpty() ? Items.AIR : this.item;
    }

    public boolean isEmpty() {
        return this == EMPTY || this.item == Items.AIR || this.count <= 0;
    }

    public int getCount() {
        return this.isEmpty() ? 0 : this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        this.setCount(this.count + amount);
    }

    public void shrink(int amount) {
        this.grow(-amount);
    }

    public void limitSize(int maxSize) {
        if (!this.isEmpty() && this.count > maxSize) {
            this.setCount(maxSize);
        }
    }

    /**
     * The limit comes from the item's default here. The game instead reads the stack's
     * max-stack-size component, so a stack whose component was changed reports a different limit
     * there.
     */
    public int getMaxStackSize() {
        return this.item.getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return this.getMaxStackSize() > 1;
    }

    public ItemStack split(int amount) {
        ItemStack split = this.copyWithCount(Math.min(amount, this.getCount()));
        this.shrink(split.getCount());
        return split;
    }

    public ItemStack copy() {
        return this.copyWithCount(this.getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (this.isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(this.item, count);
        copy.components.putAll(this.components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        return (T) this.components.getOrDefault(type, fallback);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return value == null || value.equals(type.defaultValue()) ? (T) this.components.remove(type) : (T) this.components.put(type, value);
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem() && (first.isEmpty() && second.isEmpty() || first.components.equals(second.components));
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        return first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    /**
     * Only the banner pattern layers are written as components here, whereas the game encodes
     * every component. For an empty stack the game throws, but this stub writes the air id and the
     * count.
     */
    public Tag save(HolderLookup.Provider registries, CompoundTag tag) {
        tag.putString("id", BuiltInRegistries.ITEM.getKey(this.item).toString());
        tag.putInt("count", this.count);
        BannerPatternLayers layers = this.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY);
        if (!layers.layers().isEmpty()) {
            ListTag list = new ListTag();
            for (BannerPatternLayers.Layer layer : layers.layers()) {
                CompoundTag layerTag = new CompoundTag();
                layerTag.putString("pattern", layer.pattern().unwrapKey().orElseThrow().location().toString());
                layerTag.putString("color", layer.color().getName());
                list.add(layerTag);
            }
            CompoundTag components = new CompoundTag();
            components.put(DataComponents.BANNER_PATTERNS.name(), list);
            tag.put("components", components);
        }
        return tag;
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) {
            return Optional.empty();
        }
        // A missing count reads as 0 here, which gives an empty stack, whereas the game's codec
        // takes 1 when the count is absent.
        ItemStack stack = new ItemStack(item, tag.getInt("count"));
        ListTag list = tag.getCompound("components").getList(DataComponents.BANNER_PATTERNS.name(), Tag.TAG_COMPOUND);
        BannerPatternLayers.Builder builder = new BannerPatternLayers.Builder();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag layerTag = list.getCompound(i);
            ResourceKey<net.minecraft.world.level.block.entity.BannerPattern> key = ResourceKey.create(Registries.BANNER_PATTERN, ResourceLocation.parse(layerTag.getString("pattern")));
            BuiltInRegistries.BANNER_PATTERN.getHolder(key).ifPresent(holder -> builder.add(holder, DyeColor.byName(layerTag.getString("color"), DyeColor.WHITE)));
        }
        stack.set(DataComponents.BANNER_PATTERNS, builder.build());
        return Optional.of(stack);
    }

    @Override
    public String toString() {
        int layers = this.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY).layers().size();
        return this.getCount() + " " + BuiltInRegistries.ITEM.getKey(this.getItem()) + (layers > 0 ? " (" + layers + " layers)" : "");
    }
}
