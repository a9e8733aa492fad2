// Stand-in for the host (Minecraft), not the game: turns NBT tags into another data format.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NbtOps {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    // Compounds become maps (in key order), lists and the three arrays become lists, numbers
    // keep their boxed type, strings stay strings; anything else becomes outOps.empty().
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (input instanceof CompoundTag compound) {
            Map<String, U> map = new LinkedHashMap<>();
            for (String key : compound.getAllKeys()) map.put(key, convertTo(outOps, compound.get(key)));
            return outOps.createMap(map);
        }
        if (input instanceof ListTag list) {
            List<U> values = new ArrayList<>();
            for (Tag tag : list) values.add(convertTo(outOps, tag));
            return outOps.createList(values);
        }
        if (input instanceof NumericTag number) return outOps.createNumeric(number.getAsNumber());
        if (input instanceof StringTag string) return outOps.createString(string.getAsString());
        List<U> values = new ArrayList<>();
        if (input instanceof ByteArrayTag array) {
            for (byte b : array.getAsByteArray()) values.add(outOps.createNumeric(b));
        } else if (input instanceof IntArrayTag array) {
            for (int i : array.getAsIntArray()) values.add(outOps.createNumeric(i));
        } else if (input instanceof LongArrayTag array) {
            for (long l : array.getAsLongArray()) values.add(outOps.createNumeric(l));
        } else {
            return outOps.empty();
        }
        return outOps.createList(values);
    }
}
