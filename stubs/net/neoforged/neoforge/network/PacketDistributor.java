// Stand-in for NeoForge 21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        send(payload, true, Minecraft.getInstance().connection);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        send(payload, false, player.connection);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        MinecraftServer server = MinecraftServer.getCurrent();
        if (server == null) {
            throw new IllegalStateException("Cannot send to all players without a server");
        }
        server.getPlayers().forEach(player -> sendToPlayer(player, payload));
    }

    // Encodes the payload with its registered codec now; the other side decodes it and runs the handler when the queue reaches it.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void send(CustomPacketPayload payload, boolean toServer, Connection connection) {
        PayloadRegistrar.Registration registration = PayloadRegistrar.PAYLOADS.get(payload.type().id());
        // Only this JVM's shared table is checked. NeoForge also rejects a payload that the
        // connection's other side has not registered.
        if (registration == null || registration.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
        registration.codec().encode(buffer, payload);
        if (toServer) {
            connection.toServer(player -> registration.handler().handle(registration.codec().decode(buffer), () -> player));
        } else {
            connection.toClient(player -> registration.handler().handle(registration.codec().decode(buffer), () -> player));
        }
    }
}
