// Stand-in for the host (Minecraft), not the game: the item components the mod reads and writes.
package net.minecraft.core.component;

import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class DataComponents {
    public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>(
            ResourceLocation.withDefaultNamespace("damage"), IntTag::valueOf, tag -> ((NumericTag) tag).getAsInt());
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = new DataComponentType<>(
            ResourceLocation.withDefaultNamespace("attribute_modifiers"), ItemAttributeModifiers::save, ItemAttributeModifiers::load);

    private DataComponents() {
    }
}
