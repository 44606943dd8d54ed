// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
// One queue carries every packet of the integrated server and its clients, in the order sent.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class Connection {
    private static final ArrayDeque<Runnable> QUEUE = new ArrayDeque<>();
    public final Minecraft client;
    public final ServerPlayer player;

    public Connection(Minecraft client, ServerPlayer player) {
        this.client = client;
        this.player = player;
    }

    public void toClient(Consumer<Player> task) {
        QUEUE.add(() -> {
            Minecraft previous = Minecraft.getInstance();
            Minecraft.setInstance(this.client);
            try {
                task.accept(this.client.player);
            } finally {
                Minecraft.setInstance(previous);
            }
        });
    }

    public void toServer(Consumer<ServerPlayer> task) {
        QUEUE.add(() -> task.accept(this.player));
    }

    /**
     * Replies queued meanwhile run in this same call, with no network between.
     */
    public static void flush() {
        for (Runnable task = QUEUE.poll(); task != null; task = QUEUE.poll()) {
            task.run();
        }
    }
}
