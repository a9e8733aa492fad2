// Stand-in for the host (Minecraft), not the game: reads and writes text components as JSON.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

public final class ComponentSerialization {
    private static final String[] FLAGS = {"bold", "italic", "underlined", "obfuscated"};

    // Works over JSON only (JsonOps); any other format gives an error result.
    public static final Codec<Component> CODEC = new Codec<>() {
        // Minecraft's component codec reads and writes through any DynamicOps, such as NbtOps, and
        // not only through JsonOps.
        @Override
        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            if (!(ops instanceof JsonOps) || !(input instanceof JsonElement json)) {
                return DataResult.error("Text components are read from JSON only");
            }
            try {
                return DataResult.success(read(json));
            } catch (IllegalArgumentException e) {
                return DataResult.error(e.getMessage());
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component input) {
            if (!(ops instanceof JsonOps)) {
                return DataResult.error("Text components are written to JSON only");
            }
            try {
                return DataResult.success((T) write(input));
            } catch (IllegalArgumentException e) {
                return DataResult.error(e.getMessage());
            }
        }
    };

    private ComponentSerialization() {
    }

    private static MutableComponent read(JsonElement json) {
        if (json instanceof JsonPrimitive primitive && primitive.isString()) {
            return Component.literal(primitive.getAsString());
        }
        if (json instanceof JsonArray array) {
            if (array.isEmpty()) {
                throw new IllegalArgumentException("Empty text component list");
            }
            MutableComponent first = read(array.get(0));
            for (int i = 1; i < array.size(); i++) {
                first.append(read(array.get(i)));
            }
            return first;
        }
        if (!(json instanceof JsonObject object)) {
            throw new IllegalArgumentException("Not a text component: " + json);
        }
        // Only literal text is read. An object carrying "translate", "score", "selector",
        // "keybind" or "nbt" but no "text" string is an error in this stub, while Minecraft's
        // codec reads those contents.
        if (!(object.get("text") instanceof JsonPrimitive text) || !text.isString()) {
            throw new IllegalArgumentException("Text component has no \"text\" string: " + json);
        }
        // Only these four flags and "color" are read. Other style fields, such as "strikethrough",
        // "font" and "insertion", are ignored in this stub, while Minecraft's Style codec reads
        // them.
        Style style = Style.EMPTY
                .withBold(readFlag(object, "bold"))
                .withItalic(readFlag(object, "italic"))
                .withUnderlined(readFlag(object, "underlined"))
                .withObfuscated(readFlag(object, "obfuscated"));
        if (object.has("color")) {
            JsonElement color = object.get("color");
            if (!(color instanceof JsonPrimitive primitive) || !primitive.isString()) {
                throw new IllegalArgumentException("\"color\" is not a string: " + color);
            }
            DataResult<TextColor> parsed = TextColor.parseColor(primitive.getAsString());
            style = style.withColor(parsed.result()
                    .orElseThrow(() -> new IllegalArgumentException(parsed.error().orElse("Bad colour"))));
        }
        MutableComponent component = Component.literal(text.getAsString()).setStyle(style);
        if (object.has("extra")) {
            if (!(object.get("extra") instanceof JsonArray extra)) {
                throw new IllegalArgumentException("\"extra\" is not a list: " + json);
            }
            for (JsonElement sibling : extra) {
                component.append(read(sibling));
            }
        }
        return component;
    }

    private static Boolean readFlag(JsonObject object, String key) {
        if (!object.has(key)) {
            return null;
        }
        if (!(object.get(key) instanceof JsonPrimitive flag) || !flag.isBoolean()) {
            throw new IllegalArgumentException("\"" + key + "\" is not a boolean: " + object.get(key));
        }
        return flag.getAsBoolean();
    }

    private static JsonElement write(Component component) {
        if (!(component instanceof MutableComponent literal)) {
            throw new IllegalArgumentException("Cannot write component: " + component);
        }
        Style style = literal.getStyle();
        Boolean[] flags = {style.bold, style.italic, style.underlined, style.obfuscated};
        boolean plain = style.color == null && literal.getSiblings().isEmpty();
        for (Boolean flag : flags) {
            plain &= flag == null;
        }
        if (plain) {
            return new JsonPrimitive(literal.text);
        }
        JsonObject object = new JsonObject();
        object.addProperty("text", literal.text);
        for (int i = 0; i < FLAGS.length; i++) {
            if (flags[i] != null) {
                object.addProperty(FLAGS[i], flags[i]);
            }
        }
        if (style.color != null) {
            object.addProperty("color", style.color.serialize());
        }
        if (!literal.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sibling : literal.getSiblings()) {
                extra.add(write(sibling));
            }
            object.add("extra", extra);
        }
        return object;
    }
}
