// Stand-in for FML (NeoForge 21.1) (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.neoforged.fml.config;

import java.util.Locale;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
    }

    public Type getType() {
        return this.type;
    }

    public ModConfigSpec getSpec() {
        return this.spec;
    }

    public String getModId() {
        return this.container.getModId();
    }

    public String getFileName() {
        return this.getModId() + "-" + this.type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    /**
     * Only three types exist in this stub, whereas NeoForge 21.1 also defines STARTUP.
     */
    public enum Type {
        COMMON, CLIENT, SERVER
    }
}
