/*
 * Formats a compound tag as multi-line SNBT with keys sorted. format starts the recursion at depth
 * 0, and write appends nested compounds and lists to one shared builder, indenting each level by
 * depth.
 */
package com.galrifen.qce.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public class CompUtil {  // Lays out NBT as readable SNBT for the component text boxes

    /**
     * One entry a line, nested compounds and lists indented by two spaces. TagParser reads the text
     * back to an equal tag.
     */
    public static String format(CompoundTag tag) {
        StringBuilder out = new StringBuilder();
        write(tag, 0, out);
        return out.toString();
    }

    private static void write(Tag tag, int depth, StringBuilder out) {
        // Empty compounds and lists fall through to the last branch and print inline, as {} and
        // [].
        if (tag instanceof CompoundTag compound && !compound.isEmpty()) {
            List<String> keys = new ArrayList<>(compound.getAllKeys());
            // Sorting makes the text the same whatever order the tag's keys come in.
            Collections.sort(keys);
            out.append("{\n");
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                // A key with any character outside this set is quoted through StringTag so
                // TagParser reads it back; for example, "my key" contains a space and is quoted.
                out.append("  ".repeat(depth + 1)).append(key.matches("[A-Za-z0-9._+-]+") ? key : StringTag.valueOf(key).toString()).append(": ");
                write(compound.get(key), depth + 1, out);
                // Every entry except the last gets a trailing comma.
                out.append(i < keys.size() - 1 ? ",\n" : "\n");
            }
            out.append("  ".repeat(depth)).append("}");
        } else if (tag instanceof ListTag list && !list.isEmpty()) {
            out.append("[\n");
            for (int i = 0; i < list.size(); i++) {
                out.append("  ".repeat(depth + 1));
                write(list.get(i), depth + 1, out);
                out.append(i < list.size() - 1 ? ",\n" : "\n");
            }
            out.append("  ".repeat(depth)).append("]");
        } else {
            // Leaf tags print their own SNBT, such as 20.0f or "minecraft:zombie".
            out.append(tag);
        }
    }
}
