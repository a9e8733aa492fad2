package com.galrifen.qce.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class ItemState {  // Holds the players item state changes
    /**
     * Air is the empty value; clear returns itemId here.
     */
    public ResourceLocation itemId = ResourceLocation.parse("minecraft:air");
    /**
     * oldItemId, oldCount and old hold the previous version and are reset only by clear(true).
     */
    public ResourceLocation oldItemId = ResourceLocation.parse("minecraft:air");
    public String name = "";
    public boolean nameBold = false;
    public boolean nameUnderline = false;
    public boolean nameItalic = false;
    public boolean nameObfuscated = false;
    public String nameColor = null;
    public int damage = 0;
    public int count = 1;
    public int oldCount = 1;
    public int maxStackSize = 64;
    public int maxDamage = 0;
    public boolean unbreakable = false;
    public boolean tooltipHidden = false;
    public boolean glint = false;
    public boolean fireResistant = false;
    public String rarity = "common";
    public ResourceLocation trim = null;
    public ResourceLocation trimMaterial = null;
    public List<String> lore = new ArrayList<>();
    /**
     * LinkedHashMap keeps insertion order, so enchantments come back in the order they were added.
     */
    public Map<ResourceLocation, Integer> enchantments = new LinkedHashMap<>();

    /* Attribute entry - stores attribute with value and slot info */
    public static class AttributeEntry {
        public ResourceLocation attributeId;
        public double value;
        public AttributeModifier.Operation operation;
        public EquipmentSlotGroup slot;
        /**
         * The modifier's own id, kept from the loaded item; null for a new entry, which then takes
         * the attribute id.
         */
        public ResourceLocation modifierId;

        public AttributeEntry(ResourceLocation attributeId, double value,
                              AttributeModifier.Operation operation, EquipmentSlotGroup slot) {
            this.attributeId = attributeId;
            this.value = value;
            this.operation = operation;
            // A null slot becomes MAINHAND, so slot is never null after construction.
            this.slot = slot != null ? slot : EquipmentSlotGroup.MAINHAND;
        }

        public Attribute getAttribute() {
            // Looks the id up in the attribute registry each call, so the entry stores only the
            // id.
            return BuiltInRegistries.ATTRIBUTE.get(attributeId);
        }
    }
    public List<AttributeEntry> attributes = new ArrayList<>();

    /* DATA COMPONENTS */
    public CompoundTag rawComponents = new CompoundTag();
    /* Previous Versions */
    public CompoundTag old = new CompoundTag();
    public CompoundTag overrideComponents = null; // Components from quick editor item settings (replaces rawComponents if present)

    /**
     * fullClear decides whether the previous version is dropped; with false, oldItemId, oldCount and old
     * survive so the earlier item stays available.
     */
    public void clear(boolean fullClear) {
        itemId = ResourceLocation.parse("minecraft:air");
        name = "";
        nameBold = false;
        nameUnderline = false;
        nameItalic = false;
        nameObfuscated = false;
        nameColor = null;
        unbreakable = false;
        tooltipHidden = false;
        glint = false;
        fireResistant = false;
        rarity = "common";
        damage = 0;
        count = 1;
        maxStackSize = 64;
        maxDamage = 0;
        // These collections are emptied in place, so any other reference to them sees them empty
        // too.
        enchantments.clear();
        attributes.clear();
        lore.clear();
        trim = null;
        trimMaterial = null;
        overrideComponents = null;
        rawComponents = new CompoundTag();
        if (fullClear){
            oldItemId = ResourceLocation.parse("minecraft:air");
            oldCount = 1;
            old = new CompoundTag();
        }
    }

    /* Return the most recent components (overrideComponents takes priority over rawComponents) */
    public CompoundTag getRawComponents() {
        // Returns a copy, so the stored tags stay unchanged. A non-null override wins even when it
        // is empty.
        return overrideComponents != null ? overrideComponents.copy() : rawComponents.copy();
    }
}
