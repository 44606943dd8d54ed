// Stand-in for NeoForge 21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

public class ModConfigSpec {
    private final List<IntValue> values;

    private ModConfigSpec(List<IntValue> values) {
        this.values = List.copyOf(values);
    }

    // Reads the file into the values: a missing or unreadable value takes its default, one out of range is clamped,
    // and the file is written back when anything was corrected (or it did not exist).
    public void load(Path file) throws IOException {
        CommentedConfig config = CommentedConfig.inMemory();
        if (Files.isRegularFile(file)) {
            try {
                config = new TomlParser().parse(file, (path, format) -> false);
            } catch (RuntimeException e) {
                config = CommentedConfig.inMemory();
            }
        }
        boolean corrected = !Files.isRegularFile(file);
        for (IntValue value : this.values) {
            Object raw = config.get(value.path);
            int read = raw instanceof Number number ? (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, number.longValue())) : value.defaultValue;
            value.value = Math.max(value.min, Math.min(value.max, read));
            if (value.value != read || !(raw instanceof Integer)) {
                corrected = true;
                config.set(value.path, value.value);
            }
            config.setComment(value.path, " " + value.comment + "\n Range: " + value.min + " ~ " + value.max);
        }
        if (corrected) {
            Files.createDirectories(file.getParent());
            new TomlWriter().write(config, file, WritingMode.REPLACE);
        }
    }

    public static class Builder {
        private final List<IntValue> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue value = new IntValue(path, this.comment, defaultValue, min, max);
            this.values.add(value);
            this.comment = "";
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(this.values);
        }
    }

    public static class IntValue {
        private final String path;
        private final String comment;
        private final int defaultValue;
        private final int min;
        private final int max;
        private volatile int value;

        private IntValue(String path, String comment, int defaultValue, int min, int max) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        /**
         * Before load this returns the default here, whereas NeoForge throws when a value is read
         * before its config is loaded.
         */
        public Integer get() {
            return this.value;
        }
    }
}
