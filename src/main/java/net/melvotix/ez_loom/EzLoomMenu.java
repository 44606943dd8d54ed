/*
 * Runs the loom menu that keeps banners and dyes in one slot per color and stamps a chosen list of
 * pattern layers onto a banner. On the server the menu wraps the loom block entity. The client
 * copy uses a detached container with no block entity and gets its pattern lists, layers and layer
 * limit through applySync. The request methods check their input against the block entity, change
 * it or the player's inventory, and then call syncOpenMenus. That call sends fresh state to every
 * server player who has a menu open on the same loom.
 */
package net.melvotix.ez_loom;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.BannerPatternItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public class EzLoomMenu extends AbstractContainerMenu {
    private static final int MATERIAL_SLOT_X = 86;
    private static final int DYE_SLOT_Y = 41;
    private static final int BANNER_SLOT_Y = 93;
    private static final int PLAYER_SLOT_X = 149;
    private static final int PLAYER_INV_Y = 138;
    private static final int PLAYER_HOTBAR_Y = 210;

    /**
     * Menu slot ranges (end exclusive) for quick moves: loom slots fill indices below 32, the 27
     * storage slots take 32 to 58 and the 9 hotbar slots take 59 to 67, because addLoomSlots runs
     * before addPlayerSlots.
     */
    private static final int PLAYER_INV_START = 32;
    private static final int PLAYER_INV_END = 59;
    private static final int HOTBAR_START = 59;
    private static final int HOTBAR_END = 68;

    private final Container loomContainer;
    private final EzLoomBlockEntity blockEntity;
    private final Player player;
    /**
     * Layers the player has picked for the next craft. The menu holds them, requestSetLayers and
     * applySync replace them, and requestCraft and previewBanner read them.
     */
    private final List<EzLoomLayer> selectedLayers = new ArrayList<>();

    private List<ResourceLocation> allPatterns = List.of();
    private List<ResourceLocation> unlockedPatterns = List.of();
    /**
     * Starts from the local config value and is replaced by the value applySync receives.
     */
    private int syncedMaxLayers = Config.maxBannerLayers;
    /**
     * Counts down the extra syncs that broadcastChanges sends after the menu opens.
     */
    private int initialSyncTicks = 3;
    /**
     * While false, every slot reports itself inactive, so the screen neither draws nor accepts
     * clicks on loom or player slots.
     */
    private boolean slotsVisible;

    public EzLoomMenu(int containerId, Inventory playerInventory) {
        // Client-side copy: a detached SimpleContainer of the loom's size and a null block entity.
        // Throughout the class, blockEntity == null marks this display-only menu, whose state
        // arrives through applySync.
        this(containerId, playerInventory, new SimpleContainer(EzLoomBlockEntity.SLOT_COUNT), null);
    }

    public EzLoomMenu(int containerId, Inventory playerInventory, EzLoomBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity);
    }

    /**
     * Slots must be added loom first, then player, so that menu indices match the loom container
     * indices used by bannerSlot and quickMoveStack.
     */
    private EzLoomMenu(int containerId, Inventory playerInventory, Container loomContainer, EzLoomBlockEntity blockEntity) {
        super(EzLoom.LOOM_MENU.get(), containerId);
        this.loomContainer = loomContainer;
        this.blockEntity = blockEntity;
        this.player = playerInventory.player;
        addLoomSlots();
        addPlayerSlots(playerInventory);
        refreshPatternLists();
        if (blockEntity != null && this.player instanceof ServerPlayer serverPlayer) {
            EzLoomNetworking.sendLoomSync(serverPlayer, this);
        }
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Only on the server and only for the first three broadcasts, re-reads the pattern lists
        // and resends the full sync. After that, syncs happen only when something changes.
        if (initialSyncTicks > 0 && blockEntity != null && player instanceof ServerPlayer serverPlayer) {
            refreshPatternLists();
            EzLoomNetworking.sendLoomSync(serverPlayer, this);
            initialSyncTicks--;
        }
    }

    // Loom container layout: banner slots start at 0, dye slots start at 16.
    private void addLoomSlots() {
        DyeColor[] colors = EzLoomBlockEntity.MATERIAL_COLORS;
        for (int i = 0; i < colors.length; i++) {
            DyeColor color = colors[i];
            // Each color gets its own column 18 pixels apart, so color index 3 sits at x 86 + 54 =
            // 140. The banner and dye rows share the same columns.
            int x = MATERIAL_SLOT_X + i * 18;
            int slot = EzLoomBlockEntity.BANNER_SLOT_START + i;
            this.addSlot(new Slot(this.loomContainer, slot, x, BANNER_SLOT_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // A banner slot accepts only banners whose base color matches its column, so
                    // each slot holds one color.
                    return stack.getItem() instanceof BannerItem banner && banner.getColor() == color;
                }

                @Override
                public int getMaxStackSize(ItemStack stack) {
                    // Caps banner slots at 16 items (or less, if the item stacks smaller).
                    // requestAddMaterials uses the same cap of 16.
                    return Math.min(16, stack.getMaxStackSize());
                }

                @Override
                public boolean isActive() {
                    return slotsVisible;
                }
            });
        }

        for (int i = 0; i < colors.length; i++) {
            DyeColor color = colors[i];
            int x = MATERIAL_SLOT_X + i * 18;
            int slot = EzLoomBlockEntity.DYE_SLOT_START + i;
            this.addSlot(new Slot(this.loomContainer, slot, x, DYE_SLOT_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return stack.getItem() instanceof DyeItem dye && dye.getDyeColor() == color;
                }

                @Override
                public boolean isActive() {
                    return slotsVisible;
                }
            });
        }
    }

    private void addPlayerSlots(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Player inventory indices 9 to 35 are the storage rows, so row 2, column 4 maps
                // to 4 + 18 + 9 = 31. Indices 0 to 8, added below, are the hotbar.
                this.addSlot(new Slot(inventory, column + row * 9 + 9, PLAYER_SLOT_X + column * 18, PLAYER_INV_Y + row * 18) {
                    @Override
                    public boolean isActive() {
                        return slotsVisible;
                    }
                });
            }
        }
        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(inventory, column, PLAYER_SLOT_X + column * 18, PLAYER_HOTBAR_Y) {
                @Override
                public boolean isActive() {
                    return slotsVisible;
                }
            });
        }
    }

    public void setSlotsVisible(boolean slotsVisible) {
        this.slotsVisible = slotsVisible;
    }

    public boolean areSlotsVisible() {
        return slotsVisible;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client copy always stays valid. On the server, the menu closes once the block at the
        // entity's position is no longer a loom or the player moves out of reach.
        return blockEntity == null || AbstractContainerMenu.stillValid(ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()), player, Blocks.LOOM);
    }

    @Override
    public void slotsChanged(Container container) {
        // Server only: any change to the loom container rebuilds the pattern lists and pushes
        // them, with the current layers, to every viewer.
        super.slotsChanged(container);
        if (blockEntity != null) {
            refreshPatternLists();
            syncOpenMenus();
        }
    }

    public void refreshPatternLists() {
        // The client reads from the player's level and the server from the block entity's level.
        // With no level, the previous lists stay unchanged.
        Level level = blockEntity == null ? player.level() : blockEntity.getLevel();
        if (level == null) {
            return;
        }
        this.allPatterns = EzLoomPatterns.allPatternIds(level.registryAccess());
        // The client falls back to the registry's default unlocked set. The server uses the block
        // entity's effective unlocked list.
        this.unlockedPatterns = blockEntity == null
                ? List.copyOf(EzLoomPatterns.defaultUnlockedPatternIds(level.registryAccess()))
                : blockEntity.getEffectiveUnlockedPatterns();
    }

    public List<ResourceLocation> allPatterns() {
        return allPatterns;
    }

    public List<ResourceLocation> unlockedPatterns() {
        return unlockedPatterns;
    }

    public List<EzLoomLayer> selectedLayers() {
        // Returns a copy, so callers cannot change the menu's own list.
        return List.copyOf(selectedLayers);
    }

    public int maxLayers() {
        return syncedMaxLayers;
    }

    /**
     * Client side: replaces all displayed state with what the server sent. The lists are copied,
     * so later changes to the packet's lists do not leak in.
     */
    public void applySync(List<ResourceLocation> allPatterns, List<ResourceLocation> unlockedPatterns, List<EzLoomLayer> layers, int maxLayers) {
        this.allPatterns = List.copyOf(allPatterns);
        this.unlockedPatterns = List.copyOf(unlockedPatterns);
        this.selectedLayers.clear();
        this.selectedLayers.addAll(layers);
        this.syncedMaxLayers = maxLayers;
    }

    /**
     * Replaces only the layers, with no checks and no network traffic, so the client can show a
     * change right away.
     */
    public void applyLocalLayers(List<EzLoomLayer> layers) {
        this.selectedLayers.clear();
        this.selectedLayers.addAll(layers);
    }

    public void requestSetLayers(List<EzLoomLayer> layers) {
        // The client copy cannot apply layers itself, so this does nothing there.
        if (blockEntity == null || blockEntity.getLevel() == null) {
            return;
        }
        this.refreshPatternLists();
        // Rejects the whole list, with no partial apply, when it exceeds the configured layer
        // limit or names a pattern id the registry cannot resolve. Unlocked status is not checked
        // here; requestCraft checks it through hasUnlockedLayers.
        if (layers.size() > Config.maxBannerLayers) {
            return;
        }
        for (EzLoomLayer layer : layers) {
            if (EzLoomPatterns.holderFor(blockEntity.getLevel().registryAccess(), layer.patternId()).isEmpty()) {
                return;
            }
        }
        this.selectedLayers.clear();
        this.selectedLayers.addAll(layers);
        this.syncOpenMenus();
    }

    public boolean hasUnlockablePatternInPlayerInventory() {
        Level level = blockEntity == null ? player.level() : blockEntity.getLevel();
        if (level == null) {
            return false;
        }
        // The server always refreshes. The client refreshes only when it has no lists yet, because
        // refreshing would replace the synced unlocked list with the defaults.
        if (blockEntity != null || allPatterns.isEmpty()) {
            refreshPatternLists();
        }
        Set<ResourceLocation> knownUnlocked = new LinkedHashSet<>(unlockedPatterns);
        Set<ResourceLocation> allKnownPatterns = new LinkedHashSet<>(allPatterns);
        // The items list is the main inventory (storage and hotbar) and excludes armor and
        // offhand.
        for (ItemStack stack : player.getInventory().items) {
            if (!(stack.getItem() instanceof BannerPatternItem)) {
                continue;
            }
            for (ResourceLocation id : EzLoomPatterns.patternItemUnlocks(level.registryAccess(), stack)) {
                // True as soon as one pattern item would unlock an id that the registry knows and
                // that is not yet unlocked.
                if (allKnownPatterns.contains(id) && !knownUnlocked.contains(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean requestUnlockPatterns() {
        if (blockEntity == null || blockEntity.getLevel() == null) {
            return false;
        }
        refreshPatternLists();
        // knownUnlocked grows inside the loop, so a second stack of the same pattern item finds
        // nothing new and is not consumed.
        Set<ResourceLocation> knownUnlocked = new LinkedHashSet<>(unlockedPatterns);
        Set<ResourceLocation> allKnownPatterns = new LinkedHashSet<>(allPatterns);
        boolean unlockedAny = false;
        for (int slot = 0; slot < player.getInventory().items.size(); slot++) {
            ItemStack stack = player.getInventory().items.get(slot);
            if (!(stack.getItem() instanceof BannerPatternItem)) {
                continue;
            }
            List<ResourceLocation> newUnlocks = EzLoomPatterns.patternItemUnlocks(blockEntity.getLevel().registryAccess(), stack)
                    .stream()
                    .filter(id -> allKnownPatterns.contains(id) && !knownUnlocked.contains(id))
                    .toList();
            if (newUnlocks.isEmpty()) {
                continue;
            }
            // Takes exactly one item per qualifying stack, whatever the stack's size. A stack of 3
            // banner patterns becomes 2 and unlocks its patterns once. The loom keeps the taken
            // copy through addConsumedPatternItem.
            ItemStack consumed = stack.copyWithCount(1);
            stack.shrink(1);
            if (stack.isEmpty()) {
                // Puts the shared EMPTY stack in place of a stack that has been emptied.
                player.getInventory().items.set(slot, ItemStack.EMPTY);
            }
            blockEntity.unlockPatterns(newUnlocks);
            blockEntity.addConsumedPatternItem(consumed);
            knownUnlocked.addAll(newUnlocks);
            unlockedAny = true;
        }
        // The sound and sync run once, after all stacks are handled, and only if at least one
        // pattern was unlocked.
        if (unlockedAny) {
            player.getInventory().setChanged();
            blockEntity.getLevel().playSound(null, blockEntity.getBlockPos(), SoundEvents.UI_LOOM_SELECT_PATTERN, SoundSource.BLOCKS, 1.0F, 1.0F);
            syncOpenMenus();
        }
        return unlockedAny;
    }

    public void requestAddMaterials(EzLoomNetworking.MaterialKind kind) {
        if (blockEntity == null || blockEntity.getLevel() == null) {
            return;
        }
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            ItemStack stack = player.getInventory().items.get(i);
            // Moves each matching stack into the slot for its color. Dyes are capped at 64 and
            // banners at 16, and a stack that does not fit stays partly in the inventory.
            if (kind == EzLoomNetworking.MaterialKind.DYES && stack.getItem() instanceof DyeItem dye) {
                moveInventoryStackIntoLoomSlot(stack, EzLoomBlockEntity.DYE_SLOT_START + EzLoomBlockEntity.colorIndex(dye.getDyeColor()), 64);
            } else if (kind == EzLoomNetworking.MaterialKind.BANNERS && stack.getItem() instanceof BannerItem banner) {
                // Banner slots start at container index 0, so a banner's color index is also its
                // slot index.
                moveInventoryStackIntoLoomSlot(stack, EzLoomBlockEntity.colorIndex(banner.getColor()), 16);
            }
        }
        player.getInventory().setChanged();
        loomContainer.setChanged();
        syncOpenMenus();
    }

    /**
     * Moves as much of source as fits, shrinking source in place. Example: 40 dyes into a slot
     * already holding 50 with a cap of 64 moves min(40, 14) = 14 and leaves 26. A slot holding a
     * different item or components gets nothing.
     */
    private void moveInventoryStackIntoLoomSlot(ItemStack source, int targetSlot, int maxCount) {
        if (source.isEmpty()) {
            return;
        }
        ItemStack target = loomContainer.getItem(targetSlot);
        if (target.isEmpty()) {
            int transfer = Math.min(source.getCount(), maxCount);
            loomContainer.setItem(targetSlot, source.copyWithCount(transfer));
            source.shrink(transfer);
        } else if (ItemStack.isSameItemSameComponents(target, source)) {
            int transfer = Math.min(source.getCount(), maxCount - target.getCount());
            // If the target already holds at least maxCount, transfer is zero or negative and
            // nothing moves.
            if (transfer > 0) {
                target.grow(transfer);
                source.shrink(transfer);
            }
        }
    }

    public boolean requestCraft(DyeColor bannerColor) {
        if (blockEntity == null || blockEntity.getLevel() == null || selectedLayers.isEmpty()) {
            return false;
        }
        refreshPatternLists();
        ItemStack banner = loomContainer.getItem(bannerSlot(bannerColor));
        if (banner.isEmpty() || !(banner.getItem() instanceof BannerItem)) {
            return false;
        }
        // Refuses a craft that would push the banner past the configured layer limit. For example,
        // with a limit of 6, 4 existing layers plus 3 selected gives 7 and is refused. The craft
        // is also refused if any selected pattern is locked.
        if (existingLayerCount(bannerColor) + selectedLayers.size() > Config.maxBannerLayers || !hasUnlockedLayers()) {
            return false;
        }
        if (!hasRequiredDyes()) {
            return false;
        }
        Level level = blockEntity.getLevel();
        // The result and its layers are built from the slot's banner before consumeMaterials
        // shrinks that same stack, so the existing patterns are read before the banner is removed.
        ItemStack result = banner.copyWithCount(1);
        BannerPatternLayers layers = EzLoomPatterns.appendLayers(level.registryAccess(), banner, selectedLayers);
        result.set(DataComponents.BANNER_PATTERNS, layers);
        consumeMaterials(bannerColor);
        // If the inventory cannot take the result, it drops at the center of the loom's block, one
        // block above its base.
        if (!player.getInventory().add(result)) {
            Containers.dropItemStack(level, blockEntity.getBlockPos().getX() + 0.5, blockEntity.getBlockPos().getY() + 1.0, blockEntity.getBlockPos().getZ() + 0.5, result);
        }
        level.playSound(null, blockEntity.getBlockPos(), SoundEvents.UI_LOOM_TAKE_RESULT, SoundSource.BLOCKS, 1.0F, 1.0F);
        syncOpenMenus();
        return true;
    }

    public int existingLayerCount(DyeColor bannerColor) {
        ItemStack banner = loomContainer.getItem(bannerSlot(bannerColor));
        // A banner with no pattern component counts as zero layers. An empty slot also gives zero.
        return banner.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY).layers().size();
    }

    public boolean hasBanner(DyeColor bannerColor) {
        return !loomContainer.getItem(bannerSlot(bannerColor)).isEmpty();
    }

    public boolean hasUnlockedLayers() {
        Set<ResourceLocation> unlocked = new LinkedHashSet<>(unlockedPatterns);
        for (EzLoomLayer layer : selectedLayers) {
            if (!unlocked.contains(layer.patternId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each color that the selected layers use must have a dye slot holding that color in at least
     * the needed count. With no layers, this is trivially true.
     */
    public boolean hasRequiredDyes() {
        Map<DyeColor, Integer> required = requiredDyeCounts();
        for (Map.Entry<DyeColor, Integer> entry : required.entrySet()) {
            int slot = EzLoomBlockEntity.DYE_SLOT_START + EzLoomBlockEntity.colorIndex(entry.getKey());
            ItemStack stack = loomContainer.getItem(slot);
            if (!(stack.getItem() instanceof DyeItem dye) || dye.getDyeColor() != entry.getKey() || stack.getCount() < entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * One dye per layer, grouped by color. Layers red, red, blue give {red=2, blue=1}.
     */
    private Map<DyeColor, Integer> requiredDyeCounts() {
        EnumMap<DyeColor, Integer> required = new EnumMap<>(DyeColor.class);
        for (EzLoomLayer layer : selectedLayers) {
            required.merge(layer.color(), 1, Integer::sum);
        }
        return required;
    }

    private void consumeMaterials(DyeColor bannerColor) {
        // Removes one banner and the exact dye counts that hasRequiredDyes checked. Callers must
        // check first, because removeItem takes whatever is there.
        loomContainer.removeItem(bannerSlot(bannerColor), 1);
        for (Map.Entry<DyeColor, Integer> entry : requiredDyeCounts().entrySet()) {
            loomContainer.removeItem(EzLoomBlockEntity.DYE_SLOT_START + EzLoomBlockEntity.colorIndex(entry.getKey()), entry.getValue());
        }
    }

    /**
     * Builds a single-banner copy with the selected layers appended, for display. If no level is
     * available, it is returned without the new layers.
     */
    public ItemStack previewBanner(DyeColor bannerColor) {
        ItemStack banner = loomContainer.getItem(bannerSlot(bannerColor));
        if (banner.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack preview = banner.copyWithCount(1);
        Level level = blockEntity == null ? player.level() : blockEntity.getLevel();
        if (level != null) {
            preview.set(DataComponents.BANNER_PATTERNS, EzLoomPatterns.appendLayers(level.registryAccess(), banner, selectedLayers));
        }
        return preview;
    }

    private void syncOpenMenus() {
        refreshPatternLists();
        Level level = blockEntity == null ? player.level() : blockEntity.getLevel();
        if (level == null) {
            return;
        }
        // Sends to every server player in the level whose open menu is an EzLoomMenu on this same
        // block entity, the calling player included. Each menu refreshes its own lists before
        // sending.
        for (Player openPlayer : level.players()) {
            if (openPlayer instanceof ServerPlayer serverPlayer
                    && serverPlayer.containerMenu instanceof EzLoomMenu menu
                    && menu.blockEntity == blockEntity) {
                menu.refreshPatternLists();
                EzLoomNetworking.sendLoomSync(serverPlayer, menu);
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack original = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        original = stack.copy();
        // Loom slots empty into the player slots, filling from the hotbar end first because the
        // last argument is true.
        if (index < PLAYER_INV_START) {
            if (!this.moveItemStackTo(stack, PLAYER_INV_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.getItem() instanceof BannerItem banner) {
            int target = bannerSlot(banner.getColor());
            if (!this.moveItemStackTo(stack, target, target + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.getItem() instanceof DyeItem dye) {
            int target = EzLoomBlockEntity.DYE_SLOT_START + EzLoomBlockEntity.colorIndex(dye.getDyeColor());
            if (!this.moveItemStackTo(stack, target, target + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index >= PLAYER_INV_START && index < PLAYER_INV_END) {
            if (!this.moveItemStackTo(stack, HOTBAR_START, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index >= HOTBAR_START && index < HOTBAR_END) {
            if (!this.moveItemStackTo(stack, PLAYER_INV_START, PLAYER_INV_END, false)) {
                return ItemStack.EMPTY;
            }
        }

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning EMPTY when nothing moved stops the shift-click loop. Returning the original
        // copy lets the caller try again.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return original;
    }

    /**
     * Relies on banner slots starting at 0 in both the loom container and the menu, as
     * addLoomSlots sets them up.
     */
    private int bannerSlot(DyeColor color) {
        return EzLoomBlockEntity.colorIndex(color);
    }
}
