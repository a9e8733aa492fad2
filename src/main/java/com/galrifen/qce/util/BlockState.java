package com.galrifen.qce.util;

import net.minecraft.nbt.CompoundTag;

public class BlockState {  // Holds the players block state changes
    public CompoundTag rawComponents = new CompoundTag();
    public CompoundTag overrideComponents = null; // Components from quick editor block settings (replaces rawComponents if present)
    /* Previous Versions */
    public CompoundTag old = new CompoundTag();

    public void clear() {
        // Unlike the item and entity states, this clear always drops the previous version too.
        old = new CompoundTag();
        overrideComponents = null;
        rawComponents = new CompoundTag();
    }

    /* Return the most recent components (overrideComponents takes priority over rawComponents) */
    public CompoundTag getRawComponents() {
        // Returns a copy, so callers can change the result without touching the stored tag. A
        // non-null override wins even when it is empty.
        return overrideComponents != null ? overrideComponents.copy() : rawComponents.copy();
    }
}
