// Stand-in for the host (Minecraft), not the game: an equipment slot of a living entity.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    FEET, LEGS, CHEST, HEAD
}
