// Stand-in for the host (Minecraft), not the game: a piece of chat text with a style and child parts.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    // The own text followed by the text of every sibling, in order.
    String getString();

    Style getStyle();
}
