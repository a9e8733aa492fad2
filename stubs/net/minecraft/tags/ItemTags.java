// Stand-in for the host (Minecraft), not the game: the item tags the mod asks about.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> TRIMMABLE_ARMOR = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("trimmable_armor"));

    private ItemTags() {
    }
}
