// Stand-in for the host (Minecraft), not the game: an armour trim pattern and its template item.
package net.minecraft.world.item.armortrim;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;

public record TrimPattern(Holder<Item> templateItem) {
}
