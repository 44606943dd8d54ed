// Stand-in for FML (NeoForge 21.1) (stubs/, see README): what FML does to load a mod, written for this project.
// Reads META-INF/neoforge.mods.toml, finds the @Mod and @EventBusSubscriber classes by scanning the mod's class files
// with ASM, constructs each mod with its bus and container, registers the subscribers (the stand-in is a client), and
// fires the registry, config, payload and screen events. The mixins were applied by GameClassLoader already.
package net.neoforged.fml;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public class ModLoader {
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static Path configDirectory;

    // Loads the mods once per game (JVM), as the game does at start.
    public static synchronized List<ModContainer> load(Path gameDirectory) throws Exception {
        if (!MODS.isEmpty()) {
            return MODS;
        }
        // Every config goes into this one folder here. NeoForge puts only server configs in a
        // world's serverconfig folder and keeps common and client configs in the config folder.
        configDirectory = gameDirectory.resolve("serverconfig");
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        List<String> modClasses = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            Config toml = new TomlParser().parse(url);
            for (Config mod : toml.<List<Config>>get("mods")) {
                namespaces.add(mod.get("modId"));
            }
            scan(url.toURI(), modClasses, subscribers);
        }
        for (String modClass : modClasses) {
            Class<?> type = Class.forName(modClass);
            ModContainer container = new ModContainer(type.getAnnotation(Mod.class).value(), BusBuilder.builder().build());
            construct(type, container);
            for (String subscriber : subscribers) {
                Class<?> subscriberType = Class.forName(subscriber);
                EventBusSubscriber annotation = subscriberType.getAnnotation(EventBusSubscriber.class);
                boolean ours = annotation.modid().isEmpty() || annotation.modid().equals(container.getModId());
                if (ours && List.of(annotation.value()).contains(Dist.CLIENT)) {
                    (annotation.bus() == EventBusSubscriber.Bus.MOD ? container.getEventBus() : NeoForge.EVENT_BUS).register(subscriberType);
                }
            }
            MODS.add(container);
        }
        // Registry events are fired for these three registries only, where FML fires one for every
        // registry.
        for (var registry : List.of(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU)) {
            post(new RegisterEvent(registry));
        }
        for (ModContainer mod : MODS) {
            // Each config of every type is loaded at start here. NeoForge loads server configs
            // only when a server starts.
            for (ModConfig config : mod.configs) {
                config.getSpec().load(configFile(config));
                mod.getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
        post(new RegisterPayloadHandlersEvent());
        post(new RegisterMenuScreensEvent());
        Language.loadFrom(namespaces);
        return MODS;
    }

    public static Path configFile(ModConfig config) {
        return configDirectory.resolve(config.getFileName());
    }

    // Reads every config file again and fires ModConfigEvent.Reloading, as NeoForge does when a file changes.
    public static void reloadConfigs() throws IOException {
        for (ModContainer mod : MODS) {
            // Every config is read again and its event fired whether or not its file changed,
            // unlike NeoForge's watcher, which handles one changed file.
            for (ModConfig config : mod.configs) {
                config.getSpec().load(configFile(config));
                mod.getEventBus().post(new ModConfigEvent.Reloading(config));
            }
        }
    }

    public static List<ModConfig> configs() {
        return MODS.stream().flatMap(mod -> mod.configs.stream()).toList();
    }

    private static void post(Event event) {
        MODS.forEach(mod -> mod.getEventBus().post(event));
    }

    private static void construct(Class<?> type, ModContainer container) throws Exception {
        var constructor = type.getConstructors()[0];
        Object[] arguments = Stream.of(constructor.getParameterTypes())
                .map(parameter -> parameter == IEventBus.class ? container.getEventBus() : parameter == Dist.class ? Dist.CLIENT : container)
                .toArray();
        constructor.newInstance(arguments);
    }

    private static void scan(URI toml, List<String> modClasses, List<String> subscribers) throws IOException {
        Path root = toml.getScheme().equals("jar")
                ? FileSystems.newFileSystem(URI.create(toml.toString().substring(0, toml.toString().indexOf("!/"))), Map.of()).getPath("/")
                : Path.of(toml).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    private String name;

                    @Override
                    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                        this.name = name.replace('/', '.');
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (descriptor.equals("Lnet/neoforged/fml/common/Mod;")) {
                            modClasses.add(this.name);
                        } else if (descriptor.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                            subscribers.add(this.name);
                        }
                        return null;
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        }
    }
}
