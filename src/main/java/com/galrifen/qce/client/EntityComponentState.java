/*
 * Static client state for one entity data request. ClientKeybind arms and polls its wait fields
 * and target, and EntityEditorScreen loads its tag from data.
 */
package com.galrifen.qce.client;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public class EntityComponentState {
    public static int entityId = -1;
    public static CompoundTag data = new CompoundTag();

    public static boolean waiting = false;
    public static long lastCheck = 0L;
    public static long startTime = 0L;
    public static boolean responded = false;
    public static Entity target = null;
}
