/*
 * Runs one end-to-end scenario for each job through Game, feeding launcher commands as a player
 * would. Each test then checks the rendered text, the server and client menus, the loom's slots
 * and the player's inventory. Config.maxBannerLayers is one static that client and server share
 * here, so every test that changes it puts 50 back in a finally block. Dye slots start at 16 in
 * the same order as the colour grid, so colour(5) and slot 16 + 5 are both red, and colour(12) and
 * slot 16 + 12 are both blue.
 */
package net.melvotix.ez_loom;

import static net.melvotix.ez_loom.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

// One test a job of JOBS.md, played through the launcher's actions as a player does.
class JobsTest
{
    /**
     * Flower is not unlocked by default, so it stays locked until a flower banner pattern item is
     * used on the loom, and several tests rely on that.
     */
    private static final ResourceLocation FLOWER = ResourceLocation.withDefaultNamespace("flower");

    private static ResourceLocation id(String path)
    {
        // Ids in the mod's own namespace, under which its block entity, menu and payloads are
        // registered.
        return ResourceLocation.fromNamespaceAndPath(EzLoom.MODID, path);
    }

    @Test
    void j1ModLoadsAndRegistersItsParts() throws Exception
    {
        // Built only so that the mod and its config are loaded before the registry checks below.
        new Game(Files.createTempDirectory("ez_loom"));
        assertSame(EzLoom.LOOM_BLOCK_ENTITY.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("loom")));
        assertSame(EzLoom.LOOM_MENU.get(), BuiltInRegistries.MENU.get(id("loom")));
        for (String payload : List.of("set_layers", "unlock_patterns", "add_materials", "craft", "sync", "config"))
        {
            assertTrue(PayloadRegistrar.PAYLOADS.containsKey(id(payload)), payload);
        }
        assertInstanceOf(EntityBlock.class, Blocks.LOOM);
        String file = Files.readString(ModLoader.configFile(ModLoader.configs().get(0)));
        // The default of 50 must also be written to the config file on load, not just held in
        // memory.
        assertTrue(file.contains("maxBannerLayers = 50"), file);
        assertEquals(50, Config.maxBannerLayers);
    }

    @Test
    void j2JoiningPlayerGetsTheServersLimit() throws Exception
    {
        Game game = new Game(Files.createTempDirectory("ez_loom"));
        game.main.server.login();
        // The client's Config is the server's static here, so let it differ before the ConfigPayload arrives.
        Config.maxBannerLayers = 7;
        // This tick delivers the pending ConfigPayload, which must overwrite the 7 with the
        // server's 50.
        game.main.server.tick();
        assertEquals(50, Config.maxBannerLayers);
    }

    @Test
    void j3ConfigReloadReachesOpenScreens() throws Exception
    {
        Game game = atLoom();
        try
        {
            game.run("config maxBannerLayers 3", pattern(0));
            // The open screen shows the new cap at once, without being reopened.
            assertTrue(game.text().contains("Layers 0/3"), game.text());
            game.run(PRIMARY, PRIMARY, PRIMARY, PRIMARY);
            // Four PRIMARY presses against a cap of 3 leave only three layers on the server.
            assertEquals(3, game.serverMenu().selectedLayers().size());
            game.run("config maxBannerLayers 500");
            // 500 is above the allowed range, so it is clamped to 128, both in memory and in the
            // written file.
            assertEquals(128, Config.maxBannerLayers);
            assertTrue(Files.readString(ModLoader.configFile(ModLoader.configs().get(0))).contains("maxBannerLayers = 128"));
        }
        finally
        {
            // Puts the default back so that later tests in the same JVM start from 50.
            game.run("config maxBannerLayers 50");
        }
    }

    @Test
    void j4UsingTheLoomOpensTheScreen() throws Exception
    {
        Game game = atLoom();
        assertInstanceOf(EzLoomScreen.class, Minecraft.getInstance().screen);
        assertInstanceOf(EzLoomMenu.class, game.player(0).containerMenu);
        // 43 patterns in all, and patternRules shows that 34 of them are unlocked by default, so 9
        // need a pattern item.
        assertEquals(43, game.clientMenu().allPatterns().size());
        assertFalse(game.clientMenu().unlockedPatterns().contains(FLOWER));
        assertTrue(game.text().contains("Layers 0/50"), game.text());
    }

    @Test
    void j5MaterialsAreStoredByColour() throws Exception
    {
        Game game = atLoom("give minecraft:red_dye 70", "give minecraft:white_banner 20", "give minecraft:blue_dye 1");
        game.run(MATERIALS, ADD_DYES, ADD_BANNERS);
        // 70 red dyes fill the 64 cap and 6 stay with the player, and 20 banners put 16 in slot 0
        // and leave 4, which gives the 6 + 4 below.
        assertEquals("64 minecraft:red_dye", game.loom().getItem(16 + 5).toString());
        assertEquals("16 minecraft:white_banner", game.loom().getItem(0).toString());
        assertEquals(6 + 4, game.player(0).getInventory().items.stream().mapToInt(ItemStack::getCount).sum());
        // Shift-click the blue dye out, pick it up, try the red slot (refused), then place it in the blue slot.
        game.run("click 390 79 shift");
        assertTrue(game.loom().getItem(16 + 12).isEmpty());
        game.run("click 381 248", "click 264 79");
        assertEquals("1 minecraft:blue_dye", game.serverMenu().getCarried().toString());
        // The refused click on the red slot leaves its 64 untouched while the blue dye is still
        // carried.
        assertEquals(64, game.loom().getItem(16 + 5).getCount());
        game.run("click 390 79", "close");
        assertEquals("1 minecraft:blue_dye", game.loom().getItem(16 + 12).toString());
        // After close, no menu remains open on the server player.
        assertNull(game.player(0).containerMenu);
    }

    @Test
    void j6PatternItemsUnlockPatternsOnce() throws Exception
    {
        Game game = atLoom("give minecraft:flower_banner_pattern 1", "give minecraft:creeper_banner_pattern 1");
        game.run(MATERIALS);
        assertTrue(game.clientMenu().hasUnlockablePatternInPlayerInventory());
        // PRIMARY on the materials tab uses up both pattern items, and the captured output holds
        // the select sound.
        String printed = game.run(PRIMARY);
        assertTrue(printed.contains("sound minecraft:ui.loom.select_pattern"), printed);
        assertTrue(game.player(0).getInventory().isEmpty());
        assertTrue(game.clientMenu().unlockedPatterns().contains(FLOWER));
        // The grid skips the first entry of allPatterns, so grid index i picks pattern i + 1:
        // pattern(0) gives allPatterns().get(1), and the flower's grid index is its list index
        // minus 1.
        game.run(DESIGN, pattern(game.clientMenu().allPatterns().indexOf(FLOWER) - 1));
        assertTrue(game.text().contains("Unlocked"), game.text());
        game.run("give minecraft:flower_banner_pattern 1", MATERIALS, PRIMARY);
        // A second flower item is not used up because the pattern is already unlocked, so one item
        // stays in slot 0.
        assertEquals(1, game.player(0).getInventory().items.get(0).getCount());
    }

    @Test
    void j7DesigningLayersReachesTheServer() throws Exception
    {
        Game game = atLoom();
        game.run(pattern(0), colour(5), PRIMARY, PRIMARY, PRIMARY);
        EzLoomLayer red = new EzLoomLayer(game.clientMenu().allPatterns().get(1), net.minecraft.world.item.DyeColor.RED);
        EzLoomLayer blue = new EzLoomLayer(red.patternId(), net.minecraft.world.item.DyeColor.BLUE);
        // One pattern, colour 5 and three PRIMARY presses give three identical red layers.
        assertEquals(List.of(red, red, red), game.serverMenu().selectedLayers());
        // Layer 0 is the bottom row; ctrl-click adds the top one, and a colour edits both.
        game.run(row(2), row(0, "ctrl"), colour(12));
        assertEquals(List.of(blue, red, blue), game.serverMenu().selectedLayers());
        // With three rows, row 2 is layer 0 and row 1 is layer 1, so shift selects both, and
        // delete leaves only the top blue layer.
        game.run(row(2), row(1, "shift"), "key delete");
        assertEquals(List.of(blue), game.serverMenu().selectedLayers());
        game.run("key z ctrl");
        assertEquals(List.of(blue, red, blue), game.serverMenu().selectedLayers());
        // Redo then undo nets out to three layers again; row 1 is the middle red layer, and
        // pasting it appends a copy on top.
        game.run("key y ctrl", "key z ctrl", row(1), "key c ctrl", "key v ctrl");
        assertEquals(List.of(blue, red, blue, red), game.serverMenu().selectedLayers());
        // Row 3 is the bottom row at y 182 (92 + 30 * 3), so dragging it above the first row moves
        // layer 0 to the top.
        game.run(row(3), "drag 150 182 150 80");
        assertEquals(List.of(red, blue, red, blue), game.serverMenu().selectedLayers());
        game.run(DROPDOWN, bannerColour(5));
        assertTrue(game.text().contains("Red"), game.text());
        // Changing the banner colour is undoable too, and undo gives back the light gray default.
        game.run("key z ctrl");
        assertTrue(game.text().contains("Light Gray"), game.text());
        // The preview is the light gray banner with a stripe per layer; the top stripe is the first layer.
        assertEquals(0xFF9D9D97, game.main.lastRender.image.getRGB(497, 110));
        assertEquals(0xFFB02E26, game.main.lastRender.image.getRGB(497, 140));
        // Scrolling down by 5 moves the grid two rows of seven, so pattern(0) now picks
        // allPatterns index 1 + 14 for the selected bottom layer, which is list index 3.
        game.run("scroll 350 100 -5", row(0), pattern(0));
        assertEquals(game.clientMenu().allPatterns().get(1 + 14), game.serverMenu().selectedLayers().get(3).patternId());
        // After undoing that change, CLEAR empties the design, and the last assert checks that
        // client and server agree.
        game.run("key z ctrl", CLEAR);
        assertEquals(List.of(), game.serverMenu().selectedLayers());
        assertEquals(game.serverMenu().selectedLayers(), game.clientMenu().selectedLayers());
    }

    @Test
    void j8CraftingGivesTheBannerOrDropsIt() throws Exception
    {
        Game game = atLoom("give minecraft:white_banner 2", "give minecraft:red_dye 2");
        game.run(CRAFT);
        // CRAFT with no layers only shows a hint.
        assertTrue(game.text().contains("Add a layer first"), game.text());
        game.run(MATERIALS, ADD_DYES, ADD_BANNERS, DESIGN, pattern(0), colour(5), PRIMARY, CRAFT);
        // The design still uses the light gray default banner, which the loom does not hold, so
        // the craft reports a missing banner.
        assertTrue(game.text().contains("Missing banner"), game.text());
        game.run(DROPDOWN, bannerColour(0));
        String printed = game.run(CRAFT);
        assertTrue(printed.contains("sound minecraft:ui.loom.take_result"), printed);
        // One white banner and one red dye are used, so 2 - 1 leaves one of each in the loom.
        assertEquals("1 minecraft:white_banner (1 layers)", game.player(0).getInventory().items.get(0).toString());
        assertEquals("1 minecraft:white_banner", game.loom().getItem(0).toString());
        assertEquals("1 minecraft:red_dye", game.loom().getItem(16 + 5).toString());
        game.run(pattern(game.clientMenu().allPatterns().indexOf(FLOWER) - 1), PRIMARY, CRAFT);
        // A flower layer, still locked on this loom, blocks the craft.
        assertTrue(game.text().contains("Pattern locked"), game.text());
        game.run("key z ctrl", "key z ctrl", pattern(0), PRIMARY, CRAFT);
        // With the flower layer undone and a new layer added, the design needs more dye than the
        // single red dye left.
        assertTrue(game.text().contains("Missing dye"), game.text());
        // A different pattern, so that the result cannot stack onto the first banner in the full inventory.
        game.run("key z ctrl", row(0), pattern(1), "give minecraft:stick 2304", CRAFT);
        // The 2304 sticks are 36 stacks of 64, more than the inventory can hold beside the first
        // banner, so the new banner lands in the level instead.
        assertEquals("1 minecraft:white_banner (1 layers)", game.main.server.level.items.get(0).getItem().toString());
        // The second craft used the last banner and the last dye.
        assertTrue(game.loom().isEmpty());
    }

    @Test
    void j9DesignsAreSavedAndImported() throws Exception
    {
        Game game = atLoom();
        game.run(pattern(0), PRIMARY, PRIMARY, IMPORT, "click 416 116");
        // Nothing is written until a name is typed and confirmed with enter.
        assertFalse(Files.exists(game.directory.resolve("config/ez_loom_saved_banners.json")));
        game.run("type Castle", "key enter");
        assertTrue(game.text().contains("2 layers"), game.text());
        game.run("key escape", PRIMARY, IMPORT, "type CASTLE", "click 416 116", "click 469 80", row(0, "ctrl"), CLEAR);
        assertEquals(0, game.serverMenu().selectedLayers().size());
        game.run(IMPORT, "click 300 154");
        // Importing the second save brings back its three layers: the two saved first plus the one
        // that PRIMARY added.
        assertEquals(3, game.serverMenu().selectedLayers().size());
        // A second Game on the same directory reads the saved file back, and only CASTLE is left,
        // so the second save replaced the first one's entry.
        Game later = new Game(game.directory);
        later.run("login bob", "place loom 0 64 0", "use 0 64 0", IMPORT);
        assertTrue(later.text().contains("CASTLE") && !later.text().contains("Castle"), later.text());
    }

    @Test
    void j10LoomContentsSurviveARestart() throws Exception
    {
        Game game = atLoom("give minecraft:white_banner 3", "give minecraft:red_dye 5", "give minecraft:flower_banner_pattern 1");
        game.run(MATERIALS, ADD_DYES, ADD_BANNERS, PRIMARY, "restart");
        String printed = game.run("loom 0 64 0");
        // The loom's contents are printed as reloaded after the restart: slot 21 is 16 + 5, the
        // red dye slot, and the used pattern item is kept along with its unlock.
        assertEquals("slot 0: 3 minecraft:white_banner\nslot 21: 5 minecraft:red_dye\n"
                + "consumed: 1 minecraft:flower_banner_pattern\nunlocked: minecraft:flower\n", printed);
        assertTrue(game.loom().getEffectiveUnlockedPatterns().contains(FLOWER));
    }

    @Test
    void j11BreakingTheLoomDropsItsContents() throws Exception
    {
        Game game = atLoom("give minecraft:white_banner 3", "give minecraft:red_dye 5", "give minecraft:flower_banner_pattern 1");
        game.run(MATERIALS, ADD_DYES, ADD_BANNERS, PRIMARY, "break 0 64 0");
        // Breaking the loom drops the banners, the dyes and the used pattern item in that order,
        // and closes the menu on both sides.
        assertEquals(List.of("3 minecraft:white_banner", "5 minecraft:red_dye", "1 minecraft:flower_banner_pattern"),
                game.main.server.level.items.stream().map(item -> item.getItem().toString()).toList());
        assertNull(Minecraft.getInstance().screen);
        assertNull(game.player(0).containerMenu);
    }

    @Test
    void j12PlayersShareTheLoomsMaterialsAndUnlocksButKeepTheirOwnDesigns() throws Exception
    {
        ResourceLocation globe = ResourceLocation.withDefaultNamespace("globe");
        Game game = atLoom("give minecraft:red_dye 5", "give minecraft:globe_banner_pattern 1");
        // Bob opens the same loom and adds one white layer; alex then adds dyes, unlocks globe and
        // designs two layers of his own before control goes back to bob.
        game.run("login bob", "use 0 64 0", pattern(0), PRIMARY, "as alex", MATERIALS, ADD_DYES, PRIMARY,
                DESIGN, pattern(1), PRIMARY, PRIMARY, "as bob");
        EzLoomMenu bob = game.clientMenu();
        List<EzLoomLayer> bobs = List.of(new EzLoomLayer(bob.allPatterns().get(1), DyeColor.WHITE));
        // Bob's client sees alex's dyes and unlock, which the loom holds for everyone, but has
        // only his own layer selected.
        assertEquals(5, bob.getSlot(16 + 5).getItem().getCount());
        assertTrue(bob.unlockedPatterns().contains(globe));
        assertEquals(bobs, bob.selectedLayers());
        assertEquals(bobs, ((EzLoomMenu) game.player(1).containerMenu).selectedLayers());
        assertEquals(2, game.serverMenu().selectedLayers().size());
        // Bob's selection is his own layer: a colour he picks edits it, not alex's design.
        game.run(colour(5));
        assertEquals(DyeColor.RED, bob.selectedLayers().get(0).color());
        assertEquals(2, game.serverMenu().selectedLayers().size());
        assertEquals(DyeColor.WHITE, game.serverMenu().selectedLayers().get(1).color());
    }
}
