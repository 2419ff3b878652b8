// Stand-in for the game's chat Component: a plain text message, in one colour or none.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Component {
    private final String text;
    private final ChatFormatting color;

    private Component(String text, ChatFormatting color) {
        this.text = text;
        this.color = color;
    }

    // A plain text message
    public static Component m_237113_(String text) {
        return new Component(text, null);
    }

    // The same message in the given colour
    public Component m_130940_(ChatFormatting color) {
        return new Component(text, color);
    }

    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return color == null ? text : "[" + color + "] " + text;
    }
}
