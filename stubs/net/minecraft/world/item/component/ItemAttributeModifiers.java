// Stand-in for the host (Minecraft), not the game: the attribute_modifiers item component, kept
// in the game's NBT form {modifiers:[{type,id,amount,operation,slot}],show_in_tooltip}.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers, boolean showInTooltip) {
    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
    }

    /**
     * The game's component has no save or load method here; it is written and read through its
     * codec instead.
     */
    public Tag save() {
        ListTag list = new ListTag();
        for (Entry entry : modifiers) {
            CompoundTag tag = new CompoundTag();
            tag.putString("type", entry.attribute().unwrapKey().orElseThrow().location().toString());
            tag.putString("id", entry.modifier().id().toString());
            tag.putDouble("amount", entry.modifier().amount());
            tag.putString("operation", entry.modifier().operation().getSerializedName());
            tag.putString("slot", entry.slot().getSerializedName());
            list.add(tag);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("modifiers", list);
        tag.putBoolean("show_in_tooltip", showInTooltip);
        return tag;
    }

    public static ItemAttributeModifiers load(Tag tag) {
        CompoundTag compound = (CompoundTag) tag;
        List<Entry> entries = new ArrayList<>();
        ListTag list = compound.getList("modifiers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.parse(entry.getString("type")));
            AttributeModifier.Operation operation = AttributeModifier.Operation.valueOf(entry.getString("operation").toUpperCase());
            entries.add(new Entry(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute),
                    new AttributeModifier(ResourceLocation.parse(entry.getString("id")), entry.getDouble("amount"), operation),
                    EquipmentSlotGroup.bySerializedName(entry.getString("slot"))));
        }
        return new ItemAttributeModifiers(entries, !compound.contains("show_in_tooltip") || compound.getBoolean("show_in_tooltip"));
    }
}
