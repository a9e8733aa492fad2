// Stand-in for the host (Minecraft), not the game: the item components the mod reads and writes.
package net.minecraft.core.component;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class DataComponents {
    /**
     * Any integer decodes here, negatives included; the game's damage component only accepts
     * values of zero or more.
     */
    public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>(
            ResourceLocation.withDefaultNamespace("damage"), IntTag::valueOf, tag -> ((NumericTag) tag).getAsInt());
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = new DataComponentType<>(
            ResourceLocation.withDefaultNamespace("attribute_modifiers"), ItemAttributeModifiers::save, ItemAttributeModifiers::load);
    // Stored as its JSON text, as the game writes it.
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>(
            ResourceLocation.withDefaultNamespace("custom_name"),
            name -> StringTag.valueOf(ComponentSerialization.CODEC.encodeStart(JsonOps.INSTANCE, name).result().orElseThrow().toString()),
            tag -> ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(tag.getAsString())).result().orElse(null));

    private DataComponents() {
    }
}
