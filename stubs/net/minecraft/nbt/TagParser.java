// Stand-in for the host (Minecraft), not the game: reads SNBT text (which includes JSON) into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT =
            Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE =
            Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    // No suffix: a '.' or an exponent is needed, or the text would be an int.
    private static final Pattern PLAIN_DOUBLE = Pattern.compile(
            "[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?|[-+]?[0-9]+e[-+]?[0-9]+", Pattern.CASE_INSENSITIVE);

    private final String input;
    private int cursor;

    private TagParser(String input) {
        this.input = input;
    }

    // Reads one compound; anything but whitespace after it is an error.
    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        parser.skipWhitespace();
        if (!parser.canRead() || parser.peek() != '{') throw parser.error("Expected '{'");
        CompoundTag tag = parser.readCompound();
        parser.skipWhitespace();
        if (parser.canRead()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) throw error("Expected value");
        char c = peek();
        if (c == '{') return readCompound();
        if (c == '[') {
            boolean typed = cursor + 2 < input.length() && !isQuote(input.charAt(cursor + 1))
                    && input.charAt(cursor + 2) == ';';
            return typed ? readArray() : readList();
        }
        if (isQuote(c)) return StringTag.valueOf(readQuoted());
        String word = readUnquoted();
        if (word.isEmpty()) throw error("Expected value");
        return typeOf(word);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (canRead() && peek() != '}') {
            String key = readKey();
            expect(':');
            tag.put(key, readValue());
            if (!readSeparator()) break;
            if (!canRead()) throw error("Expected key");
        }
        expect('}');
        return tag;
    }

    // A quoted key may be empty, so that any key printed by toString() reads back.
    private String readKey() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) throw error("Expected key");
        if (isQuote(peek())) return readQuoted();
        String key = readUnquoted();
        if (key.isEmpty()) throw error("Expected key");
        return key;
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        skipWhitespace();
        if (!canRead()) throw error("Expected value");
        ListTag list = new ListTag();
        while (peek() != ']') {
            int start = cursor;
            Tag tag = readValue();
            if (!list.isEmpty() && tag.getId() != list.getElementType()) {
                cursor = start;
                throw error("Can't insert tag of type " + tag.getId() + " into list of type " + list.getElementType());
            }
            list.add(tag);
            if (!readSeparator()) break;
            if (!canRead()) throw error("Expected value");
        }
        expect(']');
        return list;
    }

    private Tag readArray() throws CommandSyntaxException {
        expect('[');
        int start = cursor;
        char kind = input.charAt(cursor);
        cursor += 2; // the type letter and ';'
        byte elementType = switch (kind) {
            case 'B' -> 1;
            case 'I' -> 3;
            case 'L' -> 4;
            default -> {
                cursor = start;
                throw error("Invalid array type '" + kind + "'");
            }
        };
        List<Number> values = new ArrayList<>();
        skipWhitespace();
        if (!canRead()) throw error("Expected value");
        while (peek() != ']') {
            int at = cursor;
            Tag tag = readValue();
            if (tag.getId() != elementType) {
                cursor = at;
                throw error("Can't insert tag of type " + tag.getId() + " into array of type " + elementType);
            }
            values.add(((NumericTag) tag).getAsNumber());
            if (!readSeparator()) break;
            if (!canRead()) throw error("Expected value");
        }
        expect(']');
        int n = values.size();
        if (kind == 'B') {
            byte[] data = new byte[n];
            for (int i = 0; i < n; i++) data[i] = values.get(i).byteValue();
            return new ByteArrayTag(data);
        } else if (kind == 'I') {
            int[] data = new int[n];
            for (int i = 0; i < n; i++) data[i] = values.get(i).intValue();
            return new IntArrayTag(data);
        }
        long[] data = new long[n];
        for (int i = 0; i < n; i++) data[i] = values.get(i).longValue();
        return new LongArrayTag(data);
    }

    // Skips whitespace and a comma, if there is one; tells whether there was.
    private boolean readSeparator() {
        skipWhitespace();
        if (canRead() && peek() == ',') {
            cursor++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    // Numbers that do not fit their type fall back to text, as do all other bare words.
    private static Tag typeOf(String word) {
        try {
            if (FLOAT.matcher(word).matches()) return FloatTag.valueOf(Float.parseFloat(trim(word)));
            if (BYTE.matcher(word).matches()) return ByteTag.valueOf(Byte.parseByte(trim(word)));
            if (LONG.matcher(word).matches()) return LongTag.valueOf(Long.parseLong(trim(word)));
            if (SHORT.matcher(word).matches()) return ShortTag.valueOf(Short.parseShort(trim(word)));
            if (INT.matcher(word).matches()) return IntTag.valueOf(Integer.parseInt(word));
            if (DOUBLE.matcher(word).matches()) return DoubleTag.valueOf(Double.parseDouble(trim(word)));
            // A word with only an exponent, such as "1e5", matches the second alternative of
            // PLAIN_DOUBLE and reads here as the double 100000.0. Minecraft's no-suffix double
            // pattern needs a '.', so there "1e5" stays text.
            if (PLAIN_DOUBLE.matcher(word).matches()) return DoubleTag.valueOf(Double.parseDouble(word));
        } catch (NumberFormatException ignored) {
            // read as text below
        }
        if (word.equalsIgnoreCase("true")) return ByteTag.valueOf((byte) 1);
        if (word.equalsIgnoreCase("false")) return ByteTag.valueOf((byte) 0);
        return StringTag.valueOf(word);
    }

    private static String trim(String word) {
        return word.substring(0, word.length() - 1);
    }

    // Reads text between matching quotes; only a backslash or that quote may follow a backslash.
    private String readQuoted() throws CommandSyntaxException {
        char quote = input.charAt(cursor++);
        StringBuilder out = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = input.charAt(cursor++);
            if (escaped) {
                if (c != quote && c != '\\') {
                    cursor--;
                    throw error("Invalid escape sequence '\\" + c + "' in quoted string");
                }
                out.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        int start = cursor;
        while (canRead() && isBare(peek())) cursor++;
        return input.substring(start, cursor);
    }

    private static boolean isBare(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private static boolean isQuote(char c) {
        return c == '"' || c == '\'';
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead() || peek() != c) throw error("Expected '" + c + "'");
        cursor++;
    }

    private void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) cursor++;
    }

    private boolean canRead() {
        return cursor < input.length();
    }

    private char peek() {
        return input.charAt(cursor);
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, input, cursor);
    }
}
