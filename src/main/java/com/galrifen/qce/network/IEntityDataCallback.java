/*
 * Single-method callback for passing received entity data to implementers.
 */
package com.galrifen.qce.network;

import net.minecraft.nbt.CompoundTag;

public interface IEntityDataCallback {
    /**
     * Data arrives as an NBT compound tag.
     */
    void onEntityDataReceived(CompoundTag data);
}
