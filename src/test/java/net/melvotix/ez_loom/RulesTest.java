/*
 * Checks the mod's rules without going through the screen: which items each loom slot accepts, how
 * older saves are loaded, how EzLoomPatterns unlocks patterns and appends layers, which requests
 * EzLoomMenu refuses on the server, and a SyncPayload codec round trip. The loom tests open a loom
 * through Game.atLoom. patternRules and the codec test need only the built-in registries.
 */
package net.melvotix.ez_loom;

import static net.melvotix.ez_loom.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

import org.junit.jupiter.api.Test;

// The rules the jobs rest on, through the mod's classes as the stand-in game joins them.
class RulesTest
{
    /**
     * Used for saving item stacks, for loading the loom's NBT and for pattern lookups, with no
     * running world.
     */
    private static final RegistryAccess REGISTRIES = RegistryAccess.BUILTIN;
    private static final ResourceLocation BORDER = ResourceLocation.withDefaultNamespace("border");
    private static final ResourceLocation FLOWER = ResourceLocation.withDefaultNamespace("flower");

    private static ItemStack stack(String item, int count)
    {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(item)), count);
    }

    private static CompoundTag slot(int slot, ItemStack stack)
    {
        // Builds one Items entry as a container save writes it: the stack's data plus a byte Slot
        // index.
        CompoundTag tag = new CompoundTag();
        tag.putByte("Slot", (byte) slot);
        return (CompoundTag) stack.save(REGISTRIES, tag);
    }

    @Test
    void colourSlotsTakeOnlyTheirColour() throws Exception
    {
        EzLoomBlockEntity loom = atLoom().loom();
        // Slot 0 takes only white banners and slot 16 + 5 only red dye; a banner is refused in a
        // dye slot, and a stick is refused in slot 0.
        assertTrue(loom.canPlaceItem(16 + 5, stack("red_dye", 1)));
        assertFalse(loom.canPlaceItem(16 + 5, stack("blue_dye", 1)));
        assertTrue(loom.canPlaceItem(0, stack("white_banner", 1)));
        assertFalse(loom.canPlaceItem(0, stack("red_banner", 1)));
        assertFalse(loom.canPlaceItem(16, stack("white_banner", 1)));
        assertFalse(loom.canPlaceItem(0, stack("stick", 1)));
    }

    @Test
    void savedItemsAreSortedIntoTheirColourSlots() throws Exception
    {
        EzLoomBlockEntity loom = atLoom().loom();
        ListTag items = new ListTag();
        // The saved slot numbers do not match the loom's layout, so load must move each item to
        // the slot for its kind: the red dye from 0 to 16 + 5 and the white banner from 9 to 0.
        items.add(slot(0, stack("red_dye", 3)));
        items.add(slot(9, stack("white_banner", 2)));
        // The pattern item does not stay in a slot; it counts as unlocking flower, as the asserts
        // show.
        items.add(slot(1, stack("flower_banner_pattern", 1)));
        ListTag unlocked = new ListTag();
        unlocked.add(StringTag.valueOf("minecraft:globe"));
        CompoundTag tag = new CompoundTag();
        tag.put("Items", items);
        tag.put("UnlockedPatterns", unlocked);
        loom.loadWithComponents(tag, REGISTRIES);
        assertEquals("3 minecraft:red_dye", loom.getItem(16 + 5).toString());
        assertEquals("2 minecraft:white_banner", loom.getItem(0).toString());
        assertTrue(loom.getItem(9).isEmpty() && loom.getItem(1).isEmpty());
        assertTrue(loom.getEffectiveUnlockedPatterns().containsAll(List.of(FLOWER, ResourceLocation.withDefaultNamespace("globe"))));
        // Flower is in the effective set through the used item, while only globe, from
        // UnlockedPatterns, counts as an extra unlock.
        assertEquals(Set.of(ResourceLocation.withDefaultNamespace("globe")), loom.getExtraUnlockedPatterns());
    }

    @Test
    void patternRules()
    {
        Set<ResourceLocation> defaults = EzLoomPatterns.defaultUnlockedPatternIds(REGISTRIES);
        // 34 patterns start unlocked; flower needs its item and base is left out.
        assertEquals(34, defaults.size());
        assertFalse(defaults.contains(FLOWER) || defaults.contains(ResourceLocation.withDefaultNamespace("base")));
        assertEquals(List.of(FLOWER), EzLoomPatterns.patternItemUnlocks(REGISTRIES, stack("flower_banner_pattern", 1)));
        assertEquals(List.of(), EzLoomPatterns.patternItemUnlocks(REGISTRIES, stack("stick", 1)));

        ItemStack banner = stack("white_banner", 1);
        // A red border is put on the banner first, so the next append must keep it below the new
        // layers.
        banner.set(DataComponents.BANNER_PATTERNS, EzLoomPatterns.appendLayers(REGISTRIES, banner, List.of(new EzLoomLayer(BORDER, DyeColor.RED))));
        BannerPatternLayers layers = EzLoomPatterns.appendLayers(REGISTRIES, banner, List.of(
                new EzLoomLayer(FLOWER, DyeColor.BLUE), new EzLoomLayer(ResourceLocation.fromNamespaceAndPath("other", "unknown"), DyeColor.RED)));
        assertEquals(List.of(BORDER, FLOWER), layers.layers().stream().map(layer -> layer.pattern().unwrapKey().orElseThrow().location()).toList());
        assertEquals(List.of(DyeColor.RED, DyeColor.BLUE), layers.layers().stream().map(BannerPatternLayers.Layer::color).toList());
    }

    @Test
    void serverChecksRefuseBadRequests() throws Exception
    {
        Game game = atLoom("give minecraft:white_banner 2", "give minecraft:red_dye 1");
        game.run(MATERIALS, ADD_DYES, ADD_BANNERS);
        EzLoomMenu menu = game.serverMenu();
        EzLoomLayer red = new EzLoomLayer(BORDER, DyeColor.RED);
        // Each refusal is tried alone: no layers, two red layers against one dye, a locked flower,
        // and a black banner that the loom lacks.
        assertFalse(menu.requestCraft(DyeColor.WHITE), "no layers");
        menu.requestSetLayers(List.of(red, red));
        assertFalse(menu.requestCraft(DyeColor.WHITE), "too few dyes");
        menu.requestSetLayers(List.of(new EzLoomLayer(FLOWER, DyeColor.RED)));
        assertFalse(menu.requestCraft(DyeColor.WHITE), "pattern locked");
        menu.requestSetLayers(List.of(red));
        assertFalse(menu.requestCraft(DyeColor.BLACK), "no banner");
        try
        {
            Config.maxBannerLayers = 1;
            menu.requestSetLayers(List.of(new EzLoomLayer(BORDER, DyeColor.BLUE), red));
            menu.requestSetLayers(List.of(new EzLoomLayer(ResourceLocation.fromNamespaceAndPath("other", "unknown"), DyeColor.RED)));
            // With a cap of 1, the two-layer request is refused and so is the one with an unknown
            // pattern, so the single red border accepted earlier stays selected.
            assertEquals(List.of(red), menu.selectedLayers());
            ItemStack patterned = game.loom().getItem(0);
            // One layer already on the banner in slot 0 plus one requested makes 2, over the cap
            // of 1; raising the cap to 2 lets the craft through.
            patterned.set(DataComponents.BANNER_PATTERNS, EzLoomPatterns.appendLayers(REGISTRIES, patterned, List.of(red)));
            assertFalse(menu.requestCraft(DyeColor.WHITE), "too many layers");
            Config.maxBannerLayers = 2;
            assertTrue(menu.requestCraft(DyeColor.WHITE));
            // The result keeps the existing layer and adds the new one, 2 in all.
            assertEquals(2, game.player(0).getInventory().items.get(0).getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY).layers().size());
        }
        finally
        {
            // Puts the default back for the other tests in the same JVM.
            Config.maxBannerLayers = 50;
        }
    }

    @Test
    void syncPayloadSurvivesItsCodec()
    {
        EzLoomNetworking.SyncPayload payload = new EzLoomNetworking.SyncPayload(
                7, List.of(BORDER, FLOWER), List.of(BORDER), List.of(new EzLoomLayer(FLOWER, DyeColor.PINK)), 42);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), REGISTRIES);
        EzLoomNetworking.SyncPayload.STREAM_CODEC.encode(buffer, payload);
        assertEquals(payload, EzLoomNetworking.SyncPayload.STREAM_CODEC.decode(buffer));
        // No bytes left over means that decoding read exactly what encoding wrote.
        assertEquals(0, buffer.readableBytes());
    }
}
