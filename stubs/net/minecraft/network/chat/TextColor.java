// Stand-in for the host (Minecraft), not the game: a text colour, named or given as #RRGGBB.
package net.minecraft.network.chat;

import com.mojang.serialization.DataResult;

import java.util.Map;

public final class TextColor {
    private static final Map<String, Integer> NAMED = Map.ofEntries(
            Map.entry("black", 0x000000),
            Map.entry("dark_blue", 0x0000AA),
            Map.entry("dark_green", 0x00AA00),
            Map.entry("dark_aqua", 0x00AAAA),
            Map.entry("dark_red", 0xAA0000),
            Map.entry("dark_purple", 0xAA00AA),
            Map.entry("gold", 0xFFAA00),
            Map.entry("gray", 0xAAAAAA),
            Map.entry("dark_gray", 0x555555),
            Map.entry("blue", 0x5555FF),
            Map.entry("green", 0x55FF55),
            Map.entry("aqua", 0x55FFFF),
            Map.entry("red", 0xFF5555),
            Map.entry("light_purple", 0xFF55FF),
            Map.entry("yellow", 0xFFFF55),
            Map.entry("white", 0xFFFFFF));

    private final int value;
    private final String name; // null unless parsed from a colour name

    private TextColor(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public static DataResult<TextColor> parseColor(String text) {
        if (text == null) {
            return DataResult.error("No colour given");
        }
        Integer named = NAMED.get(text);
        if (named != null) {
            return DataResult.success(new TextColor(named, text));
        }
        // Exactly six hex digits are required here; Minecraft's parseColor takes any hex number up
        // to 0xFFFFFF after the #, so #F0 parses there but not here.
        if (text.matches("#[0-9A-Fa-f]{6}")) {
            return DataResult.success(new TextColor(Integer.parseInt(text.substring(1), 16), null));
        }
        return DataResult.error("Invalid colour: " + text);
    }

    public String serialize() {
        return name != null ? name : String.format("#%06X", value);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
