// Stand-in for the host (Minecraft), not the game: the slots an attribute modifier applies in.
package net.minecraft.world.entity;

import java.util.Locale;

public enum EquipmentSlotGroup {
    ANY, MAINHAND, OFFHAND, HAND, FEET, LEGS, CHEST, HEAD, ARMOR, BODY;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static EquipmentSlotGroup bySerializedName(String name) {
        for (EquipmentSlotGroup group : values()) {
            if (group.getSerializedName().equals(name)) return group;
        }
        return ANY;
    }
}
