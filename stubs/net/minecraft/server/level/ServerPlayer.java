// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public Connection connection;
    private int containerCounter;

    public ServerPlayer(Level level) {
        super(level);
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (this.containerMenu != null) {
            this.closeContainer();
        }
        this.containerCounter = this.containerCounter % 100 + 1;
        int id = this.containerCounter;
        AbstractContainerMenu menu = provider.createMenu(id, this.getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        MenuType<?> type = menu.getType();
        Component title = provider.getDisplayName();
        this.connection.toClient(player -> MenuScreens.create(type, Minecraft.getInstance(), id, title));
        menu.setSynchronizer(this);
        this.containerMenu = menu;
        return OptionalInt.of(id);
    }

    public void closeContainer() {
        this.connection.toClient(player -> {
            player.containerMenu = null;
            Minecraft.getInstance().setScreen(null);
        });
        this.doCloseContainer();
    }

    public void doCloseContainer() {
        this.containerMenu.removed(this);
        // Sets null where the game falls back to the player's inventory menu, so code here tests
        // containerMenu against null.
        this.containerMenu = null;
    }
}
