// Stand-in for the host (Minecraft), not the game: anything that stands for an item.
package net.minecraft.world.item;

public interface ItemLike {
    Item asItem();
}
