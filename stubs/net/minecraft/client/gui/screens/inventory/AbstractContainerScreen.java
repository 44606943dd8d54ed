// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY = this.imageHeight - 94;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
    }

    public T getMenu() {
        return this.menu;
    }

    @Override
    protected void init() {
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderBg(guiGraphics, partialTick, mouseX, mouseY);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(this.leftPos, this.topPos, 0);
        this.hoveredSlot = null;
        for (Slot slot : this.menu.slots) {
            if (slot.isActive()) {
                guiGraphics.renderItem(slot.getItem(), slot.x, slot.y);
                guiGraphics.renderItemDecorations(this.font, slot.getItem(), slot.x, slot.y);
                if (this.isHovering(slot, mouseX, mouseY)) {
                    this.hoveredSlot = slot;
                    guiGraphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
                }
            }
        }
        this.renderLabels(guiGraphics, mouseX, mouseY);
        guiGraphics.pose().popPose();
        ItemStack carried = this.menu.getCarried();
        guiGraphics.renderItem(carried, mouseX - 8, mouseY - 8);
        guiGraphics.renderItemDecorations(this.font, carried, mouseX - 8, mouseY - 8);
    }

    // The client's tick: the screen's own per-tick work.
    @Override
    public final void tick() {
        // The game closes the container here instead when the player is dead or removed; this stub
        // only runs containerTick.
        this.containerTick();
    }

    protected void containerTick() {
    }

    protected abstract void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x404040, false);
        guiGraphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);
    }

    protected void renderTooltip(GuiGraphics guiGraphics, int x, int y) {
        if (this.menu.getCarried().isEmpty() && this.hoveredSlot != null && this.hoveredSlot.hasItem()) {
            ItemStack stack = this.hoveredSlot.getItem();
            guiGraphics.renderTooltip(this.font, List.of(Component.literal(guiGraphics.itemName(stack))), Optional.empty(), x, y);
        }
    }

    private boolean isHovering(Slot slot, double mouseX, double mouseY) {
        double x = mouseX - this.leftPos;
        double y = mouseY - this.topPos;
        return x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17;
    }

    // A click on a slot goes to the server's menu, which sends the slots back on its next tick.
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (Slot slot : this.menu.slots) {
            if (slot.isActive() && this.isHovering(slot, mouseX, mouseY)) {
                int id = this.menu.containerId;
                ClickType type = hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP;
                this.minecraft.connection.toServer(player -> {
                    if (player.containerMenu != null && player.containerMenu.containerId == id) {
                        // The game also applies the click to the client's menu at once and sends a
                        // click packet; this stub runs it on the server's menu only.
                        player.containerMenu.clicked(slot.index, button, type, player);
                    }
                });
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        // The game matches the inventory key binding, which players can rebind; this stub always
        // takes E.
        if (keyCode == GLFW.GLFW_KEY_E) {
            this.onClose();
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        int id = this.menu.containerId;
        this.minecraft.connection.toServer(player -> {
            if (player.containerMenu != null && player.containerMenu.containerId == id) {
                player.doCloseContainer();
            }
        });
        // The game closes through the player, which leaves the inventory menu as containerMenu;
        // this stub sets null instead.
        this.minecraft.player.containerMenu = null;
        super.onClose();
    }

    @Override
    public void removed() {
        this.menu.removed(this.minecraft.player);
    }
}
