// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.network.chat;

import java.util.IllegalFormatException;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final Object[] args;
    private Integer color;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        this.color = formatting.getColor();
        return this;
    }

    @Override
    public Integer color() {
        return this.color;
    }

    @Override
    public String getString() {
        if (this.args == null) {
            return this.text;
        }
        // String.format accepts every Java format code, while the game's translations take only
        // %s, %n$s and %%.
        String format = Language.getInstance().getOrDefault(this.text);
        try {
            return String.format(format, this.args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
