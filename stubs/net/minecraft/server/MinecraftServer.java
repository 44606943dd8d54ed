// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
// The integrated server: one level, its players, and a tick that syncs open menus.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class MinecraftServer {
    private static MinecraftServer current;
    public final Level level = new Level(false, RegistryAccess.BUILTIN);
    private final Path gameDirectory;

    public MinecraftServer(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        current = this;
    }

    public static MinecraftServer getCurrent() {
        return current;
    }

    public List<ServerPlayer> getPlayers() {
        return this.level.players().stream().map(ServerPlayer.class::cast).toList();
    }

    public ServerPlayer login() {
        Minecraft client = new Minecraft(this.gameDirectory.toFile(), new Level(true, this.level.registryAccess()));
        client.player = new Player(client.level);
        client.level.players().add(client.player);
        ServerPlayer player = new ServerPlayer(this.level);
        player.connection = new Connection(client, player);
        client.connection = player.connection;
        this.level.players().add(player);
        Minecraft.setInstance(client);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /**
     * Only flushes packets and syncs or closes each player's open menu; the game's server tick
     * also runs the levels, entities and players.
     */
    public void tick() {
        Connection.flush();
        for (ServerPlayer player : this.getPlayers()) {
            if (player.containerMenu != null && !player.containerMenu.stillValid(player)) {
                player.closeContainer();
            } else if (player.containerMenu != null) {
                player.containerMenu.broadcastChanges();
            }
        }
        Connection.flush();
    }

    public void stop() {
        current = null;
        Minecraft.setInstance(null);
    }
}
