// The stand-in game's launcher (stubs/, see README), written for this project: it loads the mod, runs the integrated
// server and one client per player, and plays the player's side from standard input, one action a line.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import org.lwjgl.glfw.GLFW;

public class Main {
    private static final Map<String, Integer> KEYS = Map.of("z", GLFW.GLFW_KEY_Z, "y", GLFW.GLFW_KEY_Y, "c", GLFW.GLFW_KEY_C,
            "v", GLFW.GLFW_KEY_V, "e", GLFW.GLFW_KEY_E, "delete", GLFW.GLFW_KEY_DELETE, "enter", GLFW.GLFW_KEY_ENTER,
            "escape", GLFW.GLFW_KEY_ESCAPE, "backspace", GLFW.GLFW_KEY_BACKSPACE);
    private final Path gameDirectory;
    public MinecraftServer server;
    private final Map<String, Minecraft> clients = new HashMap<>();
    private ServerPlayer player;
    public GuiGraphics lastRender;
    private int mouseX;
    private int mouseY;

    public Main(Path gameDirectory) throws Exception {
        this.gameDirectory = gameDirectory;
        ModLoader.load(gameDirectory);
        this.server = new MinecraftServer(gameDirectory);
    }

    /**
     * Unlike the game's launcher, which parses named options such as --gameDir and opens a window,
     * this takes the game directory as its only plain argument, falling back to run, and then
     * applies one action per line of standard input; blank lines and lines starting with # are
     * skipped, and reading stops at a line that trims to quit or at end of input.
     */
    public static void main(String[] args) throws Exception {
        Main game = new Main(Path.of(args.length > 0 ? args[0] : "run"));
        System.out.println("EZ Loom stand-in game ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            game.perform(line);
        }
    }

