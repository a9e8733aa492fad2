// Stand-in for the host (Minecraft), not the game: an armour trim material and its ingredient.
package net.minecraft.world.item.armortrim;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;

public record TrimMaterial(Holder<Item> ingredient) {
}
