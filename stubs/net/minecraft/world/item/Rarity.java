// Stand-in for the host (Minecraft), not the game: how rare an item is.
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
