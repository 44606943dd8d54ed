// Part of the stand-in for FML, written for this project (not NeoForge's code): the class loader
// that defines the game's and the mod's classes itself and applies the mod's mixins with the real
// Mixin library. Used as the system class loader:
// -Djava.system.class.loader=net.neoforged.fml.loading.GameClassLoader
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public class GameClassLoader extends ClassLoader {
    private static final String[] GAME_PACKAGES = {"com.mojang.", "net.minecraft.", "net.neoforged.neoforge.",
            "net.neoforged.fml.", "net.neoforged.api.", "net.melvotix."};
    private static boolean mixinStarted;

    public GameClassLoader(ClassLoader parent) {
        super(parent);
    }

    private static boolean isGameClass(String name) {
        if (name.startsWith("net.neoforged.fml.loading.")) return false;
        for (String prefix : GAME_PACKAGES) if (name.startsWith(prefix)) return true;
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGameClass(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                startMixin();
                byte[] bytes;
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    bytes = in == null ? null : in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                // null bytes: Mixin may generate the class (synthetic classes), else it stays null
                bytes = GameMixinService.transformer.transformClassBytes(name, name, bytes);
                if (bytes == null) throw new ClassNotFoundException(name);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** Once, before the first game class: boot Mixin and add the configs the mods.toml files list. */
    private void startMixin() {
        synchronized (GameClassLoader.class) {
            if (mixinStarted) return;
            mixinStarted = true;
            try {
                MixinBootstrap.init();
                // the stand-in is a client (with its integrated server): a config's "client" mixins apply
                MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
                for (URL url : Collections.list(getResources("META-INF/neoforge.mods.toml"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        List<Config> mixins = new TomlParser().parse(reader).getOrElse("mixins", List.of());
                        for (Config mixin : mixins) Mixins.addConfiguration(mixin.get("config"));
                    }
                }
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (Exception e) {
                throw new IllegalStateException("Could not set up Mixin", e);
            }
            if (GameMixinService.transformer == null) throw new IllegalStateException("Mixin offered no transformer");
        }
    }
}