    // Runs one action, then a server and client tick, then renders the current player's screen.
    public void perform(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) {
            return;
        }
        try {
            this.act(words, line.trim());
            this.server.tick();
            this.clients.values().forEach(Minecraft::tick);
            Minecraft client = Minecraft.getInstance();
            this.lastRender = client == null || client.screen == null ? null : new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
            if (this.lastRender != null) {
                client.screen.render(this.lastRender, this.mouseX, this.mouseY, 0.0F);
            }
        } catch (Exception e) {
            System.out.println("error: " + (e.getMessage() == null ? e : e.getMessage()));
        } finally {
            Screen.shiftDown = false;
            Screen.controlDown = false;
        }
    }

    private void act(String[] words, String line) throws Exception {
        List<String> flags = List.of(words);
        Screen.shiftDown = flags.contains("shift");
        Screen.controlDown = flags.contains("ctrl");
        Screen screen = Minecraft.getInstance() == null ? null : Minecraft.getInstance().screen;
        switch (words[0]) {
            case "login" -> {
                this.player = this.server.login();
                this.clients.put(words[1], Minecraft.getInstance());
                System.out.println(words[1] + " joined");
            }
            case "as" -> {
                Minecraft client = this.clients.get(words[1]);
                if (client == null) {
                    throw new IllegalArgumentException("no player " + words[1]);
                }
                Minecraft.setInstance(client);
                this.player = client.connection.player;
            }
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[1]));
                if (item == null) {
                    throw new IllegalArgumentException("unknown item " + words[1]);
                }
                ItemStack stack = new ItemStack(item, words.length > 2 ? Integer.parseInt(words[2]) : 1);
                System.out.println(this.player().getInventory().add(stack) && stack.isEmpty() ? "given" : "inventory full");
            }
            case "place" -> {
                if (!words[1].equals("loom")) {
                    throw new IllegalArgumentException("only a loom can be placed");
                }
                this.server.level.setBlock(pos(words, 2), Blocks.LOOM.defaultBlockState(), Block.UPDATE_ALL);
            }
            case "use" -> {
                BlockPos pos = pos(words, 1);
                this.server.level.getBlockState(pos).useWithoutItem(this.server.level, this.player(), pos);
            }
            case "break" -> this.server.level.removeBlock(pos(words, 1), false);
            case "click" -> {
                this.mouse(words[1], words[2]);
                screen(screen).mouseClicked(this.mouseX, this.mouseY, 0);
                screen.mouseReleased(this.mouseX, this.mouseY, 0);
            }
            case "drag" -> {
                this.mouse(words[1], words[2]);
                screen(screen).mouseClicked(this.mouseX, this.mouseY, 0);
                int startX = this.mouseX;
                int startY = this.mouseY;
                this.mouse(words[3], words[4]);
                screen.mouseDragged(this.mouseX, this.mouseY, 0, this.mouseX - startX, this.mouseY - startY);
                screen.mouseReleased(this.mouseX, this.mouseY, 0);
            }
            case "scroll" -> {
                this.mouse(words[1], words[2]);
                screen(screen).mouseScrolled(this.mouseX, this.mouseY, 0, Double.parseDouble(words[3]));
            }
            case "key" -> {
                Integer key = KEYS.get(words[1]);
                if (key == null) {
                    throw new IllegalArgumentException("unknown key " + words[1]);
                }
                screen(screen).keyPressed(key, 0, (Screen.shiftDown ? 1 : 0) | (Screen.controlDown ? 2 : 0));
            }
            case "type" -> line.substring(4).trim().chars().forEach(c -> screen(screen).charTyped((char) c, 0));
            case "close" -> screen(screen).onClose();
            case "screenshot" -> ImageIO.write(this.rendered().image, "png", new File(words[1]));
            case "text" -> this.rendered().strings.forEach(System.out::println);
            case "inventory" -> {
                List<ItemStack> items = this.player().getInventory().items;
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).isEmpty()) {
                        System.out.println("slot " + i + ": " + items.get(i));
                    }
                }
            }
            case "loom" -> this.printLoom(pos(words, 1));
            case "drops" -> {
                for (ItemEntity item : this.server.level.items) {
                    System.out.println("drop at " + item.x() + " " + item.y() + " " + item.z() + ": " + item.getItem());
                }
            }
            case "config" -> {
                ModConfig config = ModLoader.configs().get(0);
                CommentedConfig toml = new TomlParser().parse(ModLoader.configFile(config), (path, format) -> false);
                toml.set(words[1], Integer.parseInt(words[2]));
                new TomlWriter().write(toml, ModLoader.configFile(config), WritingMode.REPLACE);
                ModLoader.reloadConfigs();
            }
            case "restart" -> this.restart();
            default -> throw new IllegalArgumentException("unknown action " + words[0]);
        }
    }

    private ServerPlayer player() {
        if (this.player == null) {
            throw new IllegalStateException("log in first");
        }
        return this.player;
    }

    private GuiGraphics rendered() {
        return screen(Minecraft.getInstance() == null ? null : Minecraft.getInstance().screen) == null ? null : this.lastRender;
    }

    private static Screen screen(Screen screen) {
        if (screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        return screen;
    }

    private void mouse(String x, String y) {
        this.mouseX = Integer.parseInt(x);
        this.mouseY = Integer.parseInt(y);
    }

    private static BlockPos pos(String[] words, int start) {
        return new BlockPos(Integer.parseInt(words[start]), Integer.parseInt(words[start + 1]), Integer.parseInt(words[start + 2]));
    }

    private void printLoom(BlockPos pos) {
        BlockEntity blockEntity = this.server.level.getBlockEntity(pos);
        if (!(blockEntity instanceof Container container)) {
            throw new IllegalArgumentException("no loom at " + pos);
        }
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (!container.getItem(i).isEmpty()) {
                System.out.println("slot " + i + ": " + container.getItem(i));
            }
        }
        CompoundTag tag = blockEntity.saveCustomOnly(this.server.level.registryAccess());
        ListTag consumed = tag.getList("ConsumedPatternItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < consumed.size(); i++) {
            System.out.println("consumed: " + ItemStack.parse(this.server.level.registryAccess(), consumed.getCompound(i)).orElse(ItemStack.EMPTY));
        }
        ListTag unlocked = tag.getList("UnlockedPatterns", Tag.TAG_STRING);
        for (int i = 0; i < unlocked.size(); i++) {
            System.out.println("unlocked: " + unlocked.getString(i));
        }
    }

    // Saves the block entities to NBT, stops the server and starts a fresh one on the same blocks; players log in again.
    private void restart() {
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>(this.server.level.blocks);
        Map<BlockPos, CompoundTag> saved = new HashMap<>();
        blocks.keySet().forEach(pos -> {
            BlockEntity blockEntity = this.server.level.getBlockEntity(pos);
            if (blockEntity != null) {
                saved.put(pos, blockEntity.saveCustomOnly(this.server.level.registryAccess()));
            }
        });
        this.server.stop();
        this.clients.clear();
        this.player = null;
        this.server = new MinecraftServer(this.gameDirectory);
        blocks.forEach((pos, state) -> {
            this.server.level.setBlock(pos, state, Block.UPDATE_ALL);
            if (saved.containsKey(pos)) {
                this.server.level.getBlockEntity(pos).loadWithComponents(saved.get(pos), this.server.level.registryAccess());
            }
        });
        System.out.println("server restarted; log in again");
    }
}
