/*
 * Defines the loom's network protocol: four client-to-server request payloads, two
 * server-to-client payloads, and the codecs that put them on the wire. Client code calls the
 * request methods with the open menu's container id. The server handlers pass each request on to
 * the player's current EzLoomMenu only when that id still matches, and sendLoomSync returns a full
 * snapshot of the menu. ConfigPayload travels separately and overwrites the shared static
 * Config.maxBannerLayers on the receiving side. registerPayloads must run during payload
 * registration so that codecs and handlers exist before anything is sent.
 */
package net.melvotix.ez_loom;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class EzLoomNetworking {
    private EzLoomNetworking() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both sides are registered under this one version string, so a change to any payload's
        // field order or types goes together with it.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(SetLayersPayload.TYPE, SetLayersPayload.STREAM_CODEC, EzLoomNetworking::handleSetLayers);
        registrar.playToServer(UnlockPatternsPayload.TYPE, UnlockPatternsPayload.STREAM_CODEC, EzLoomNetworking::handleUnlockPatterns);
        registrar.playToServer(AddMaterialsPayload.TYPE, AddMaterialsPayload.STREAM_CODEC, EzLoomNetworking::handleAddMaterials);
        registrar.playToServer(CraftPayload.TYPE, CraftPayload.STREAM_CODEC, EzLoomNetworking::handleCraft);
        registrar.playToClient(SyncPayload.TYPE, SyncPayload.STREAM_CODEC, EzLoomNetworking::handleSync);
        registrar.playToClient(ConfigPayload.TYPE, ConfigPayload.STREAM_CODEC, EzLoomNetworking::handleConfig);
    }

    /**
     * Sends the whole menu state in one payload rather than a diff, so the client can replace its
     * view wholesale; the layer limit rides along so the client never works with a stale cap.
     */
    public static void sendLoomSync(ServerPlayer player, EzLoomMenu menu) {
        PacketDistributor.sendToPlayer(player, new SyncPayload(
                menu.containerId,
                menu.allPatterns(),
                menu.unlockedPatterns(),
                menu.selectedLayers(),
                Config.maxBannerLayers
        ));
    }

    public static void sendConfigTo(Player player) {
        // Only a ServerPlayer has a connection to send on, so a client-side Player passed here
        // sends nothing.
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, new ConfigPayload(Config.maxBannerLayers));
        }
    }

    /**
     * Pushes the current layer limit to every connected player at once, for example after the
     * config value changes on the server.
     */
    public static void broadcastConfig() {
        try {
            PacketDistributor.sendToAllPlayers(new ConfigPayload(Config.maxBannerLayers));
        } catch (IllegalStateException ignored) {
            // Broadcasting is skipped when it is not possible.
        }
    }

    public static void requestSetLayers(int containerId, List<EzLoomLayer> layers) {
        PacketDistributor.sendToServer(new SetLayersPayload(containerId, layers));
    }

    public static void requestUnlockPatterns(int containerId) {
        PacketDistributor.sendToServer(new UnlockPatternsPayload(containerId));
    }

    public static void requestAddMaterials(int containerId, MaterialKind kind) {
        PacketDistributor.sendToServer(new AddMaterialsPayload(containerId, kind));
    }

    public static void requestCraft(int containerId, DyeColor bannerColor) {
        PacketDistributor.sendToServer(new CraftPayload(containerId, bannerColor));
    }

    /**
     * Each server handler checks that the player still has an EzLoomMenu open and that its id
     * equals the one in the packet. A request that arrives after the menu was closed or replaced
     * is therefore dropped instead of acting on another container.
     */
    private static void handleSetLayers(SetLayersPayload payload, IPayloadContext context) {
        if (context.player().containerMenu instanceof EzLoomMenu menu && menu.containerId == payload.containerId) {
            menu.requestSetLayers(payload.layers);
        }
    }

    private static void handleUnlockPatterns(UnlockPatternsPayload payload, IPayloadContext context) {
        if (context.player().containerMenu instanceof EzLoomMenu menu && menu.containerId == payload.containerId) {
            menu.requestUnlockPatterns();
        }
    }

    private static void handleAddMaterials(AddMaterialsPayload payload, IPayloadContext context) {
        if (context.player().containerMenu instanceof EzLoomMenu menu && menu.containerId == payload.containerId) {
            menu.requestAddMaterials(payload.kind);
        }
    }

    private static void handleCraft(CraftPayload payload, IPayloadContext context) {
        if (context.player().containerMenu instanceof EzLoomMenu menu && menu.containerId == payload.containerId) {
            menu.requestCraft(payload.bannerColor);
        }
    }

    /**
     * Runs on the receiving client; a sync for a menu that is no longer open is ignored.
     */
    private static void handleSync(SyncPayload payload, IPayloadContext context) {
        if (context.player().containerMenu instanceof EzLoomMenu menu && menu.containerId == payload.containerId) {
            menu.applySync(payload.allPatterns, payload.unlockedPatterns, payload.layers, payload.maxLayers);
        }
    }

    /**
     * Stores the limit globally first, so menus opened later see it. It then reapplies the open
     * menu's own patterns and layers with only the limit changed, without checking the container
     * id.
     */
    private static void handleConfig(ConfigPayload payload, IPayloadContext context) {
        Config.maxBannerLayers = payload.maxLayers;

        if (context.player().containerMenu instanceof EzLoomMenu menu) {
            menu.applySync(menu.allPatterns(), menu.unlockedPatterns(), menu.selectedLayers(), payload.maxLayers);
        }
    }

    /**
     * writeEnum sends the constant's ordinal, so reordering or inserting constants changes what an
     * existing number means on the other side.
     */
    public enum MaterialKind {
        DYES,
        BANNERS
    }

    /**
     * In every payload record, the private buffer constructor must read the fields in exactly the
     * order write puts them down, or every later field is decoded from the wrong bytes.
     */
    public record SetLayersPayload(int containerId, List<EzLoomLayer> layers) implements CustomPacketPayload {
        public static final Type<SetLayersPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(EzLoom.MODID, "set_layers"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SetLayersPayload> STREAM_CODEC =
                CustomPacketPayload.codec(SetLayersPayload::write, SetLayersPayload::new);

        private SetLayersPayload(FriendlyByteBuf buf) {
            this(buf.readVarInt(), EzLoomNetworking.readLayers(buf));
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeVarInt(this.containerId);
            EzLoomNetworking.writeLayers(buf, this.layers);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record UnlockPatternsPayload(int containerId) implements CustomPacketPayload {
        public static final Type<UnlockPatternsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(EzLoom.MODID, "unlock_patterns"));
        public static final StreamCodec<RegistryFriendlyByteBuf, UnlockPatternsPayload> STREAM_CODEC =
                CustomPacketPayload.codec(UnlockPatternsPayload::write, UnlockPatternsPayload::new);

        private UnlockPatternsPayload(FriendlyByteBuf buf) {
            this(buf.readVarInt());
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeVarInt(this.containerId);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record AddMaterialsPayload(int containerId, MaterialKind kind) implements CustomPacketPayload {
        public static final Type<AddMaterialsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(EzLoom.MODID, "add_materials"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AddMaterialsPayload> STREAM_CODEC =
                CustomPacketPayload.codec(AddMaterialsPayload::write, AddMaterialsPayload::new);

        private AddMaterialsPayload(FriendlyByteBuf buf) {
            // The enum comes back from its ordinal; this only works if both sides have the same
            // MaterialKind constants in the same order.
            this(buf.readVarInt(), buf.readEnum(MaterialKind.class));
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeVarInt(this.containerId);
            buf.writeEnum(this.kind);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record CraftPayload(int containerId, DyeColor bannerColor) implements CustomPacketPayload {
        public static final Type<CraftPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(EzLoom.MODID, "craft"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CraftPayload> STREAM_CODEC =
                CustomPacketPayload.codec(CraftPayload::write, CraftPayload::new);

        private CraftPayload(FriendlyByteBuf buf) {
            this(buf.readVarInt(), buf.readEnum(DyeColor.class));
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeVarInt(this.containerId);
            buf.writeEnum(this.bannerColor);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record SyncPayload(
            int containerId,
            List<ResourceLocation> allPatterns,
            List<ResourceLocation> unlockedPatterns,
            List<EzLoomLayer> layers,
            int maxLayers
    ) implements CustomPacketPayload {
        public static final Type<SyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(EzLoom.MODID, "sync"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncPayload> STREAM_CODEC =
                CustomPacketPayload.codec(SyncPayload::write, SyncPayload::new);

        /**
         * The order here is container id, all patterns, unlocked patterns, layers, then limit,
         * which matches write below; each list is prefixed by its own count.
         */
        private SyncPayload(FriendlyByteBuf buf) {
            this(
                    buf.readVarInt(),
                    EzLoomNetworking.readResourceLocations(buf),
                    EzLoomNetworking.readResourceLocations(buf),
                    EzLoomNetworking.readLayers(buf),
                    buf.readVarInt()
            );
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeVarInt(this.containerId);
            EzLoomNetworking.writeResourceLocations(buf, this.allPatterns);
            EzLoomNetworking.writeResourceLocations(buf, this.unlockedPatterns);
            EzLoomNetworking.writeLayers(buf, this.layers);
            buf.writeVarInt(this.maxLayers);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ConfigPayload(int maxLayers) implements CustomPacketPayload {
        public static final Type<ConfigPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(EzLoom.MODID, "config"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ConfigPayload> STREAM_CODEC =
                CustomPacketPayload.codec(ConfigPayload::write, ConfigPayload::new);

        private ConfigPayload(FriendlyByteBuf buf) {
            this(buf.readVarInt());
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeVarInt(this.maxLayers);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Reads a varint count followed by that many ids, mirroring writeResourceLocations.
     */
    private static List<ResourceLocation> readResourceLocations(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // The declared count comes from the sender, so the initial capacity is capped by the bytes
        // actually left; each id takes at least one byte. A count of 1000000 with 40 readable
        // bytes allocates room for 40, and the loop then fails on a read instead of allocating a
        // huge array up front.
        ArrayList<ResourceLocation> values = new ArrayList<>(Math.min(size, buf.readableBytes()));
        for (int i = 0; i < size; i++) {
            values.add(buf.readResourceLocation());
        }

        return values;
    }

    private static void writeResourceLocations(FriendlyByteBuf buf, List<ResourceLocation> values) {
        buf.writeVarInt(values.size());
        for (ResourceLocation value : values) {
            buf.writeResourceLocation(value);
        }
    }

    /**
     * Same count-then-elements layout as the id list, with each element decoded by
     * EzLoomLayer.read.
     */
    private static List<EzLoomLayer> readLayers(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // The capacity is capped by the remaining bytes for the same reason as in
        // readResourceLocations.
        ArrayList<EzLoomLayer> layers = new ArrayList<>(Math.min(size, buf.readableBytes()));
        for (int i = 0; i < size; i++) {
            layers.add(EzLoomLayer.read(buf));
        }

        return layers;
    }

    private static void writeLayers(FriendlyByteBuf buf, List<EzLoomLayer> layers) {
        buf.writeVarInt(layers.size());
        for (EzLoomLayer layer : layers) {
            layer.write(buf);
        }
    }
}
