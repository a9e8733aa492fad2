package com.galrifen.qce.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class EntityState {  // Holds the players entity state changes
    // Entity state
    public ResourceLocation entityId;
    public CompoundTag rawComponents = new CompoundTag();
    public CompoundTag overrideComponents = null; // Components from quick editor settings (replaces rawComponents if present)

    /* Previous versions */
    public CompoundTag old = new CompoundTag();

    /* Other */
    public Tag trades = new CompoundTag();

    public float health = 20f;
    public int id = 0;
    public byte invulnerable = 0;
    public byte left = 0;
    public byte baby = 0;
    /* Name */
    public String name = "";
    public boolean nameBold = false;
    public boolean nameUnderline = false;
    public boolean nameItalic = false;
    public boolean nameObfuscated = false;
    public String nameColor = null;

    /**
     * fullClear decides whether the previous version in old is dropped; with false only the current edit
     * resets. trades, invulnerable, left and baby keep their values.
     */
    public void clear(boolean fullClear) {
        name = "";
        nameBold = false;
        nameUnderline = false;
        nameItalic = false;
        nameObfuscated = false;
        nameColor = null;
        entityId = null;
        overrideComponents = null;
        rawComponents = new CompoundTag();
        health = 20f;
        id = 0;
        if (fullClear){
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
