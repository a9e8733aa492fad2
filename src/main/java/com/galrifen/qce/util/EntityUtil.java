package com.galrifen.qce.util;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;

public class EntityUtil {  // Client side only

    /**
     * The entity under the player's crosshair, as the client's hit result has it, or null when the
     * crosshair is on no entity (or on the player itself).
     */
    public static Entity getLookedAtEntity(Player player) {
        if (Minecraft.getInstance().hitResult instanceof EntityHitResult hit && hit.getEntity() != player) {
            return hit.getEntity();
        }
        return null;
    }
}
