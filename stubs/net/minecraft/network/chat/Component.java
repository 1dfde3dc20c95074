// Stand-in for Minecraft's Component (not served here): plain text; the stand-in server prints no styles.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public Component withStyle(ChatFormatting... formats) {
        return this;
    }

    public String getString() {
        return text;
    }
}
