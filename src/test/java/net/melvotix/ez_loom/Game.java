/*
 * Drives the launcher's Main through text commands and hands back what each batch printed, then
 * exposes the loom, the players and the menus on both sides for the tests to check. atLoom logs in
 * alex, runs any setup lines, then places a loom at 0 64 0 and uses it. loom() and serverMenu()
 * rely on that position and on the first player having it open. The static helpers turn grid and
 * list indices into the click commands that Main takes.
 */
package net.melvotix.ez_loom;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

// Test helper: plays the launcher's actions on a fresh server (the mod is loaded once per JVM) and keeps what it printed.
final class Game
{
    /**
     * Screen points, in the launcher's click syntax, that the tests press as the named buttons.
     */
    static final String DESIGN = "click 120 300";
    static final String MATERIALS = "click 200 300";
    static final String IMPORT = "click 290 300";
    static final String PRIMARY = "click 370 300";
    static final String CRAFT = "click 455 300";
    static final String CLEAR = "click 520 300";
    static final String ADD_DYES = "click 120 80";
    static final String ADD_BANNERS = "click 120 130";
    static final String DROPDOWN = "click 480 59";

    final Path directory;
    final Main main;

    Game(Path directory) throws Exception
    {
        this.directory = directory;
        this.main = new Main(directory);
    }

    static Game atLoom(String... setup) throws Exception
    {
        Game game = new Game(Files.createTempDirectory("ez_loom"));
        game.run("login alex");
        game.run(setup);
        game.run("place loom 0 64 0", "use 0 64 0");
        return game;
    }

    String run(String... lines)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes every print reach the buffer, and the finally puts the real stdout back
        // even when a command throws.
        System.setOut(new PrintStream(printed, true));
        try
        {
            for (String line : lines)
            {
                this.main.perform(line);
            }
        }
        finally
        {
            System.setOut(out);
        }
        return printed.toString();
    }

    static String colour(int index)
    {
        // Eight swatches a row, 20 pixels apart: index 12 gives column 4 and row 1, so click 352
        // 252.
        return "click " + (272 + 20 * (index % 8)) + " " + (232 + 20 * (index / 8));
    }

    static String pattern(int index)
    {
        // Seven patterns a row, 23 by 34 pixels apart: index 8 gives column 1 and row 1, so click
        // 294 105.
        return "click " + (271 + 23 * (index % 7)) + " " + (71 + 34 * (index / 7));
    }

    static String bannerColour(int index)
    {
        return "click 480 " + (78 + 12 * index);
    }

    // A layer row, counted from the top of the list (the last layer is on top).
    static String row(int row, String... modifiers)
    {
        return "click 150 " + (92 + 30 * row) + " " + String.join(" ", modifiers);
    }

    String text()
    {
        return String.join("\n", this.main.lastRender == null ? List.of() : this.main.lastRender.strings);
    }

    EzLoomBlockEntity loom()
    {
        return (EzLoomBlockEntity) this.main.server.level.getBlockEntity(new BlockPos(0, 64, 0));
    }

    ServerPlayer player(int index)
    {
        return this.main.server.getPlayers().get(index);
    }

    EzLoomMenu serverMenu()
    {
        return (EzLoomMenu) this.player(0).containerMenu;
    }

    EzLoomMenu clientMenu()
    {
        return ((EzLoomScreen) Minecraft.getInstance().screen).getMenu();
    }
}
