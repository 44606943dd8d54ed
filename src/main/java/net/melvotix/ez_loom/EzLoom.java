/*
 * Bootstraps the mod: it registers a loom block entity and menu type through deferred registers,
 * wires networking and the server config into the mod bus, and listens for logins. Config load and
 * reload events refresh the cached cap, with reloads then broadcasting it, while the client side
 * binds the menu type to its screen.
 */
package net.melvotix.ez_loom;

import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(EzLoom.MODID)
public class EzLoom
{
    public static final String MODID = "ez_loom";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, MODID);

    /**
     * Binds the block entity only to the vanilla loom block; build receives null, so no data fixer
     * type is attached.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EzLoomBlockEntity>> LOOM_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("loom", () -> BlockEntityType.Builder.of(
                    EzLoomBlockEntity::new,
                    Blocks.LOOM
            ).build(null));

    public static final DeferredHolder<MenuType<?>, MenuType<EzLoomMenu>> LOOM_MENU =
            MENU_TYPES.register("loom", () -> new MenuType<>(EzLoomMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public EzLoom(IEventBus modEventBus, ModContainer modContainer)
    {
        // Both registers must be attached to the mod bus here, before registration runs, or the
        // holders above stay unresolved.
        BLOCK_ENTITY_TYPES.register(modEventBus);
        MENU_TYPES.register(modEventBus);
        modEventBus.addListener(EzLoomNetworking::registerPayloads);
        modContainer.registerConfig(ModConfig.Type.SERVER, Config.SPEC);
        // Registers this instance on the game bus for onPlayerLoggedIn; the nested static classes
        // attach themselves to the mod bus through their annotations.
        NeoForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event)
    {
        EzLoomNetworking.sendConfigTo(event.getEntity());
    }

    @EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.MOD)
    public static class ConfigEvents
    {
        @SubscribeEvent
        public static void onConfigLoad(ModConfigEvent.Loading event)
        {
            Config.refresh(event);
        }

        @SubscribeEvent
        public static void onConfigReload(ModConfigEvent.Reloading event)
        {
            Config.refresh(event);
            // Refresh runs first so the static cap already holds the reloaded value when
            // broadcastConfig runs; the Loading handler does not broadcast.
            EzLoomNetworking.broadcastConfig();
        }
    }

    /**
     * Client-only, so the screen class is referenced only on the client distribution.
     */
    @EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientEvents
    {
        @SubscribeEvent
        public static void onRegisterMenuScreens(RegisterMenuScreensEvent event)
        {
            event.register(LOOM_MENU.get(), EzLoomScreen::new);
        }
    }
}
