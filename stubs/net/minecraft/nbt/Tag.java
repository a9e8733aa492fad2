// Stand-in for the host (Minecraft), not the game: one NBT value; toString() gives its SNBT text.
package net.minecraft.nbt;

public interface Tag {
    // Type ids: 0 end, 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte array,
    // 8 string, 9 list, 10 compound, 11 int array, 12 long array.
    int TAG_STRING = 8;
    int TAG_COMPOUND = 10;

    byte getId();

    Tag copy();

    String getAsString();
}
