// Stand-in for the host (Minecraft), not the game: a growing byte buffer that payloads are written
// to and read from. NBT travels as its SNBT text.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public void writeByte(int value) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writerIndex++] = (byte) value;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("No bytes left to read");
        return bytes[readerIndex++];
    }

    public void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte next = readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
    }

    /**
     * No length limit is checked here, unlike Minecraft's FriendlyByteBuf, whose writeUtf and
     * readUtf reject strings longer than 32767 characters.
     */
    public void writeUtf(String text) {
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf8.length);
        for (byte b : utf8) writeByte(b);
    }

    public String readUtf() {
        byte[] utf8 = new byte[readVarInt()];
        for (int i = 0; i < utf8.length; i++) utf8[i] = readByte();
        return new String(utf8, StandardCharsets.UTF_8);
    }

    /** A null tag is written as nothing and read back as null. */
    public void writeNbt(Tag tag) {
        writeUtf(tag == null ? "" : tag.toString());
    }

    public CompoundTag readNbt() {
        String snbt = readUtf();
        try {
            return snbt.isEmpty() ? null : TagParser.parseTag(snbt);
        } catch (CommandSyntaxException e) {
            throw new IllegalStateException("Bad NBT in buffer", e);
        }
    }
}
