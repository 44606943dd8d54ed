/*
 * Client screen for a custom loom that lets the player build a banner design as an ordered list of
 * pattern layers, preview it on a chosen banner color, and send craft, layer, material and unlock
 * requests through EzLoomNetworking. The layer list lives in the menu; edits build a new list,
 * record the prior design for undo with pushHistory, and go through applyLayerSnapshot, which
 * applies the list locally and sends it. Drawing happens under a pose scaled by uiScale, and each
 * mouse handler first divides the cursor position by it, so all positions below are layout
 * coordinates. A Design tab holds the layer, pattern, color and preview panels, and a Materials
 * tab reveals the menu slots. A modal import dialog saves and loads named designs from a JSON file
 * in the config folder.
 */
package net.melvotix.ez_loom;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.blockentity.BannerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

import org.lwjgl.glfw.GLFW;

/**
 * Selection state is kept as indices into menu.selectedLayers(), where index 0 is the bottom layer
 * and the list panel draws the highest index first; clampScrolls prunes those indices whenever the
 * list may have shrunk.
 */
public class EzLoomScreen extends AbstractContainerScreen<EzLoomMenu> {
    /**
     * Pretty printing keeps the saved-banner JSON readable by hand; in the code shown this
     * instance is only used for writing, in saveSavedBanners, while loading uses JsonParser.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The default-namespace pattern named base; visiblePatterns hides it, so it never appears as a
     * selectable cell in the pattern grid.
     */
    private static final ResourceLocation BASE_PATTERN = ResourceLocation.withDefaultNamespace("base");

    /**
     * Colors are packed ARGB ints with a full 0xff alpha byte; the translucent shades used inline
     * for overlays and shadows carry a lower alpha instead.
     */
    private static final int SURFACE_TOP = 0xffaa7444;
    private static final int SURFACE_BOTTOM = 0xff6d4528;
    private static final int PANEL_BG = 0xffe7d3ae;
    private static final int PANEL_BG_ALT = 0xffd9c398;
    private static final int PANEL_BORDER = 0xff4f3320;
    private static final int PANEL_SOFT_BORDER = 0xffb9915e;
    private static final int TEXT_COLOR = 0xff2d2118;
    private static final int MUTED_TEXT = 0xff6d5b47;
    private static final int ACCENT = 0xffa33b2e;
    private static final int ACCENT_DARK = 0xff713021;
    private static final int WARM_ACCENT = 0xffd9a34d;
    private static final int DANGER = 0xffc73832;
    private static final int DISABLED = 0xff8a7660;

    /**
     * Panel geometry is in layout pixels relative to leftPos/topPos. The three Design panels sit
     * side by side: layers at x 10 to 160, patterns at 168 to 356 and preview at 364 to 470, which
     * leaves the same 10-pixel margin against the 480-wide image set in init.
     */
    private static final int OUTER_MARGIN = 10;
    private static final int GAP = 8;

    /**
     * The button bar starts at y 256, below the tallest panel (10 + 238 = 248) plus one GAP, and
     * its 34-pixel height plus OUTER_MARGIN makes imageHeight 300.
     */
    private static final int BUTTON_BAR_Y = 256;
    private static final int BUTTON_BAR_H = 34;

    private static final int LAYERS_PANEL_X = OUTER_MARGIN;
    private static final int LAYERS_PANEL_Y = OUTER_MARGIN;
    private static final int LAYERS_PANEL_W = 150;
    private static final int LAYERS_PANEL_H = 238;
    /**
     * The list is inset inside its panel and leaves 14 pixels on the right for the scrollbar; with
     * these values it is 126 wide and 186 tall, which fits six full 30-pixel rows.
     */
    private static final int LAYERS_LIST_X = LAYERS_PANEL_X + 10;
    private static final int LAYERS_LIST_Y = LAYERS_PANEL_Y + 40;
    private static final int LAYERS_LIST_W = LAYERS_PANEL_W - 24;
    private static final int LAYERS_LIST_H = LAYERS_PANEL_H - 52;
    private static final int LAYER_ROW_H = 30;

    private static final int PATTERNS_PANEL_X = LAYERS_PANEL_X + LAYERS_PANEL_W + GAP;
    private static final int PATTERNS_PANEL_Y = OUTER_MARGIN;
    private static final int PATTERNS_PANEL_W = 188;
    private static final int PATTERNS_PANEL_H = 158;
    private static final int PATTERN_GRID_X = PATTERNS_PANEL_X + 12;
    private static final int PATTERN_GRID_Y = PATTERNS_PANEL_Y + 14;
    /**
     * The grid is 7 columns of 23 pixels (161 wide) by 4 visible rows of 34 pixels (136 tall);
     * further rows are reached through patternScroll.
     */
    private static final int PATTERN_COLUMNS = 7;
    private static final int PATTERN_ROWS = 4;
    private static final int PATTERN_CELL_W = 23;
    private static final int PATTERN_CELL_H = 34;

    /**
     * The colors panel sits under the patterns panel at y 10 + 158 + 8 = 176 and ends at 248,
     * level with the bottom of the other panels.
     */
    private static final int COLORS_PANEL_X = PATTERNS_PANEL_X;
    private static final int COLORS_PANEL_Y = PATTERNS_PANEL_Y + PATTERNS_PANEL_H + GAP;
    private static final int COLORS_PANEL_W = PATTERNS_PANEL_W;
    private static final int COLORS_PANEL_H = 72;
    /**
     * Swatches are laid out eight per row on a 20-pixel pitch, each a 16-pixel square inside a
     * 20-pixel frame drawn 2 pixels up and to the left.
     */
    private static final int COLOR_GRID_X = PATTERNS_PANEL_X + 16;
    private static final int COLOR_GRID_Y = COLORS_PANEL_Y + 18;
    private static final int COLOR_CELL = 20;
    private static final int COLOR_SWATCH = 16;

    private static final int PREVIEW_PANEL_X = PATTERNS_PANEL_X + PATTERNS_PANEL_W + GAP;
    private static final int PREVIEW_PANEL_Y = OUTER_MARGIN;
    private static final int PREVIEW_PANEL_W = 106;
    private static final int PREVIEW_PANEL_H = LAYERS_PANEL_H;

    /**
     * Button x positions chain from the left: design 18, materials 92, import 184, primary 252,
     * craft 352, clear 414; with clear 54 wide the row ends at 468, inside the 470 inner edge.
     * They are relative to leftPos and are resolved by isButtonHit and drawActionButton.
     */
    private static final int BUTTON_DESIGN_X = OUTER_MARGIN + 8;
    private static final int BUTTON_MATERIALS_X = BUTTON_DESIGN_X + 74;
    private static final int BUTTON_IMPORT_X = BUTTON_MATERIALS_X + 92;
    private static final int BUTTON_PRIMARY_X = BUTTON_IMPORT_X + 68;
    private static final int BUTTON_CRAFT_X = BUTTON_PRIMARY_X + 100;
    private static final int BUTTON_CLEAR_X = BUTTON_CRAFT_X + 62;
    private static final int BUTTON_Y = BUTTON_BAR_Y + 7;
    private static final int BUTTON_H = 20;

    /**
     * Materials tab rows: each header label sits 18 pixels above its 28-tall panel, and the Add
     * button is placed 4 pixels down inside its row.
     */
    private static final int MATERIAL_ADD_X = OUTER_MARGIN + 8;
    private static final int MATERIAL_DYE_LABEL_Y = 18;
    private static final int MATERIAL_DYE_ROW_Y = 36;
    private static final int MATERIAL_DYE_Y = MATERIAL_DYE_ROW_Y + 4;
    private static final int MATERIAL_BANNER_LABEL_Y = 70;
    private static final int MATERIAL_BANNER_ROW_Y = 88;
    private static final int MATERIAL_BANNER_Y = MATERIAL_BANNER_ROW_Y + 4;
    private static final int MATERIAL_ADD_W = 54;

    /**
     * The banner-color dropdown spans the preview panel minus 10 pixels on each side (86 wide at x
     * 374); its open list starts 2 pixels below it.
     */
    private static final int PREVIEW_DROPDOWN_X = PREVIEW_PANEL_X + 10;
    private static final int PREVIEW_DROPDOWN_Y = PREVIEW_PANEL_Y + 10;
    private static final int PREVIEW_DROPDOWN_W = PREVIEW_PANEL_W - 20;
    private static final int PREVIEW_DROPDOWN_H = 18;

    /**
     * Change this only through selectTab so slot visibility stays in step with the tab.
     */
    private Tab activeTab = Tab.DESIGN;
    /**
     * Banner flag model part baked in init and shared by the preview and every pattern cell; each
     * renderer sets xRot and y before drawing because they write to the same instance.
     */
    private ModelPart flag;
    /**
     * Picker values used by Add Layer; when layers are selected they are also written into those
     * layers, and syncSelectionPickers copies them back from the focused layer.
     */
    private ResourceLocation selectedPattern;
    private DyeColor selectedColor = DyeColor.WHITE;
    private DyeColor selectedBannerColor = DyeColor.LIGHT_GRAY;
    /**
     * Focused layer index, -1 when none; after clampScrolls it is either -1 with an empty
     * selection or a member of selectedLayerIndices.
     */
    private int selectedLayerIndex = -1;
    /**
     * Anchor for shift-click range selection; plain and control clicks move it, shift clicks leave
     * it in place.
     */
    private int selectionAnchorIndex = -1;
    /**
     * Selected layer indices in insertion order; the set keeps duplicates out, and
     * iterator().next() yields the earliest added index, used as the fallback focus.
     */
    private final LinkedHashSet<Integer> selectedLayerIndices = new LinkedHashSet<>();
    /**
     * Clipboard for control+C/V, holding the layer objects taken at copy time (not indices),
     * ordered bottom to top.
     */
    private List<EzLoomLayer> copiedLayers = List.of();
    /**
     * Undo and redo stacks of whole designs with the last element as the top; pushHistory caps
     * undo at 64 entries and clears redo on each new edit.
     */
    private final List<DesignState> undoStack = new ArrayList<>();
    private final List<DesignState> redoStack = new ArrayList<>();
    /**
     * Scroll offsets in layout pixels; clampScrolls keeps them between 0 and the matching
     * max*Scroll() on every frame.
     */
    private float patternScroll;
    private float layerScroll;
    /**
     * Factor that shrinks the whole layout to fit small windows; set in init and never above 1.
     */
    private float uiScale = 1.0F;
    private boolean bannerDropdownOpen;
    private boolean draggingLayerScroll;
    private boolean draggingPatternScroll;
    /**
     * layerDragArmed is set by a press on a layer row; draggingLayerRows becomes true only after
     * the cursor travels 4 pixels, so a plain click never reorders.
     */
    private boolean layerDragArmed;
    private boolean draggingLayerRows;
    /**
     * Insertion index for a row drag in list terms, from 0 (below the bottom layer) to size (above
     * the top); -1 means no drop target.
     */
    private int layerDragInsertIndex = -1;
    private double layerDragStartX;
    private double layerDragStartY;

    /**
     * Saved designs, newest first; read from disk at most once per screen instance and rewritten
     * whole on each save.
     */
    private final List<SavedBanner> savedBanners = new ArrayList<>();
    private boolean savedBannersLoaded;
    private boolean importDialogOpen;
    private String importName = "";
    private float importScroll;
    /**
     * Feedback line shown above the button bar while craftMessageTicks is positive; containerTick
     * counts it down.
     */
    private Component craftMessage;
    private int craftMessageTicks;

    /**
     * Slots start hidden because the screen opens on the Design tab; selectTab shows them only on
     * Materials.
     */
    public EzLoomScreen(EzLoomMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.inventoryLabelX = 104;
        this.inventoryLabelY = 94;
        this.menu.setSlotsVisible(false);
    }

    @Override
    protected void init() {
        super.init();
        // The size is fixed here after super.init(), so the leftPos/topPos the superclass computed
        // are replaced below with values for the scaled layout.
        this.imageWidth = 480;
        this.imageHeight = BUTTON_BAR_Y + BUTTON_BAR_H + OUTER_MARGIN;
        // Scales the 480x300 layout to fit with 6 pixels to spare on each side, never enlarging
        // it. Example: a 400x250 screen gives min(388/480, 238/300) = min(0.808, 0.793) = 0.793.
        this.uiScale = Math.min(1.0F, Math.min(
                (this.width - 12.0F) / this.imageWidth,
                (this.height - 12.0F) / this.imageHeight
        ));
        // Centers the layout in the screen measured in layout units (width / uiScale). With the
        // example above, 400 / 0.793 is about 504, so leftPos = floor((504 - 480) / 2) = 12.
        this.leftPos = Mth.floor((this.width / uiScale - this.imageWidth) / 2.0F);
        this.topPos = Mth.floor((this.height / uiScale - this.imageHeight) / 2.0F);
        // Only the flag child is kept; pattern cells and the preview both reuse this one part.
        this.flag = this.minecraft.getEntityModels().bakeLayer(ModelLayers.BANNER).getChild("flag");
        loadSavedBanners();
        // Re-applies the current tab on every init so slot visibility and scroll clamps match the
        // new layout.
        selectTab(this.activeTab);
    }

