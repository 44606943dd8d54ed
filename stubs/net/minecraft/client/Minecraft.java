// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
// One Minecraft per logged-in player; getInstance() is the client whose code runs now.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.network.Connection;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    private static Minecraft instance;
    public final File gameDirectory;
    public final Font font = new Font();
    public final Level level;
    public Player player;
    public Screen screen;
    public Connection connection;
    private final EntityModelSet entityModels = new EntityModelSet();

    public Minecraft(File gameDirectory, Level level) {
        this.gameDirectory = gameDirectory;
        this.level = level;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public static void setInstance(Minecraft minecraft) {
        instance = minecraft;
    }

    public EntityModelSet getEntityModels() {
        return this.entityModels;
    }

    public void tick() {
        if (this.screen != null) {
            this.screen.tick();
        }
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            // Screens get a fixed 640 by 360 here, not the window's scaled size; null stays null,
            // where the game may show a title or death screen.
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }
}