    private void selectTab(Tab tab) {
        this.activeTab = tab;
        this.menu.setSlotsVisible(tab == Tab.MATERIALS);
        clampScrolls();
    }

    /**
     * Draws everything under one pose scaled by uiScale and passes the cursor converted into the
     * same layout space, so hover tests in the render helpers line up with what is drawn.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int scaledMouseX = scaledMouse(mouseX);
        int scaledMouseY = scaledMouse(mouseY);
        // Pattern availability and the layer count come from the menu and can change between
        // frames, so the picker and scroll limits are re-validated before drawing.
        ensureSelectedPattern();
        clampScrolls();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(uiScale, uiScale, 1.0F);
        super.render(guiGraphics, scaledMouseX, scaledMouseY, partialTick);
        this.renderTooltip(guiGraphics, scaledMouseX, scaledMouseY);
        // The pattern tooltip is drawn last, over everything, and only on the Design tab with no
        // dialog open and nothing carried on the cursor.
        if (!importDialogOpen && this.activeTab == Tab.DESIGN && this.menu.getCarried().isEmpty()) {
            renderDesignTooltip(guiGraphics, scaledMouseX, scaledMouseY);
        }
        guiGraphics.pose().popPose();
    }

    /**
     * Runs on each client tick while the screen is open; the message counter only decreases here
     * and is reset to 80 by showCraftMessage.
     */
    @Override
    protected void containerTick() {
        if (this.craftMessageTicks > 0) {
            this.craftMessageTicks--;
        }
    }

    /**
     * Keeps selectedPattern pointing at a visible pattern. If the current one is gone it takes the
     * first entry of unlockedPatterns() that is visible, otherwise the first visible pattern, and
     * null when there are none. An empty visible list first asks the menu to rebuild its pattern
     * lists once.
     */
    private void ensureSelectedPattern() {
        List<ResourceLocation> patterns = visiblePatterns();
        if (patterns.isEmpty()) {
            this.menu.refreshPatternLists();
            patterns = visiblePatterns();
        }

        if (this.selectedPattern != null && patterns.contains(this.selectedPattern)) {
            return;
        }

        this.selectedPattern = this.menu.unlockedPatterns().stream()
                .filter(patterns::contains)
                .findFirst()
                .orElse(patterns.isEmpty() ? null : patterns.get(0));
    }

    /**
     * Menu pattern list in its own order minus the base pattern; grid drawing, clicks, tooltips
     * and scroll limits all index into this list, so they stay consistent only while they all use
     * it.
     */
    private List<ResourceLocation> visiblePatterns() {
        return this.menu.allPatterns().stream()
                .filter(id -> !id.equals(BASE_PATTERN))
                .toList();
    }

    /**
     * Also repairs the layer selection after the layer list changes. Indices outside the list are
     * dropped; if none remain, focus and anchor reset to -1, otherwise a focus that was dropped
     * falls back to the earliest-added selected index. Scroll offsets are then clamped to the
     * current maxima.
     */
    private void clampScrolls() {
        if (this.selectedLayerIndex >= this.menu.selectedLayers().size()) {
            this.selectedLayerIndex = -1;
        }
        this.selectedLayerIndices.removeIf(index -> index < 0 || index >= this.menu.selectedLayers().size());
        if (this.selectedLayerIndices.isEmpty()) {
            this.selectedLayerIndex = -1;
            this.selectionAnchorIndex = -1;
        } else if (this.selectedLayerIndex < 0 || !this.selectedLayerIndices.contains(this.selectedLayerIndex)) {
            this.selectedLayerIndex = this.selectedLayerIndices.iterator().next();
        }
        // An anchor past the end, such as one left on a removed row, moves to the focused index.
        if (this.selectionAnchorIndex >= this.menu.selectedLayers().size()) {
            this.selectionAnchorIndex = this.selectedLayerIndex;
        }
        this.layerScroll = Mth.clamp(this.layerScroll, 0.0F, maxLayerScroll());
        this.patternScroll = Mth.clamp(this.patternScroll, 0.0F, maxPatternScroll());
    }

    /**
     * Paints the dimmed backdrop, the frame, the active tab, the button bar and finally the import
     * dialog, in that order so each later part covers the earlier ones. The mouse values arrive
     * already in layout space from render.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.fill(0, 0, this.width, this.height, 0x660b1118);
        drawShell(guiGraphics);
        if (this.activeTab == Tab.DESIGN) {
            renderDesignTab(guiGraphics, mouseX, mouseY);
        } else {
            renderMaterialsTab(guiGraphics, mouseX, mouseY);
        }
        renderButtonBar(guiGraphics, mouseX, mouseY);
        if (importDialogOpen) {
            renderImportDialog(guiGraphics, mouseX, mouseY);
        }
    }

    private void renderDesignTab(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        renderLayerPanel(guiGraphics, mouseX, mouseY);
        renderPatternPanel(guiGraphics, mouseX, mouseY);
        renderColorPanel(guiGraphics);
        renderPreview(guiGraphics);
        renderBannerDropdown(guiGraphics, mouseX, mouseY);
    }

    /**
     * Materials tab: two labelled rows with an Add button each and a 196x106 panel at (132, 130);
     * backplates are then drawn behind every active slot.
     */
    private void renderMaterialsTab(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        drawHeader(guiGraphics, Component.literal("Dyes"), this.leftPos + MATERIAL_ADD_X, this.topPos + MATERIAL_DYE_LABEL_Y);
        drawModernPanel(guiGraphics, this.leftPos + OUTER_MARGIN, this.topPos + MATERIAL_DYE_ROW_Y, this.imageWidth - OUTER_MARGIN * 2, 28, PANEL_BG);
        drawHeader(guiGraphics, Component.literal("Banners"), this.leftPos + MATERIAL_ADD_X, this.topPos + MATERIAL_BANNER_LABEL_Y);
        drawModernPanel(guiGraphics, this.leftPos + OUTER_MARGIN, this.topPos + MATERIAL_BANNER_ROW_Y, this.imageWidth - OUTER_MARGIN * 2, 28, PANEL_BG);
        drawModernPanel(guiGraphics, this.leftPos + 132, this.topPos + 130, 196, 106, PANEL_BG);
        drawMaterialAddButton(guiGraphics, this.leftPos + MATERIAL_ADD_X, this.topPos + MATERIAL_DYE_Y, Component.literal("Add"), mouseX, mouseY);
        drawMaterialAddButton(guiGraphics, this.leftPos + MATERIAL_ADD_X, this.topPos + MATERIAL_BANNER_Y, Component.literal("Add"), mouseX, mouseY);
        drawSlotBackplates(guiGraphics);
    }

    /**
     * Slot positions are relative to the container origin, so leftPos/topPos are added; the 18x18
     * dark plate and 16x16 light inset sit one pixel outside the 16-pixel slot area. Inactive
     * slots are skipped so hidden slots leave no plate.
     */
    private void drawSlotBackplates(GuiGraphics guiGraphics) {
        for (Slot slot : this.menu.slots) {
            if (!slot.isActive()) {
                continue;
            }
            int x = this.leftPos + slot.x - 1;
            int y = this.topPos + slot.y - 1;
            drawRoundedRect(guiGraphics, x, y, 18, 18, 3, 0xff5b3a24);
            drawRoundedRect(guiGraphics, x + 1, y + 1, 16, 16, 2, 0xffc7ab78);
        }
    }

    /**
     * The header counts layers already on the chosen banner plus the queued layers, against the
     * menu's limit. Rows are drawn from the highest index at the top down to index 0, clipped to
     * the list area.
     */
    private void renderLayerPanel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = this.leftPos + LAYERS_PANEL_X;
        int y = this.topPos + LAYERS_PANEL_Y;
        drawModernPanel(guiGraphics, x, y, LAYERS_PANEL_W, LAYERS_PANEL_H, PANEL_BG);
        drawHeader(
                guiGraphics,
                Component.translatable("gui.ez_loom.layers", this.existingLayerCount() + this.menu.selectedLayers().size(), this.menu.maxLayers()),
                x + 12,
                y + 12
        );

        List<EzLoomLayer> layers = this.menu.selectedLayers();
        int listX = this.leftPos + LAYERS_LIST_X;
        int listY = this.topPos + LAYERS_LIST_Y;
        enableScaledScissor(guiGraphics, listX, listY, listX + LAYERS_LIST_W, listY + LAYERS_LIST_H);

        if (layers.isEmpty()) {
            guiGraphics.drawString(this.font, Component.translatable("gui.ez_loom.no_layers"), listX + 4, listY + 8, MUTED_TEXT, false);
        } else {
            // Splits the pixel scroll into whole rows and a sub-row offset. Example: layerScroll
            // 45 gives firstRow 1 and offsetY -15, so the first drawn row is half hidden above the
            // clipped list.
            int firstRow = (int) (this.layerScroll / LAYER_ROW_H);
            int offsetY = -Mth.floor(this.layerScroll % LAYER_ROW_H);
            // One extra row is drawn so a partly scrolled bottom row still appears; with six
            // visible rows this draws seven, and indices outside the list are skipped.
            int rows = visibleLayerRows() + 1;
            for (int row = 0; row < rows; row++) {
                // Reverses the order: with 5 layers and firstRow 1, row 0 shows index 3 and row 3
                // shows index 0, after which the index goes negative and is skipped.
                int layerIndex = layers.size() - 1 - (firstRow + row);
                if (layerIndex < 0 || layerIndex >= layers.size()) {
                    continue;
                }

                EzLoomLayer layer = layers.get(layerIndex);
                int rowY = listY + offsetY + row * LAYER_ROW_H;
                boolean selected = this.selectedLayerIndices.contains(layerIndex);
                // The hover band is 4 pixels shorter than the row pitch, matching the 26-pixel
                // card drawn below; the gap between cards does not highlight.
                boolean hovered = mouseX >= listX && mouseX < listX + LAYERS_LIST_W && mouseY >= rowY && mouseY < rowY + LAYER_ROW_H - 4;
                int fill = selected ? 0xffd2b16f : (hovered ? 0xffecdcbf : 0xfff1e4c9);
                drawRoundedRect(guiGraphics, listX, rowY, LAYERS_LIST_W, LAYER_ROW_H - 4, 6, fill);
                drawOutline(guiGraphics, listX, rowY, LAYERS_LIST_W, LAYER_ROW_H - 4, selected ? ACCENT_DARK : PANEL_SOFT_BORDER);
                if (selected) {
                    drawRoundedRect(guiGraphics, listX + 4, rowY + 6, 3, LAYER_ROW_H - 12, 2, ACCENT);
                }

                // ORing in 0xFF000000 forces the alpha byte to opaque so the dye shows as a solid
                // swatch.
                guiGraphics.fill(listX + 8, rowY + 8, listX + 18, rowY + 18, 0xFF000000 | layer.color().getTextureDiffuseColor());
                // Names are cut to the row width minus 34 pixels for the swatch and padding, so
                // they stay inside the card.
                String name = this.font.plainSubstrByWidth(patternName(layer.patternId()).getString(), LAYERS_LIST_W - 34);
                guiGraphics.drawString(this.font, Component.literal(name), listX + 24, rowY + 8, TEXT_COLOR, false);
            }
        }
        // Drawn before the scissor is disabled so the marker is clipped along with the rows.
        if (this.draggingLayerRows) {
            renderLayerDropMarker(guiGraphics, listX, listY);
        }
        guiGraphics.disableScissor();
        renderLayerScrollbar(guiGraphics);
    }

    /**
     * Draws the drop line for layerDragInsertIndex. Because the list runs top-down from the
     * highest index, the boundary for insert index i sits (size - i) rows below the top: with 5
     * layers, index 5 is the top edge and index 0 the bottom of the last row. Nothing is drawn
     * when that line is scrolled out of the list.
     */
    private void renderLayerDropMarker(GuiGraphics guiGraphics, int listX, int listY) {
        int size = this.menu.selectedLayers().size();
        if (this.layerDragInsertIndex < 0 || size == 0) {
            return;
        }
        int markerY = listY + Mth.floor((size - this.layerDragInsertIndex) * LAYER_ROW_H - this.layerScroll);
        if (markerY < listY || markerY > listY + LAYERS_LIST_H) {
            return;
        }
        guiGraphics.fill(listX + 2, markerY - 1, listX + LAYERS_LIST_W - 2, markerY + 2, WARM_ACCENT);
        guiGraphics.fill(listX + 2, markerY + 2, listX + LAYERS_LIST_W - 2, markerY + 3, ACCENT);
    }

    /**
     * Draws the visible slice of the pattern grid, each pattern as a black motif on a white
     * banner; patterns not unlocked get a translucent wash, and the selected or hovered cell gets
     * a highlight card behind it.
     */
    private void renderPatternPanel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = this.leftPos + PATTERNS_PANEL_X;
        int y = this.topPos + PATTERNS_PANEL_Y;
        drawModernPanel(guiGraphics, x, y, PATTERNS_PANEL_W, PATTERNS_PANEL_H, PANEL_BG);

        int gridX = this.leftPos + PATTERN_GRID_X;
        int gridY = this.topPos + PATTERN_GRID_Y;
        int gridW = PATTERN_COLUMNS * PATTERN_CELL_W;
        int gridH = PATTERN_ROWS * PATTERN_CELL_H;
        List<ResourceLocation> patterns = visiblePatterns();
        int firstRow = (int) (this.patternScroll / PATTERN_CELL_H);
        int offsetY = -Mth.floor(this.patternScroll % PATTERN_CELL_H);
        int start = firstRow * PATTERN_COLUMNS;
        // Five rows of seven (35 cells) cover the four visible rows plus one partly scrolled in at
        // the bottom.
        int maxVisible = (PATTERN_ROWS + 1) * PATTERN_COLUMNS;

        // Flat-item lighting for the banner renders, switched back to 3D item lighting once the
        // grid is done.
        Lighting.setupForFlatItems();
        enableScaledScissor(guiGraphics, gridX, gridY, gridX + gridW, gridY + gridH);
        for (int i = 0; i < maxVisible && start + i < patterns.size(); i++) {
            ResourceLocation id = patterns.get(start + i);
            int cellX = gridX + (i % PATTERN_COLUMNS) * PATTERN_CELL_W;
            int cellY = gridY + offsetY + (i / PATTERN_COLUMNS) * PATTERN_CELL_H;
            boolean unlocked = this.menu.unlockedPatterns().contains(id);
            boolean selected = id.equals(this.selectedPattern);
            boolean hovered = mouseX >= cellX && mouseX < cellX + PATTERN_CELL_W && mouseY >= cellY && mouseY < cellY + PATTERN_CELL_H;
            if (selected || hovered) {
                drawRoundedRect(guiGraphics, cellX + 4, cellY + 2, PATTERN_CELL_W - 7, PATTERN_CELL_H - 3, 4, selected ? 0xffe2c17b : 0xfff3e4bf);
                drawOutline(guiGraphics, cellX + 5, cellY + 3, PATTERN_CELL_W - 9, PATTERN_CELL_H - 5, selected ? ACCENT : WARM_ACCENT);
            }
            renderPattern(guiGraphics, id, cellX + 1, cellY + 2, 10.8F, DyeColor.WHITE, DyeColor.BLACK);
            if (!unlocked) {
                guiGraphics.fill(cellX + 4, cellY + 4, cellX + PATTERN_CELL_W - 3, cellY + PATTERN_CELL_H - 3, 0x66d8c79e);
            }
        }
        guiGraphics.disableScissor();
        Lighting.setupFor3DItems();
        renderPatternScrollbar(guiGraphics);
    }

    /**
     * The i-th material color lands at column i % 8 and row i / 8; the frame behind the swatch
     * equal to selectedColor uses the accent color.
     */
    private void renderColorPanel(GuiGraphics guiGraphics) {
        int x = this.leftPos + COLORS_PANEL_X;
        int y = this.topPos + COLORS_PANEL_Y;
        drawModernPanel(guiGraphics, x, y, COLORS_PANEL_W, COLORS_PANEL_H, PANEL_BG_ALT);

        DyeColor[] colors = EzLoomBlockEntity.MATERIAL_COLORS;
        int gridX = this.leftPos + COLOR_GRID_X;
        int gridY = this.topPos + COLOR_GRID_Y;
        for (int i = 0; i < colors.length; i++) {
            int swatchX = gridX + (i % 8) * COLOR_CELL;
            int swatchY = gridY + (i / 8) * COLOR_CELL;
            boolean selected = colors[i] == this.selectedColor;
            drawRoundedRect(guiGraphics, swatchX - 2, swatchY - 2, COLOR_CELL, COLOR_CELL, 5, selected ? ACCENT : 0xff7b5535);
            drawRoundedRect(guiGraphics, swatchX, swatchY, COLOR_SWATCH, COLOR_SWATCH, 4, 0xFF000000 | colors[i].getTextureDiffuseColor());
        }
    }

    /**
     * Renders the banner a craft would target, with the queued layers appended, near the bottom of
     * the preview panel. Nothing is drawn when previewBanner yields an empty stack or an item that
     * is not a BannerItem.
     */
    private void renderPreview(GuiGraphics guiGraphics) {
        ItemStack preview = previewBanner();
        if (preview.isEmpty() || !(preview.getItem() instanceof BannerItem bannerItem)) {
            return;
        }

        BannerPatternLayers layers = preview.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY);
        Lighting.setupForFlatItems();
        guiGraphics.pose().pushPose();
        // 53 is half the 106-pixel panel width and 42 half of the 84-pixel scale, so after the
        // later 0.5 shift the banner is centered horizontally; y sits 24 pixels above the panel
        // bottom.
        guiGraphics.pose().translate(
                this.leftPos + PREVIEW_PANEL_X + 53 - 42,
                this.topPos + PREVIEW_PANEL_Y + PREVIEW_PANEL_H - 24,
                0
        );
        // One model unit becomes 84 layout pixels; this uses the GUI pose, so uiScale is already
        // applied, unlike renderPattern which builds its own PoseStack.
        guiGraphics.pose().scale(84, 84, 1);
        guiGraphics.pose().translate(0.5F, -0.5F, 0.5F);
        guiGraphics.pose().scale(0.6666667F, 0.6666667F, -0.6666667F);
        // The flag part is shared with renderPattern, so its rotation and offset are set before
        // every draw rather than once.
        this.flag.xRot = 0.0F;
        this.flag.y = -32.0F;
        BannerRenderer.renderPatterns(
                guiGraphics.pose(),
                guiGraphics.bufferSource(),
                LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                this.flag,
                ModelBakery.BANNER_BASE,
                true,
                bannerItem.getColor(),
                layers
        );
        guiGraphics.pose().popPose();
        // Flushes the buffered banner geometry while flat lighting is still active, before
        // lighting is switched back.
        guiGraphics.flush();
        Lighting.setupFor3DItems();
    }

    /**
     * Dropdown for the banner color used by the preview, crafting and layer limits. It draws at z
     * 500 with depth testing off so it is painted over the preview banner; the open list has one
     * 12-pixel row per material color.
     */
    private void renderBannerDropdown(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = this.leftPos + PREVIEW_DROPDOWN_X;
        int y = this.topPos + PREVIEW_DROPDOWN_Y;
        RenderSystem.disableDepthTest();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, 0, 500);
        boolean hovered = mouseX >= x && mouseX < x + PREVIEW_DROPDOWN_W && mouseY >= y && mouseY < y + PREVIEW_DROPDOWN_H;
        drawRoundedRect(guiGraphics, x, y, PREVIEW_DROPDOWN_W, PREVIEW_DROPDOWN_H, 4, hovered || this.bannerDropdownOpen ? 0xffd2b16f : 0xffc79b5c);
        drawOutline(guiGraphics, x, y, PREVIEW_DROPDOWN_W, PREVIEW_DROPDOWN_H, PANEL_BORDER);
        drawRoundedRect(guiGraphics, x + 5, y + 5, 8, 8, 2, 0xFF000000 | this.selectedBannerColor.getTextureDiffuseColor());
        // humanizePatternName is reused for dye names, turning for example "light_blue" into
        // "Light Blue".
        guiGraphics.drawString(this.font, Component.literal(humanizePatternName(this.selectedBannerColor.getName())), x + 17, y + 5, TEXT_COLOR, false);
        guiGraphics.drawString(this.font, Component.literal("v"), x + PREVIEW_DROPDOWN_W - 10, y + 5, TEXT_COLOR, false);

        if (this.bannerDropdownOpen) {
            int listY = y + PREVIEW_DROPDOWN_H + 2;
            drawRoundedRect(guiGraphics, x, listY, PREVIEW_DROPDOWN_W, EzLoomBlockEntity.MATERIAL_COLORS.length * 12 + 4, 4, PANEL_BG);
            drawOutline(guiGraphics, x, listY, PREVIEW_DROPDOWN_W, EzLoomBlockEntity.MATERIAL_COLORS.length * 12 + 4, PANEL_BORDER);
            for (int i = 0; i < EzLoomBlockEntity.MATERIAL_COLORS.length; i++) {
                DyeColor color = EzLoomBlockEntity.MATERIAL_COLORS[i];
                // Row i starts 2 pixels into the list plus 12 per row, the formula
                // clickBannerDropdown inverts.
                int rowY = listY + 2 + i * 12;
                boolean rowHovered = mouseX >= x && mouseX < x + PREVIEW_DROPDOWN_W && mouseY >= rowY && mouseY < rowY + 12;
                if (color == this.selectedBannerColor || rowHovered) {
                    guiGraphics.fill(x + 2, rowY, x + PREVIEW_DROPDOWN_W - 2, rowY + 11, rowHovered ? 0x66d9a34d : 0x55a33b2e);
                }
                drawRoundedRect(guiGraphics, x + 5, rowY + 2, 8, 8, 2, 0xFF000000 | color.getTextureDiffuseColor());
                guiGraphics.drawString(this.font, Component.literal(humanizePatternName(color.getName())), x + 17, rowY + 2, TEXT_COLOR, false);
            }
        }
        guiGraphics.pose().popPose();
        RenderSystem.enableDepthTest();
    }

    /**
     * Draws an Add button at absolute layout coordinates; its hover box matches the MATERIAL_ADD_W
     * by BUTTON_H box tested in clickMaterialAddButton.
     */
    private void drawMaterialAddButton(GuiGraphics guiGraphics, int x, int y, Component label, int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + MATERIAL_ADD_W && mouseY >= y && mouseY < y + BUTTON_H;
        drawRoundedRect(guiGraphics, x, y, MATERIAL_ADD_W, BUTTON_H, 4, 0xff4e3321);
        drawRoundedRect(guiGraphics, x + 1, y + 1, MATERIAL_ADD_W - 2, BUTTON_H - 2, 3, hovered ? 0xffb54a39 : ACCENT_DARK);
        guiGraphics.drawString(this.font, label, x + (MATERIAL_ADD_W - this.font.width(label)) / 2, y + 6, 0xfffff2d2, false);
    }

    /**
     * Draws a single-pattern banner in a grid cell. The id is looked up in the client level's
     * banner pattern registry and the cell stays blank if it is not registered. Because it uses a
     * new PoseStack instead of the scaled GUI pose, each offset and scale is multiplied by uiScale
     * by hand.
     */
    private void renderPattern(GuiGraphics guiGraphics, ResourceLocation id, int x, int y, float scale, DyeColor baseColor, DyeColor patternColor) {
        Holder<BannerPattern> holder = this.minecraft.level.registryAccess()
                .registryOrThrow(Registries.BANNER_PATTERN)
                .getHolder(ResourceKey.create(Registries.BANNER_PATTERN, id))
                .orElse(null);
        if (holder == null) {
            return;
        }

        PoseStack pose = new PoseStack();
        pose.pushPose();
        // Moves to the cell position, 29 pixels down toward the cell bottom, in screen pixels,
        // hence the uiScale factor.
        pose.translate((x + 0.5F) * uiScale, (y + 29) * uiScale, 0.0F);
        // The negative y scale flips the vertical axis of the model.
        pose.scale(scale * uiScale, -scale * uiScale, 1.0F);
        pose.translate(0.5F, 0.5F, 0.0F);
        pose.translate(0.5F, 0.5F, 0.5F);
        pose.scale(0.6666667F, -0.6666667F, -0.6666667F);
        this.flag.xRot = 0.0F;
        this.flag.y = -32.0F;
        // One layer in patternColor over a base in baseColor; the grid passes white for the base
        // and black for the pattern.
        BannerPatternLayers layers = new BannerPatternLayers.Builder()
                .add(holder, patternColor)
                .build();
        BannerRenderer.renderPatterns(pose, guiGraphics.bufferSource(), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, this.flag, ModelBakery.BANNER_BASE, true, baseColor, layers);
        pose.popPose();
        // Draws right away so each cell's banner is emitted while the grid's scissor and lighting
        // are active.
        guiGraphics.flush();
    }

    /**
     * Builds the stack shown in the preview. A banner of the chosen color sitting in its material
     * slot is copied as a single item, so any patterns it already carries stay underneath;
     * otherwise a new plain banner of that color is used. The design layers are appended through
     * EzLoomPatterns when a client level exists.
     */
    private ItemStack previewBanner() {
        // Banner slots run one per color from BANNER_SLOT_START, indexed by
        // EzLoomBlockEntity.colorIndex.
        ItemStack insertedBanner = this.menu.getSlot(EzLoomBlockEntity.BANNER_SLOT_START + EzLoomBlockEntity.colorIndex(this.selectedBannerColor)).getItem();
        ItemStack preview = insertedBanner.isEmpty() ? new ItemStack(bannerItemFor(this.selectedBannerColor)) : insertedBanner.copyWithCount(1);
        if (this.minecraft.level != null) {
            preview.set(DataComponents.BANNER_PATTERNS, EzLoomPatterns.appendLayers(this.minecraft.level.registryAccess(), preview, previewLayers()));
        }
        return preview;
    }

    /**
     * Maps each of the sixteen dye colors to its banner item; as a switch expression over the enum
     * it must cover every constant, so no default branch is needed.
     */
    private Item bannerItemFor(DyeColor color) {
        return switch (color) {
            case WHITE -> Items.WHITE_BANNER;
            case ORANGE -> Items.ORANGE_BANNER;
            case MAGENTA -> Items.MAGENTA_BANNER;
            case LIGHT_BLUE -> Items.LIGHT_BLUE_BANNER;
            case YELLOW -> Items.YELLOW_BANNER;
            case LIME -> Items.LIME_BANNER;
            case PINK -> Items.PINK_BANNER;
            case GRAY -> Items.GRAY_BANNER;
            case LIGHT_GRAY -> Items.LIGHT_GRAY_BANNER;
            case CYAN -> Items.CYAN_BANNER;
            case PURPLE -> Items.PURPLE_BANNER;
            case BLUE -> Items.BLUE_BANNER;
            case BROWN -> Items.BROWN_BANNER;
            case GREEN -> Items.GREEN_BANNER;
            case RED -> Items.RED_BANNER;
            case BLACK -> Items.BLACK_BANNER;
        };
    }

    /**
     * Copy of the menu layers with the focused layer replaced by the current picker values, so the
     * preview reflects a pick for that layer. Without a focused layer or a selected pattern the
     * copy is returned unchanged.
     */
    private List<EzLoomLayer> previewLayers() {
        ArrayList<EzLoomLayer> layers = new ArrayList<>(this.menu.selectedLayers());
        if (this.selectedLayerIndex >= 0 && this.selectedLayerIndex < layers.size() && this.selectedPattern != null) {
            layers.set(this.selectedLayerIndex, new EzLoomLayer(this.selectedPattern, this.selectedColor));
        }
        return layers;
    }

    /**
     * The track sits 9 pixels in from the panel's right edge and spans the list height; content
     * height is the row count times 30, never less than the track.
     */
    private void renderLayerScrollbar(GuiGraphics guiGraphics) {
        float maxScroll = maxLayerScroll();
        int trackX = this.leftPos + LAYERS_PANEL_X + LAYERS_PANEL_W - 9;
        int trackY = this.topPos + LAYERS_LIST_Y;
        int trackH = LAYERS_LIST_H;
        drawScrollbar(guiGraphics, trackX, trackY, trackH, this.layerScroll, maxScroll, Math.max(trackH, this.menu.selectedLayers().size() * LAYER_ROW_H), this.draggingLayerScroll);
    }

    private void renderPatternScrollbar(GuiGraphics guiGraphics) {
        int rows = Mth.positiveCeilDiv(visiblePatterns().size(), PATTERN_COLUMNS);
        float maxScroll = maxPatternScroll();
        int trackX = this.leftPos + PATTERNS_PANEL_X + PATTERNS_PANEL_W - 11;
        int trackY = this.topPos + PATTERN_GRID_Y;
        int trackH = PATTERN_ROWS * PATTERN_CELL_H;
        drawScrollbar(guiGraphics, trackX, trackY, trackH, this.patternScroll, maxScroll, Math.max(trackH, rows * PATTERN_CELL_H), this.draggingPatternScroll);
    }

    /**
     * Thumb height is proportional to the visible fraction with a 22-pixel minimum, and its
     * position maps scroll linearly onto the remaining travel. Example: a 136 track over 204
     * content gives a thumb of 136 * 136 / 204 = 90, travel 46, and scroll 34 of 68 puts it 23
     * pixels down. When nothing scrolls the thumb fills the track.
     */
    private void drawScrollbar(GuiGraphics guiGraphics, int x, int y, int height, float scroll, float maxScroll, int contentHeight, boolean dragging) {
        drawRoundedRect(guiGraphics, x, y, 4, height, 2, 0xff9a7347);
        int thumbH = maxScroll <= 0.0F ? height : Math.max(22, height * height / Math.max(height, contentHeight));
        int travel = Math.max(1, height - thumbH);
        int thumbY = maxScroll <= 0.0F ? y : y + Mth.floor(scroll * travel / maxScroll);
        drawRoundedRect(guiGraphics, x - 1, thumbY, 6, thumbH, 3, dragging ? WARM_ACCENT : 0xffc89a58);
    }

    /**
     * The Design and Materials tab buttons are always drawn; the Design tab adds import, add
     * layer, craft and clear/remove, and Materials shows one wide unlock button in the primary
     * slot. The enabled flags mirror the checks in clickActionButton.
     */
    private void renderButtonBar(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        drawModernPanel(guiGraphics, this.leftPos + OUTER_MARGIN, this.topPos + BUTTON_BAR_Y, this.imageWidth - OUTER_MARGIN * 2, BUTTON_BAR_H, 0xffd8bd85);
        // The message sits 12 pixels above the bar and disappears when craftMessageTicks reaches
        // zero.
        if (this.craftMessage != null && this.craftMessageTicks > 0) {
            guiGraphics.drawString(this.font, this.craftMessage, this.leftPos + OUTER_MARGIN + 8, this.topPos + BUTTON_BAR_Y - 12, 0xffffffff, false);
        }
        drawActionButton(guiGraphics, mouseX, mouseY, BUTTON_DESIGN_X, BUTTON_Y, 68, BUTTON_H, Component.translatable("gui.ez_loom.tab.design"), true, this.activeTab == Tab.DESIGN);
        drawActionButton(guiGraphics, mouseX, mouseY, BUTTON_MATERIALS_X, BUTTON_Y, 86, BUTTON_H, Component.translatable("gui.ez_loom.tab.materials"), true, this.activeTab == Tab.MATERIALS);
        if (this.activeTab == Tab.DESIGN) {
            drawActionButton(guiGraphics, mouseX, mouseY, BUTTON_IMPORT_X, BUTTON_Y, 58, BUTTON_H, Component.translatable("gui.ez_loom.import"), true, false);
            drawActionButton(guiGraphics, mouseX, mouseY, BUTTON_PRIMARY_X, BUTTON_Y, 88, BUTTON_H, Component.translatable("gui.ez_loom.add_layer"), canAddLayer(), true);
            drawActionButton(guiGraphics, mouseX, mouseY, BUTTON_CRAFT_X, BUTTON_Y, 54, BUTTON_H, Component.translatable("gui.ez_loom.craft"), canCraft(), false);
            // The label switches to remove while any layer is selected, matching the branch in
            // clickActionButton.
            drawActionButton(guiGraphics, mouseX, mouseY, BUTTON_CLEAR_X, BUTTON_Y, 54, BUTTON_H, Component.translatable(hasLayerSelection() ? "gui.ez_loom.remove_layer" : "gui.ez_loom.clear"), canClearOrRemove(), false);
        } else {
            drawActionButton(guiGraphics, mouseX, mouseY, BUTTON_PRIMARY_X, BUTTON_Y, 138, BUTTON_H, Component.translatable("gui.ez_loom.unlock_patterns"), this.menu.hasUnlockablePatternInPlayerInventory(), true);
        }
    }

    /**
     * Modal import/save dialog drawn at z 600 with depth testing off, above the dropdown at 500,
     * over a translucent black fill across the layout. Its offsets are repeated in
     * clickImportDialog and must be kept in step.
     */
    private void renderImportDialog(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        RenderSystem.disableDepthTest();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, 0, 600);
        guiGraphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0x99000000);

        int x = this.leftPos + 82;
        int y = this.topPos + 34;
        int w = 316;
        int h = 210;
        drawModernPanel(guiGraphics, x, y, w, h, PANEL_BG);
        drawHeader(guiGraphics, Component.translatable("gui.ez_loom.import"), x + 14, y + 12);
        guiGraphics.drawString(this.font, Component.literal("x"), x + w - 18, y + 12, TEXT_COLOR, false);

        int inputX = x + 14;
        int inputY = y + 42;
        guiGraphics.drawString(this.font, Component.translatable("gui.ez_loom.save_name"), inputX, inputY - 12, TEXT_COLOR, false);
        drawRoundedRect(guiGraphics, inputX, inputY, 190, 20, 4, 0xff5b3a24);
        drawRoundedRect(guiGraphics, inputX + 1, inputY + 1, 188, 18, 3, 0xfff1e4c9);
        // The text box shows as much of the name as fits in 170 pixels plus a trailing underscore
        // as a caret; longer names show only their leading part.
        String visibleName = this.font.plainSubstrByWidth(this.importName, 170);
        guiGraphics.drawString(this.font, Component.literal(visibleName + "_"), inputX + 6, inputY + 6, TEXT_COLOR, false);
        drawModalButton(guiGraphics, mouseX, mouseY, inputX + 204, inputY, 72, BUTTON_H, Component.translatable("gui.ez_loom.save"), this.canSaveBanner(), true);

        int listX = x + 14;
        int listY = y + 82;
        int listW = w - 28;
        int listH = 118;
        drawRoundedRect(guiGraphics, listX, listY, listW, listH, 5, 0xff5b3a24);
        drawRoundedRect(guiGraphics, listX + 1, listY + 1, listW - 2, listH - 2, 4, 0xffecdcbf);
        enableScaledScissor(guiGraphics, listX + 2, listY + 2, listX + listW - 12, listY + listH - 2);
        if (this.savedBanners.isEmpty()) {
            guiGraphics.drawString(this.font, Component.translatable("gui.ez_loom.no_saved_banners"), listX + 8, listY + 10, MUTED_TEXT, false);
        } else {
            int rowH = 24;
            // Same row splitting as the layer list with 24-pixel rows; listH / rowH + 2 = 6 rows
            // cover the 118-pixel list with partial rows at both ends.
            int first = (int) (this.importScroll / rowH);
            int offsetY = -Mth.floor(this.importScroll % rowH);
            int rows = listH / rowH + 2;
            for (int row = 0; row < rows && first + row < this.savedBanners.size(); row++) {
                int index = first + row;
                SavedBanner saved = this.savedBanners.get(index);
                int rowY = listY + 4 + offsetY + row * rowH;
                boolean hovered = mouseX >= listX + 4 && mouseX < listX + listW - 14 && mouseY >= rowY && mouseY < rowY + rowH - 3;
                drawRoundedRect(guiGraphics, listX + 4, rowY, listW - 18, rowH - 3, 4, hovered ? 0xffd2b16f : 0xfff1e4c9);
                drawOutline(guiGraphics, listX + 4, rowY, listW - 18, rowH - 3, PANEL_SOFT_BORDER);
                String name = this.font.plainSubstrByWidth(saved.name(), listW - 82);
                guiGraphics.drawString(this.font, Component.literal(name), listX + 10, rowY + 6, TEXT_COLOR, false);
                guiGraphics.drawString(this.font, Component.literal(saved.layers().size() + " layers"), listX + listW - 76, rowY + 6, MUTED_TEXT, false);
            }
        }
        guiGraphics.disableScissor();
        renderImportScrollbar(guiGraphics, listX + listW - 9, listY + 4, listH - 8);
        guiGraphics.pose().popPose();
        RenderSystem.enableDepthTest();
    }

    /**
     * Content height uses the 24-pixel row height; the scroll limit comes from maxImportScroll.
     */
    private void renderImportScrollbar(GuiGraphics guiGraphics, int x, int y, int height) {
        float max = maxImportScroll();
        int rowH = 24;
        drawScrollbar(guiGraphics, x, y, height, this.importScroll, max, Math.max(height, this.savedBanners.size() * rowH), false);
    }

    /**
     * Turns offsets relative to leftPos/topPos into absolute layout coordinates; drawModalButton
     * passes coordinates that are already absolute.
     */
    private void drawActionButton(GuiGraphics guiGraphics, int mouseX, int mouseY, int x, int y, int width, int height, Component label, boolean enabled, boolean primary) {
        int ax = this.leftPos + x;
        int ay = this.topPos + y;
        drawButtonAt(guiGraphics, mouseX, mouseY, ax, ay, width, height, label, enabled, primary);
    }

    private void drawModalButton(GuiGraphics guiGraphics, int mouseX, int mouseY, int x, int y, int width, int height, Component label, boolean enabled, boolean primary) {
        drawButtonAt(guiGraphics, mouseX, mouseY, x, y, width, height, label, enabled, primary);
    }

    /**
     * Disabled buttons never show hover. Primary buttons use the dark red fill and others tan;
     * text is cream when enabled and grey when not. Hovering also draws a one-pixel warm underline
     * 4 pixels above the bottom.
     */
    private void drawButtonAt(GuiGraphics guiGraphics, int mouseX, int mouseY, int ax, int ay, int width, int height, Component label, boolean enabled, boolean primary) {
        boolean hovered = enabled && mouseX >= ax && mouseX < ax + width && mouseY >= ay && mouseY < ay + height;
        int fill = !enabled ? 0xffc4ad82 : (primary ? (hovered ? 0xffb54a39 : ACCENT_DARK) : (hovered ? 0xffe1c88f : 0xffc79b5c));
        int text = enabled ? 0xfffff2d2 : DISABLED;
        drawRoundedRect(guiGraphics, ax, ay, width, height, 4, 0xff4e3321);
        drawRoundedRect(guiGraphics, ax + 1, ay + 1, width - 2, height - 2, 3, fill);
        if (hovered) {
            guiGraphics.fill(ax + 6, ay + height - 4, ax + width - 6, ay + height - 3, WARM_ACCENT);
        }
        guiGraphics.drawString(this.font, label, ax + (width - this.font.width(label)) / 2, ay + 6, text, false);
    }

    /**
     * Layers on the existing banner plus queued layers must stay below maxLayers. Example with a
     * limit of 6, 2 existing and 3 queued: 5 < 6, so one more can be added.
     */
    private boolean canAddLayer() {
        return this.selectedPattern != null && this.menu.selectedLayers().size() + this.existingLayerCount() < this.menu.maxLayers();
    }

    /**
     * Crafting is allowed exactly when craftBlockReason has nothing to report.
     */
    private boolean canCraft() {
        return craftBlockReason() == null;
    }

    private boolean canClearOrRemove() {
        return !this.menu.selectedLayers().isEmpty();
    }

    private boolean hasLayerSelection() {
        return !this.selectedLayerIndices.isEmpty();
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Labels are drawn in renderBg.
    }

    /**
     * Handlers run in priority order and the first that consumes the click wins: the open import
     * dialog takes every click, then the bottom buttons, the banner dropdown, the Materials Add
     * buttons, the scrollbars, and finally the pattern grid, color grid and layer list.
     * Coordinates are converted into layout space first.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        mouseX = scaledMouse(mouseX);
        mouseY = scaledMouse(mouseY);
        if (this.importDialogOpen) {
            return clickImportDialog(mouseX, mouseY);
        }
        if (clickActionButton(mouseX, mouseY)) {
            return true;
        }
        // While the dropdown is open it consumes any click, closing itself, so that click never
        // reaches the grids below.
        if (this.activeTab == Tab.DESIGN && clickBannerDropdown(mouseX, mouseY)) {
            return true;
        }
        if (this.activeTab == Tab.MATERIALS && clickMaterialAddButton(mouseX, mouseY)) {
            return true;
        }
        if (this.activeTab == Tab.DESIGN && clickScrollBar(mouseX, mouseY)) {
            return true;
        }
        if (this.activeTab == Tab.DESIGN && (clickPattern(mouseX, mouseY) || clickColor(mouseX, mouseY) || clickLayerSelect(mouseX, mouseY))) {
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Handles a click on the bottom bar. Tab buttons always work; the rest depend on the tab.
     * Adding a layer and clearing both record history before changing the list. The craft box is
     * tested twice: when crafting is allowed it sends the request, otherwise the second test shows
     * why it is blocked.
     */
    private boolean clickActionButton(double mouseX, double mouseY) {
        if (isButtonHit(mouseX, mouseY, BUTTON_DESIGN_X, BUTTON_Y, 68, BUTTON_H)) {
            selectTab(Tab.DESIGN);
            return true;
        }
        if (isButtonHit(mouseX, mouseY, BUTTON_MATERIALS_X, BUTTON_Y, 86, BUTTON_H)) {
            selectTab(Tab.MATERIALS);
            return true;
        }
        if (this.activeTab == Tab.DESIGN) {
            if (isButtonHit(mouseX, mouseY, BUTTON_IMPORT_X, BUTTON_Y, 58, BUTTON_H)) {
                this.importDialogOpen = true;
                this.importScroll = Mth.clamp(this.importScroll, 0.0F, maxImportScroll());
                return true;
            }
            // The new layer goes on top, and the selection becomes just that layer so its pattern
            // and color drive the next picks.
            if (isButtonHit(mouseX, mouseY, BUTTON_PRIMARY_X, BUTTON_Y, 88, BUTTON_H) && canAddLayer() && this.selectedPattern != null) {
                pushHistory();
                List<EzLoomLayer> layers = new ArrayList<>(this.menu.selectedLayers());
                layers.add(new EzLoomLayer(this.selectedPattern, this.selectedColor));
                applyLayerSnapshot(layers);
                this.selectedLayerIndices.clear();
                selectLayer(layers.size() - 1);
                return true;
            }
            if (isButtonHit(mouseX, mouseY, BUTTON_CRAFT_X, BUTTON_Y, 54, BUTTON_H) && canCraft()) {
                EzLoomNetworking.requestCraft(this.menu.containerId, this.selectedBannerColor);
                return true;
            }
            if (isButtonHit(mouseX, mouseY, BUTTON_CRAFT_X, BUTTON_Y, 54, BUTTON_H)) {
                showCraftMessage(craftBlockReason());
                return true;
            }
            // With rows selected only those are removed; with none, the whole queued list is
            // replaced by an empty one.
            if (isButtonHit(mouseX, mouseY, BUTTON_CLEAR_X, BUTTON_Y, 54, BUTTON_H) && canClearOrRemove()) {
                if (hasLayerSelection()) {
                    removeSelectedLayers();
                } else {
                    pushHistory();
                    applyLayerSnapshot(List.of());
                }
                return true;
            }
        } else if (isButtonHit(mouseX, mouseY, BUTTON_PRIMARY_X, BUTTON_Y, 138, BUTTON_H) && this.menu.hasUnlockablePatternInPlayerInventory()) {
            // The unlock request is sent only when the menu reports an unlockable pattern in the
            // player's inventory.
            EzLoomNetworking.requestUnlockPatterns(this.menu.containerId);
            return true;
        }
        return false;
    }

    /**
     * Every click is consumed while the dialog is open, even outside it. The close area, the Save
     * button and the list use the same offsets as renderImportDialog; choosing a row imports that
     * design and closes the dialog.
     */
    private boolean clickImportDialog(double mouseX, double mouseY) {
        int x = this.leftPos + 82;
        int y = this.topPos + 34;
        int w = 316;
        if (mouseX >= x + w - 22 && mouseX < x + w - 8 && mouseY >= y + 8 && mouseY < y + 24) {
            this.importDialogOpen = false;
            return true;
        }

        int inputX = x + 14;
        int inputY = y + 42;
        if (isAbsoluteButtonHit(mouseX, mouseY, inputX + 204, inputY, 72, BUTTON_H)) {
            saveCurrentBanner();
            return true;
        }

        int listX = x + 14;
        int listY = y + 82;
        int listW = w - 28;
        int listH = 118;
        if (mouseX >= listX + 4 && mouseX < listX + listW - 14 && mouseY >= listY + 2 && mouseY < listY + listH - 2) {
            int rowH = 24;
            // Inverts the row layout, where rows start 4 pixels into the list. Example:
            // importScroll 10 and a click 30 pixels below listY gives floor((30 - 4 + 10) / 24) =
            // 1, the second saved banner.
            int row = Mth.floor((mouseY - listY - 4.0 + this.importScroll) / rowH);
            if (row >= 0 && row < this.savedBanners.size()) {
                importSavedBanner(this.savedBanners.get(row));
                this.importDialogOpen = false;
            }
            return true;
        }
        return true;
    }

    /**
     * Same test as isButtonHit, for coordinates already offset by leftPos/topPos.
     */
    private boolean isAbsoluteButtonHit(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Sends an add-materials request for the dye row or the banner row, depending on which Add
     * button was hit.
     */
    private boolean clickMaterialAddButton(double mouseX, double mouseY) {
        if (isInside(mouseX, mouseY, MATERIAL_ADD_X, MATERIAL_DYE_Y, MATERIAL_ADD_W, BUTTON_H)) {
            EzLoomNetworking.requestAddMaterials(this.menu.containerId, EzLoomNetworking.MaterialKind.DYES);
            return true;
        }
        if (isInside(mouseX, mouseY, MATERIAL_ADD_X, MATERIAL_BANNER_Y, MATERIAL_ADD_W, BUTTON_H)) {
            EzLoomNetworking.requestAddMaterials(this.menu.containerId, EzLoomNetworking.MaterialKind.BANNERS);
            return true;
        }
        return false;
    }

    /**
     * A click on the header toggles the list. With the list open, a click on a row picks that
     * color and closes it, and any other click only closes it; both count as handled. A color
     * change is recorded in history because DesignState includes the banner color.
     */
    private boolean clickBannerDropdown(double mouseX, double mouseY) {
        int x = this.leftPos + PREVIEW_DROPDOWN_X;
        int y = this.topPos + PREVIEW_DROPDOWN_Y;
        if (mouseX >= x && mouseX < x + PREVIEW_DROPDOWN_W && mouseY >= y && mouseY < y + PREVIEW_DROPDOWN_H) {
            this.bannerDropdownOpen = !this.bannerDropdownOpen;
            return true;
        }
        if (!this.bannerDropdownOpen) {
            return false;
        }
        int listY = y + PREVIEW_DROPDOWN_H + 2;
        if (mouseX >= x && mouseX < x + PREVIEW_DROPDOWN_W && mouseY >= listY && mouseY < listY + EzLoomBlockEntity.MATERIAL_COLORS.length * 12 + 4) {
            // Row 0 begins 2 pixels below listY. Example: a click 27 pixels below listY gives
            // floor(25 / 12) = 2, the third material color. Clicks in the 2-pixel padding at
            // either end give an index outside the array and change nothing.
            int index = Mth.floor((mouseY - listY - 2.0) / 12.0);
            if (index >= 0 && index < EzLoomBlockEntity.MATERIAL_COLORS.length) {
                DyeColor color = EzLoomBlockEntity.MATERIAL_COLORS[index];
                if (color != this.selectedBannerColor) {
                    pushHistory();
                    this.selectedBannerColor = color;
                }
            }
            this.bannerDropdownOpen = false;
            return true;
        }
        this.bannerDropdownOpen = false;
        return true;
    }

    private boolean isButtonHit(double mouseX, double mouseY, int x, int y, int width, int height) {
        int ax = this.leftPos + x;
        int ay = this.topPos + y;
        return mouseX >= ax && mouseX < ax + width && mouseY >= ay && mouseY < ay + height;
    }

    /**
     * A press on a track jumps the scroll so the thumb centers on the cursor and starts a drag
     * that mouseDragged continues until release.
     */
    private boolean clickScrollBar(double mouseX, double mouseY) {
        if (isLayerScrollHit(mouseX, mouseY)) {
            this.draggingLayerScroll = true;
            updateLayerScrollFromMouse(mouseY);
            return true;
        }
        if (isPatternScrollHit(mouseX, mouseY)) {
            this.draggingPatternScroll = true;
            updatePatternScrollFromMouse(mouseY);
            return true;
        }
        return false;
    }

    /**
     * Maps the click to a cell with the same math as hoveredPattern and the grid renderer. The
     * pick updates the picker and, when layers are selected, rewrites all of them with that
     * pattern. Clicks on empty cells past the end of the list fall through.
     */
    private boolean clickPattern(double mouseX, double mouseY) {
        int localX = (int) mouseX - this.leftPos - PATTERN_GRID_X;
        int localY = (int) mouseY - this.topPos - PATTERN_GRID_Y;
        if (localX < 0 || localY < 0 || localX >= PATTERN_COLUMNS * PATTERN_CELL_W || localY >= PATTERN_ROWS * PATTERN_CELL_H) {
            return false;
        }

        int column = localX / PATTERN_CELL_W;
        // Scroll is added before dividing so partly scrolled rows map correctly. Example: localY
        // 10 with patternScroll 40 gives row floor(50 / 34) = 1.
        int row = Mth.floor((localY + this.patternScroll) / PATTERN_CELL_H);
        int index = row * PATTERN_COLUMNS + column;
        List<ResourceLocation> patterns = visiblePatterns();
        if (index < 0 || index >= patterns.size()) {
            return false;
        }
        this.selectedPattern = patterns.get(index);
        if (hasLayerSelection()) {
            applySelectedLayerEdit(this.selectedPattern, null);
        }
        return true;
    }

    /**
     * Only an 8x2 block of cells is hit-tested, so at most sixteen material colors can be picked;
     * indices beyond the array fall through.
     */
    private boolean clickColor(double mouseX, double mouseY) {
        int localX = (int) mouseX - this.leftPos - COLOR_GRID_X;
        int localY = (int) mouseY - this.topPos - COLOR_GRID_Y;
        if (localX < 0 || localY < 0 || localX >= 8 * COLOR_CELL || localY >= 2 * COLOR_CELL) {
            return false;
        }

        // Example: a click 25 pixels right and 22 down lands in row 1, column 1, index 9.
        int index = (localY / COLOR_CELL) * 8 + (localX / COLOR_CELL);
        DyeColor[] colors = EzLoomBlockEntity.MATERIAL_COLORS;
        if (index < 0 || index >= colors.length) {
            return false;
        }
        this.selectedColor = colors[index];
        if (hasLayerSelection()) {
            applySelectedLayerEdit(null, this.selectedColor);
        }
        return true;
    }

    /**
     * A plain click on an already selected row only moves the focus, keeping a multi-selection
     * intact so it can be dragged as a block; other clicks go through updateLayerSelection. Either
     * way a row drag is armed from the press position.
     */
    private boolean clickLayerSelect(double mouseX, double mouseY) {
        int layerIndex = layerIndexAt(mouseX, mouseY);
        if (layerIndex >= 0 && layerIndex < this.menu.selectedLayers().size()) {
            boolean alreadySelected = this.selectedLayerIndices.contains(layerIndex);
            if (!hasShiftDown() && !hasControlDown() && alreadySelected) {
                this.selectedLayerIndex = layerIndex;
                this.selectionAnchorIndex = layerIndex;
                syncSelectionPickers();
            } else {
                updateLayerSelection(layerIndex);
            }
            this.layerDragArmed = true;
            this.layerDragStartX = mouseX;
            this.layerDragStartY = mouseY;
            this.layerDragInsertIndex = layerIndex + 1;
            return true;
        }
        return false;
    }

    /**
     * Returns the layer index under the cursor, or -1 outside the list box. The row is counted
     * from the top including scroll and then flipped, since the top row shows the highest index;
     * below the last row the result goes negative and callers reject it.
     */
    private int layerIndexAt(double mouseX, double mouseY) {
        int listX = this.leftPos + LAYERS_LIST_X;
        int listY = this.topPos + LAYERS_LIST_Y;
        int localX = (int) mouseX - listX;
        int localY = (int) mouseY - listY;
        if (localX < 0 || localY < 0 || localX >= LAYERS_LIST_W || localY >= LAYERS_LIST_H) {
            return -1;
        }
        int row = Mth.floor((localY + this.layerScroll) / LAYER_ROW_H);
        return this.menu.selectedLayers().size() - 1 - row;
    }

    /**
     * Picks the row boundary nearest the cursor by adding half a row before dividing, clamped to
     * the content. Example: 5 layers and a cursor 40 pixels into the content give rowFromTop
     * floor(55 / 30) = 1 and insertion index 4, the gap between layers 4 and 3.
     */
    private int layerInsertionIndexAt(double mouseY) {
        int listY = this.topPos + LAYERS_LIST_Y;
        double contentY = Mth.clamp(mouseY - listY + this.layerScroll, 0.0, this.menu.selectedLayers().size() * (double) LAYER_ROW_H);
        int rowFromTop = Mth.floor((contentY + LAYER_ROW_H / 2.0) / LAYER_ROW_H);
        return Mth.clamp(this.menu.selectedLayers().size() - rowFromTop, 0, this.menu.selectedLayers().size());
    }

    /**
     * Shift selects the range between the anchor and the clicked row, replacing the selection
     * unless control is also held, and leaves the anchor in place. Control alone toggles one row
     * and moves the anchor; a plain click selects only that row. Example: anchor 2, shift-click 5
     * selects 2, 3, 4 and 5. Focus ends on the clicked row if it is still selected, else on the
     * earliest remaining, and the pickers are synced from it.
     */
    private void updateLayerSelection(int layerIndex) {
        if (hasShiftDown()) {
            int anchor = this.selectionAnchorIndex >= 0 ? this.selectionAnchorIndex : layerIndex;
            if (!hasControlDown()) {
                this.selectedLayerIndices.clear();
            }
            int start = Math.min(anchor, layerIndex);
            int end = Math.max(anchor, layerIndex);
            for (int index = start; index <= end; index++) {
                this.selectedLayerIndices.add(index);
            }
        } else if (hasControlDown()) {
            if (this.selectedLayerIndices.contains(layerIndex)) {
                this.selectedLayerIndices.remove(layerIndex);
            } else {
                this.selectedLayerIndices.add(layerIndex);
            }
            this.selectionAnchorIndex = layerIndex;
        } else {
            this.selectedLayerIndices.clear();
            this.selectedLayerIndices.add(layerIndex);
            this.selectionAnchorIndex = layerIndex;
        }

        this.selectedLayerIndex = this.selectedLayerIndices.contains(layerIndex)
                ? layerIndex
                : (this.selectedLayerIndices.isEmpty() ? -1 : this.selectedLayerIndices.iterator().next());
        syncSelectionPickers();
    }

    /**
     * Replaces the selection with one row, or clears it when the index is outside the list.
     */
    private void selectLayer(int layerIndex) {
        this.selectedLayerIndices.clear();
        if (layerIndex >= 0 && layerIndex < this.menu.selectedLayers().size()) {
            this.selectedLayerIndices.add(layerIndex);
            this.selectedLayerIndex = layerIndex;
            this.selectionAnchorIndex = layerIndex;
            syncSelectionPickers();
        } else {
            this.selectedLayerIndex = -1;
            this.selectionAnchorIndex = -1;
        }
    }

    /**
     * Copies the focused layer's pattern and color into the pickers so later pattern or color
     * clicks start from the layer's current values.
     */
    private void syncSelectionPickers() {
        if (this.selectedLayerIndex < 0 || this.selectedLayerIndex >= this.menu.selectedLayers().size()) {
            return;
        }
        EzLoomLayer layer = this.menu.selectedLayers().get(this.selectedLayerIndex);
        this.selectedPattern = layer.patternId();
        this.selectedColor = layer.color();
    }

    private void clearLayerSelection() {
        this.selectedLayerIndices.clear();
        this.selectedLayerIndex = -1;
        this.selectionAnchorIndex = -1;
    }

    /**
     * Applies a pattern and/or color to every selected layer; a null argument keeps that property.
     * History is pushed and the list sent only when at least one layer actually changes, so
     * picking a value a layer already has adds no undo step.
     */
    private void applySelectedLayerEdit(ResourceLocation patternId, DyeColor color) {
        List<EzLoomLayer> layers = new ArrayList<>(this.menu.selectedLayers());
        boolean changed = false;
        for (int index : this.selectedLayerIndices) {
            if (index < 0 || index >= layers.size()) {
                continue;
            }
            EzLoomLayer current = layers.get(index);
            EzLoomLayer next = new EzLoomLayer(patternId == null ? current.patternId() : patternId, color == null ? current.color() : color);
            if (!next.equals(current)) {
                layers.set(index, next);
                changed = true;
            }
        }
        if (!changed) {
            return;
        }
        pushHistory();
        applyLayerSnapshot(layers);
    }

    /**
     * The path every layer-list change takes: an immutable copy updates the menu locally so the
     * screen shows it at once, the same list is sent through EzLoomNetworking, and selection and
     * scroll are clamped to the new size.
     */
    private void applyLayerSnapshot(List<EzLoomLayer> layers) {
        List<EzLoomLayer> snapshot = List.copyOf(layers);
        this.menu.applyLocalLayers(snapshot);
        EzLoomNetworking.requestSetLayers(this.menu.containerId, snapshot);
        clampScrolls();
    }

    /**
     * Copies selected layers in ascending index order, bottom first, so pasting keeps their
     * relative stacking. Returning false leaves the key unconsumed when nothing was copied.
     */
    private boolean copySelectedLayers() {
        if (!hasLayerSelection()) {
            return false;
        }
        List<EzLoomLayer> layers = this.menu.selectedLayers();
        this.copiedLayers = sortedSelectedIndices().stream()
                .filter(index -> index >= 0 && index < layers.size())
                .map(layers::get)
                .toList();
        return !this.copiedLayers.isEmpty();
    }

    /**
     * Appends the clipboard on top of the list, cut to the room left under maxLayers; with room
     * for 2 and 3 copied layers only the first two (lowest) are pasted. The pasted rows become the
     * selection, focused on the lowest one.
     */
    private boolean pasteCopiedLayers() {
        if (this.copiedLayers.isEmpty()) {
            return false;
        }
        int room = this.menu.maxLayers() - existingLayerCount() - this.menu.selectedLayers().size();
        if (room <= 0) {
            return false;
        }
        List<EzLoomLayer> pasted = this.copiedLayers.subList(0, Math.min(room, this.copiedLayers.size()));
        if (pasted.isEmpty()) {
            return false;
        }
        pushHistory();
        List<EzLoomLayer> layers = new ArrayList<>(this.menu.selectedLayers());
        int firstNewIndex = layers.size();
        layers.addAll(pasted);
        applyLayerSnapshot(layers);
        this.selectedLayerIndices.clear();
        for (int index = firstNewIndex; index < layers.size(); index++) {
            this.selectedLayerIndices.add(index);
        }
        this.selectedLayerIndex = firstNewIndex;
        this.selectionAnchorIndex = firstNewIndex;
        syncSelectionPickers();
        return true;
    }

    /**
     * Moves every selected layer as one block to targetInsertionIndex, keeping their relative
     * order. The target is given in full-list terms, so it is reduced by the selected layers below
     * it before they are taken out. Example: layers A to E with B and D selected and target 5: two
     * selected lie below, so the adjusted target is 3; A, C, E gets B, D inserted at 3, giving A,
     * C, E, B, D with indices 3 and 4 selected. No history entry is added when the order is
     * unchanged.
     */
    private boolean applyLayerReorder(int targetInsertionIndex) {
        if (!hasLayerSelection()) {
            return false;
        }
        List<EzLoomLayer> layers = this.menu.selectedLayers();
        List<Integer> selected = sortedSelectedIndices();
        if (selected.isEmpty()) {
            return false;
        }
        int selectedBeforeTarget = 0;
        for (int index : selected) {
            if (index < targetInsertionIndex) {
                selectedBeforeTarget++;
            }
        }
        // The upper bound is the list length once the moving layers are taken out.
        int adjustedTarget = Mth.clamp(targetInsertionIndex - selectedBeforeTarget, 0, layers.size() - selected.size());
        List<EzLoomLayer> moving = selected.stream().map(layers::get).toList();
        List<EzLoomLayer> reordered = new ArrayList<>();
        for (int i = 0; i < layers.size(); i++) {
            if (!this.selectedLayerIndices.contains(i)) {
                reordered.add(layers.get(i));
            }
        }
        if (adjustedTarget > reordered.size()) {
            adjustedTarget = reordered.size();
        }
        reordered.addAll(adjustedTarget, moving);
        if (reordered.equals(layers)) {
            return false;
        }
        pushHistory();
        applyLayerSnapshot(reordered);
        this.selectedLayerIndices.clear();
        for (int i = 0; i < moving.size(); i++) {
            this.selectedLayerIndices.add(adjustedTarget + i);
        }
        this.selectedLayerIndex = adjustedTarget;
        this.selectionAnchorIndex = adjustedTarget;
        syncSelectionPickers();
        return true;
    }

    private List<Integer> sortedSelectedIndices() {
        return this.selectedLayerIndices.stream().sorted().toList();
    }

    /**
     * Returns the first failing check as a message, or null when crafting can be requested. The
     * checks run in this order: a layer is queued, a banner of the chosen color is present, total
     * layers are within maxLayers, the layers are unlocked, and the dyes are available.
     */
    private Component craftBlockReason() {
        if (this.menu.selectedLayers().isEmpty()) {
            return Component.literal("Add a layer first");
        }
        if (!this.menu.hasBanner(this.selectedBannerColor)) {
            return Component.literal("Missing banner");
        }
        if (existingLayerCount() + this.menu.selectedLayers().size() > this.menu.maxLayers()) {
            return Component.literal("Too many layers");
        }
        if (!this.menu.hasUnlockedLayers()) {
            return Component.literal("Pattern locked");
        }
        if (!this.menu.hasRequiredDyes()) {
            return Component.literal("Missing dye");
        }
        return null;
    }

    /**
     * 80 ticks is about four seconds at the normal 20 ticks per second; a null reason gets a
     * generic message.
     */
    private void showCraftMessage(Component message) {
        this.craftMessage = message == null ? Component.literal("Cannot craft") : message;
        this.craftMessageTicks = 80;
    }

    /**
     * Removes selected rows walking from the highest index down, so earlier removals do not shift
     * indices still to be checked. With a selection present it pushes history first and clears the
     * selection afterwards.
     */
    private boolean removeSelectedLayers() {
        if (!hasLayerSelection()) {
            return false;
        }
        pushHistory();
        List<EzLoomLayer> layers = new ArrayList<>(this.menu.selectedLayers());
        for (int index = layers.size() - 1; index >= 0; index--) {
            if (this.selectedLayerIndices.contains(index)) {
                layers.remove(index);
            }
        }
        applyLayerSnapshot(layers);
        clearLayerSelection();
        return true;
    }

    /**
     * Records the current design before an edit. A snapshot equal to the top of the undo stack is
     * not pushed again, the oldest entry is dropped past 64, and a new edit empties redo so redo
     * cannot replay a branch that was abandoned.
     */
    private void pushHistory() {
        DesignState snapshot = designSnapshot();
        if (!this.undoStack.isEmpty() && this.undoStack.get(this.undoStack.size() - 1).equals(snapshot)) {
            return;
        }
        this.undoStack.add(snapshot);
        if (this.undoStack.size() > 64) {
            this.undoStack.remove(0);
        }
        this.redoStack.clear();
    }

    /**
     * The snapshot holds an immutable copy of the layer list plus the banner color, both of which
     * undo restores.
     */
    private DesignState designSnapshot() {
        return new DesignState(List.copyOf(this.menu.selectedLayers()), this.selectedBannerColor);
    }

    /**
     * While the import dialog is open every key is consumed: Escape closes it, Enter saves,
     * Backspace deletes the last character, and other keys are swallowed so they reach neither the
     * shortcuts nor the superclass. Otherwise control with Z, Y, C and V gives undo, redo, copy
     * and paste, Delete removes selected layers, and the rest go to the superclass.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (this.importDialogOpen) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                this.importDialogOpen = false;
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                saveCurrentBanner();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !this.importName.isEmpty()) {
                this.importName = this.importName.substring(0, this.importName.length() - 1);
                return true;
            }
            return true;
        }
        if (hasControlDown() && keyCode == GLFW.GLFW_KEY_Z) {
            return undoLayers();
        }
        if (hasControlDown() && keyCode == GLFW.GLFW_KEY_Y) {
            return redoLayers();
        }
        if (hasControlDown() && keyCode == GLFW.GLFW_KEY_C) {
            return copySelectedLayers();
        }
        if (hasControlDown() && keyCode == GLFW.GLFW_KEY_V) {
            return pasteCopiedLayers();
        }
        if (keyCode == GLFW.GLFW_KEY_DELETE && hasLayerSelection()) {
            return removeSelectedLayers();
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Typed characters go into the save name only while the dialog is open; control characters are
     * dropped and the name stays under 178 pixels and 40 characters. A rejected character is still
     * consumed.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (this.importDialogOpen) {
            if (!Character.isISOControl(codePoint) && this.font.width(this.importName + codePoint) < 178 && this.importName.length() < 40) {
                this.importName += codePoint;
            }
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Undo pushes the current design onto redo before restoring the popped one, so redo can return
     * to it; the selection is cleared because its indices may not fit the restored list. Returns
     * false when there is nothing to undo.
     */
    private boolean undoLayers() {
        if (this.undoStack.isEmpty()) {
            return false;
        }
        this.redoStack.add(designSnapshot());
        DesignState snapshot = this.undoStack.remove(this.undoStack.size() - 1);
        applyDesignSnapshot(snapshot);
        clearLayerSelection();
        return true;
    }

    /**
     * Mirror of undoLayers: the current design moves onto undo and the top redo entry is applied.
     * It adds to the undo stack directly instead of through pushHistory, which would clear the
     * redo stack.
     */
    private boolean redoLayers() {
        if (this.redoStack.isEmpty()) {
            return false;
        }
        this.undoStack.add(designSnapshot());
        DesignState snapshot = this.redoStack.remove(this.redoStack.size() - 1);
        applyDesignSnapshot(snapshot);
        clearLayerSelection();
        return true;
    }

    /**
     * Restores both parts of a DesignState; the layers go through applyLayerSnapshot, so undo and
     * redo are also sent through EzLoomNetworking.
     */
    private void applyDesignSnapshot(DesignState snapshot) {
        this.selectedBannerColor = snapshot.bannerColor();
        applyLayerSnapshot(snapshot.layers());
    }

    /**
     * Positions and drag deltas are converted into layout space. A scrollbar drag takes precedence
     * over a row drag. A row drag starts only once the cursor has moved at least 4 pixels (x and y
     * distance added) from the press and a selection exists; after that it tracks the insertion
     * index under the cursor.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        mouseX = scaledMouse(mouseX);
        mouseY = scaledMouse(mouseY);
        dragX /= uiScale;
        dragY /= uiScale;
        if (this.activeTab == Tab.DESIGN && this.draggingLayerScroll) {
            updateLayerScrollFromMouse(mouseY);
            return true;
        }
        if (this.activeTab == Tab.DESIGN && this.draggingPatternScroll) {
            updatePatternScrollFromMouse(mouseY);
            return true;
        }
        if (this.activeTab == Tab.DESIGN && (this.layerDragArmed || this.draggingLayerRows)) {
            if (!this.draggingLayerRows && Math.abs(mouseX - this.layerDragStartX) + Math.abs(mouseY - this.layerDragStartY) >= 4.0) {
                this.draggingLayerRows = hasLayerSelection();
            }
            if (this.draggingLayerRows) {
                this.layerDragInsertIndex = layerInsertionIndexAt(mouseY);
                return true;
            }
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Ending a row drag applies the reorder at the last insertion index and resets the drag state.
     * Any other release clears the armed row drag and both scrollbar drags before passing to the
     * superclass.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        mouseX = scaledMouse(mouseX);
        mouseY = scaledMouse(mouseY);
        if (this.draggingLayerRows) {
            int target = this.layerDragInsertIndex;
            this.layerDragArmed = false;
            this.draggingLayerRows = false;
            this.layerDragInsertIndex = -1;
            applyLayerReorder(target);
            return true;
        }
        this.layerDragArmed = false;
        this.draggingLayerScroll = false;
        this.draggingPatternScroll = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * The wheel scrolls the import list while the dialog is open, otherwise whichever Design panel
     * is under the cursor, in steps of 18, 12 and 14 pixels per notch. A panel that cannot scroll
     * lets the event fall through.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        mouseX = scaledMouse(mouseX);
        mouseY = scaledMouse(mouseY);
        if (this.importDialogOpen) {
            this.importScroll = Mth.clamp(this.importScroll - (float) scrollY * 18.0F, 0.0F, maxImportScroll());
            return true;
        }
        if (this.activeTab == Tab.DESIGN && isInside(mouseX, mouseY, LAYERS_PANEL_X, LAYERS_PANEL_Y, LAYERS_PANEL_W, LAYERS_PANEL_H)) {
            float max = maxLayerScroll();
            if (max > 0.0F) {
                this.layerScroll = Mth.clamp(this.layerScroll - (float) scrollY * 12.0F, 0.0F, max);
                return true;
            }
        }
        if (this.activeTab == Tab.DESIGN && isInside(mouseX, mouseY, PATTERNS_PANEL_X, PATTERNS_PANEL_Y, PATTERNS_PANEL_W, PATTERNS_PANEL_H)) {
            float max = maxPatternScroll();
            if (max > 0.0F) {
                this.patternScroll = Mth.clamp(this.patternScroll - (float) scrollY * 14.0F, 0.0F, max);
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Hit test for a box given relative to leftPos/topPos, in layout coordinates.
     */
    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        int ax = this.leftPos + x;
        int ay = this.topPos + y;
        return mouseX >= ax && mouseX < ax + width && mouseY >= ay && mouseY < ay + height;
    }

    /**
     * Converts a screen coordinate to layout space. Example: with uiScale 0.8 a mouse x of 100
     * becomes floor(125.0) = 125.
     */
    private int scaledMouse(double value) {
        return Mth.floor(value / uiScale);
    }

    /**
     * Scissor bounds are given in layout coordinates and multiplied by uiScale, rounding the start
     * down and the end up so the box rounds outward.
     */
    private void enableScaledScissor(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2) {
        guiGraphics.enableScissor(
                Mth.floor(x1 * uiScale),
                Mth.floor(y1 * uiScale),
                Mth.ceil(x2 * uiScale),
                Mth.ceil(y2 * uiScale)
        );
    }

    /**
     * The layer scrollbar hit box is the 12 pixels at the panel's right edge, wider than the
     * 4-pixel track drawn 9 pixels in.
     */
    private boolean isLayerScrollHit(double mouseX, double mouseY) {
        int x = this.leftPos + LAYERS_PANEL_X + LAYERS_PANEL_W - 12;
        int y = this.topPos + LAYERS_LIST_Y;
        return mouseX >= x && mouseX < x + 12 && mouseY >= y && mouseY < y + LAYERS_LIST_H;
    }

    private boolean isPatternScrollHit(double mouseX, double mouseY) {
        int x = this.leftPos + PATTERNS_PANEL_X + PATTERNS_PANEL_W - 14;
        int y = this.topPos + PATTERN_GRID_Y;
        return mouseX >= x && mouseX < x + 14 && mouseY >= y && mouseY < y + PATTERN_ROWS * PATTERN_CELL_H;
    }

    private void updateLayerScrollFromMouse(double mouseY) {
        this.layerScroll = scrollFromMouse(mouseY, this.topPos + LAYERS_LIST_Y, LAYERS_LIST_H, maxLayerScroll());
    }

    private void updatePatternScrollFromMouse(double mouseY) {
        this.patternScroll = scrollFromMouse(mouseY, this.topPos + PATTERN_GRID_Y, PATTERN_ROWS * PATTERN_CELL_H, maxPatternScroll());
    }

    /**
     * Converts a cursor y into a scroll value so the thumb's center follows the cursor; positions
     * past either end clamp. Example: track 136 at y 0, max 68, thumb 90, travel 46: a cursor at
     * 68 gives (68 - 45) / 46 = 0.5 and scroll 34.
     */
    private float scrollFromMouse(double mouseY, int trackY, int trackH, float maxScroll) {
        if (maxScroll <= 0.0F) {
            return 0.0F;
        }
        int thumbH = scrollbarThumbHeight(trackH, maxScroll);
        int travel = Math.max(1, trackH - thumbH);
        float progress = ((float) mouseY - trackY - thumbH / 2.0F) / travel;
        return Mth.clamp(progress * maxScroll, 0.0F, maxScroll);
    }

    /**
     * Rebuilds the content height as track plus max scroll, which equals the content height
     * drawScrollbar receives for both lists, so dragging and drawing use the same thumb size.
     */
    private int scrollbarThumbHeight(int trackH, float maxScroll) {
        int contentHeight = Mth.ceil(trackH + maxScroll);
        return Math.max(22, trackH * trackH / Math.max(trackH, contentHeight));
    }

    /**
     * 186 / 30 gives 6 rows with the current constants; the minimum of 1 covers smaller list
     * heights.
     */
    private int visibleLayerRows() {
        return Math.max(1, LAYERS_LIST_H / LAYER_ROW_H);
    }

    /**
     * Example: 8 layers fill 240 pixels, so the list scrolls by up to 240 - 186 = 54.
     */
    private float maxLayerScroll() {
        return Math.max(0.0F, this.menu.selectedLayers().size() * (float) LAYER_ROW_H - LAYERS_LIST_H);
    }

    /**
     * Rounds the pattern count up to whole rows. Example: 40 patterns make 6 rows, 204 pixels, for
     * a limit of 204 - 136 = 68.
     */
    private float maxPatternScroll() {
        int rows = Mth.positiveCeilDiv(visiblePatterns().size(), PATTERN_COLUMNS);
        return Math.max(0.0F, rows * (float) PATTERN_CELL_H - PATTERN_ROWS * PATTERN_CELL_H);
    }

    /**
     * 110 equals listH - 8, the import scrollbar's track height, with 24-pixel rows; 5 saved
     * banners give a limit of 120 - 110 = 10.
     */
    private float maxImportScroll() {
        return Math.max(0.0F, this.savedBanners.size() * 24.0F - 110.0F);
    }

    /**
     * Saving needs a non-blank name and at least one queued layer; the Save button and Enter both
     * check this.
     */
    private boolean canSaveBanner() {
        return !this.importName.trim().isEmpty() && !this.menu.selectedLayers().isEmpty();
    }

    /**
     * A save replaces any entry with the same name ignoring case, puts the new one first, clears
     * the name field and scroll, and writes the whole list to disk.
     */
    private void saveCurrentBanner() {
        if (!canSaveBanner()) {
            return;
        }
        String name = this.importName.trim();
        SavedBanner saved = new SavedBanner(name, List.copyOf(this.menu.selectedLayers()));
        this.savedBanners.removeIf(existing -> existing.name().equalsIgnoreCase(name));
        this.savedBanners.add(0, saved);
        this.importName = "";
        this.importScroll = 0.0F;
        saveSavedBanners();
    }

    /**
     * Replaces the queued layers with the saved ones, cut to the room left on the chosen banner;
     * with a limit of 6 and 4 existing layers only the first 2 (bottom) saved layers are used.
     * Recorded in history so it can be undone.
     */
    private void importSavedBanner(SavedBanner saved) {
        int room = Math.max(0, this.menu.maxLayers() - existingLayerCount());
        List<EzLoomLayer> layers = saved.layers().stream().limit(room).toList();
        pushHistory();
        applyLayerSnapshot(layers);
        clearLayerSelection();
    }

    /**
     * Reads the saved-banner JSON once per screen instance; a missing file leaves the list empty.
     * Entries that are not objects, layers lacking pattern or color, and entries with a blank name
     * or no layers are skipped, and an unknown color name falls back to white. Any exception while
     * parsing, such as an invalid pattern id, discards every entry loaded so far.
     */
    private void loadSavedBanners() {
        if (this.savedBannersLoaded) {
            return;
        }
        // The flag is set before reading, so a failed read is not retried by a later init.
        this.savedBannersLoaded = true;
        Path path = savedBannersPath();
        if (!Files.isRegularFile(path)) {
            return;
        }
        try {
            JsonElement root = JsonParser.parseString(Files.readString(path));
            if (!root.isJsonArray()) {
                return;
            }
            for (JsonElement element : root.getAsJsonArray()) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject object = element.getAsJsonObject();
                String name = object.has("name") ? object.get("name").getAsString() : "";
                JsonArray layerArray = object.has("layers") && object.get("layers").isJsonArray() ? object.getAsJsonArray("layers") : new JsonArray();
                List<EzLoomLayer> layers = new ArrayList<>();
                for (JsonElement layerElement : layerArray) {
                    if (!layerElement.isJsonObject()) {
                        continue;
                    }
                    JsonObject layerObject = layerElement.getAsJsonObject();
                    if (!layerObject.has("pattern") || !layerObject.has("color")) {
                        continue;
                    }
                    ResourceLocation pattern = ResourceLocation.parse(layerObject.get("pattern").getAsString());
                    DyeColor color = DyeColor.byName(layerObject.get("color").getAsString(), DyeColor.WHITE);
                    layers.add(new EzLoomLayer(pattern, color));
                }
                if (!name.isBlank() && !layers.isEmpty()) {
                    this.savedBanners.add(new SavedBanner(name, List.copyOf(layers)));
                }
            }
        } catch (Exception ignored) {
            this.savedBanners.clear();
        }
    }

    /**
     * Serializes every saved banner as an object with a name and a layers array of pattern id and
     * dye name, the same shape loadSavedBanners reads, and overwrites the file, creating the
     * config directory when needed.
     */
    private void saveSavedBanners() {
        JsonArray root = new JsonArray();
        for (SavedBanner saved : this.savedBanners) {
            JsonObject object = new JsonObject();
            object.addProperty("name", saved.name());
            JsonArray layers = new JsonArray();
            for (EzLoomLayer layer : saved.layers()) {
                JsonObject layerObject = new JsonObject();
                layerObject.addProperty("pattern", layer.patternId().toString());
                layerObject.addProperty("color", layer.color().getName());
                layers.add(layerObject);
            }
            object.add("layers", layers);
            root.add(object);
        }
        try {
            Path path = savedBannersPath();
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(root));
        } catch (IOException ignored) {
            // Write errors are ignored.
        }
    }

    /**
     * Resolves to config/ez_loom_saved_banners.json under the game directory.
     */
    private Path savedBannersPath() {
        return this.minecraft.gameDirectory.toPath().resolve("config").resolve("ez_loom_saved_banners.json");
    }

    /**
     * Tooltip for the hovered grid cell: the pattern's display name and a green unlocked or red
     * locked line.
     */
    private void renderDesignTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        ResourceLocation hoveredPattern = hoveredPattern(mouseX, mouseY);
        if (hoveredPattern == null) {
            return;
        }

        boolean unlocked = this.menu.unlockedPatterns().contains(hoveredPattern);
        guiGraphics.renderTooltip(
                this.font,
                List.of(
                        patternName(hoveredPattern),
                        Component.translatable(unlocked ? "gui.ez_loom.unlocked" : "gui.ez_loom.locked")
                                .withStyle(unlocked ? ChatFormatting.GREEN : ChatFormatting.RED)
                ),
                Optional.empty(),
                mouseX,
                mouseY
        );
    }

    /**
     * Same cell math as clickPattern on integer layout coordinates; returns null outside the grid
     * or past the last pattern.
     */
    private ResourceLocation hoveredPattern(int mouseX, int mouseY) {
        int localX = mouseX - this.leftPos - PATTERN_GRID_X;
        int localY = mouseY - this.topPos - PATTERN_GRID_Y;
        if (localX < 0 || localY < 0 || localX >= PATTERN_COLUMNS * PATTERN_CELL_W || localY >= PATTERN_ROWS * PATTERN_CELL_H) {
            return null;
        }

        int index = Mth.floor((localY + this.patternScroll) / PATTERN_CELL_H) * PATTERN_COLUMNS + localX / PATTERN_CELL_W;
        List<ResourceLocation> patterns = visiblePatterns();
        return index >= 0 && index < patterns.size() ? patterns.get(index) : null;
    }

    /**
     * Display name for a pattern id. Unregistered ids show their humanized path; registered ones
     * use the translation when the language has one, else the humanized last dot-separated segment
     * of the translation key. A lookup result equal to the key itself is treated as untranslated.
     */
    private Component patternName(ResourceLocation id) {
        Holder<BannerPattern> holder = this.minecraft.level.registryAccess()
                .registryOrThrow(Registries.BANNER_PATTERN)
                .getHolder(ResourceKey.create(Registries.BANNER_PATTERN, id))
                .orElse(null);
        if (holder == null) {
            return Component.literal(humanizePatternName(id.getPath()));
        }

        String translationKey = holder.value().translationKey();
        String translated = Language.getInstance().getOrDefault(translationKey);
        if (!translated.equals(translationKey)) {
            return Component.literal(translated);
        }

        // For a key with no dot, lastIndexOf gives -1 and the whole key is used.
        String keyTail = translationKey.substring(translationKey.lastIndexOf('.') + 1);
        return Component.literal(humanizePatternName(keyTail));
    }

    /**
     * Turns an id fragment into title-case words: dots, hyphens and underscores split words, empty
     * pieces from repeated separators are skipped, and each word gets an upper-case first letter
     * with the rest lower-cased. Example: "stripe_top" becomes "Stripe Top". If no word remains
     * the input is returned as given.
     */
    private String humanizePatternName(String value) {
        String[] words = value.replace('.', '_').replace('-', '_').split("_");
        StringBuilder name = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            if (!name.isEmpty()) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                name.append(word.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return name.isEmpty() ? value : name.toString();
    }

    /**
     * The frame: a soft shadow offset by (3, 4), a dark rounded border, a vertical gradient body 4
     * pixels in, and thin highlight and shadow lines along the top and bottom edges.
     */
    private void drawShell(GuiGraphics guiGraphics) {
        int x = this.leftPos;
        int y = this.topPos;
        drawRoundedRect(guiGraphics, x + 3, y + 4, this.imageWidth, this.imageHeight, 8, 0x66000000);
        drawRoundedRect(guiGraphics, x, y, this.imageWidth, this.imageHeight, 8, 0xff3b2517);
        guiGraphics.fillGradient(x + 4, y + 4, x + this.imageWidth - 4, y + this.imageHeight - 4, SURFACE_TOP, SURFACE_BOTTOM);
        guiGraphics.fill(x + 8, y + 8, x + this.imageWidth - 8, y + 10, 0xffe0ad62);
        guiGraphics.fill(x + 8, y + this.imageHeight - 10, x + this.imageWidth - 8, y + this.imageHeight - 8, 0xff4d301e);
        guiGraphics.fill(x + 14, y + 12, x + this.imageWidth - 14, y + 13, 0x66553322);
        guiGraphics.fill(x + 14, y + this.imageHeight - 14, x + this.imageWidth - 14, y + this.imageHeight - 13, 0x66e8be78);
    }

    /**
     * Panel look: offset shadow, dark border, inner fill, a fading highlight over at most the top
     * 21 pixels, and a thin line near the bottom.
     */
    private void drawModernPanel(GuiGraphics guiGraphics, int x, int y, int width, int height, int fill) {
        drawRoundedRect(guiGraphics, x + 1, y + 2, width, height, 6, 0x33000000);
        drawRoundedRect(guiGraphics, x, y, width, height, 6, PANEL_BORDER);
        drawRoundedRect(guiGraphics, x + 2, y + 2, width - 4, height - 4, 4, fill);
        guiGraphics.fillGradient(x + 4, y + 4, x + width - 4, y + Math.min(height - 4, 25), 0x44fff0c8, 0x00fff0c8);
        guiGraphics.fill(x + 5, y + height - 4, x + width - 5, y + height - 3, 0x447b5431);
    }

    /**
     * Header text with two accent underlines 12 and 14 pixels below, at most 34 and 22 pixels
     * wide, or the text width if shorter.
     */
    private void drawHeader(GuiGraphics guiGraphics, Component label, int x, int y) {
        guiGraphics.drawString(this.font, label, x, y, TEXT_COLOR, false);
        guiGraphics.fill(x, y + 12, x + Math.min(34, this.font.width(label)), y + 13, ACCENT);
        guiGraphics.fill(x, y + 14, x + Math.min(22, this.font.width(label)), y + 15, WARM_ACCENT);
    }

    /**
     * Approximates rounded corners with fills: two overlapping cross rectangles cover all but the
     * r-by-r corners, and each corner square is inset by one pixel, leaving a one-pixel notch
     * along the corner's outer edges. The radius is limited to half the shorter side, so a 10x4
     * box with radius 6 uses r = 2; with r = 0 the corner fills are empty.
     */
    private void drawRoundedRect(GuiGraphics guiGraphics, int x, int y, int width, int height, int radius, int color) {
        int r = Math.max(0, Math.min(radius, Math.min(width, height) / 2));
        guiGraphics.fill(x + r, y, x + width - r, y + height, color);
        guiGraphics.fill(x, y + r, x + width, y + height - r, color);
        guiGraphics.fill(x + 1, y + 1, x + r + 1, y + r + 1, color);
        guiGraphics.fill(x + width - r - 1, y + 1, x + width - 1, y + r + 1, color);
        guiGraphics.fill(x + 1, y + height - r - 1, x + r + 1, y + height - 1, color);
        guiGraphics.fill(x + width - r - 1, y + height - r - 1, x + width - 1, y + height - 1, color);
    }

    /**
     * One-pixel border drawn inside the given box.
     */
    private void drawOutline(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        guiGraphics.fill(x, y, x + width, y + 1, color);
        guiGraphics.fill(x, y + height - 1, x + width, y + height, color);
        guiGraphics.fill(x, y, x + 1, y + height, color);
        guiGraphics.fill(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Layer count the menu reports for the chosen banner color; it is added to the queued layers
     * in every check against maxLayers.
     */
    private int existingLayerCount() {
        return this.menu.existingLayerCount(this.selectedBannerColor);
    }

    /**
     * Tabs chosen by the two leftmost buttons of the bar.
     */
    private enum Tab {
        DESIGN,
        MATERIALS
    }

    /**
     * A named design kept in the saved list and in the JSON file.
     */
    private record SavedBanner(String name, List<EzLoomLayer> layers) {
    }

    /**
     * Undo/redo entry; record equality lets pushHistory skip a snapshot identical to the top of
     * the stack.
     */
    private record DesignState(List<EzLoomLayer> layers, DyeColor bannerColor) {
    }
}
