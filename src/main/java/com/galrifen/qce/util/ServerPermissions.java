/*
 * Checks a server player against ServerConfig switches in order and returns false at the first
 * failing rule. Opening, full editing and name editing each have their own creative and operator
 * switches, and full editing adds an optional name whitelist.
 */
package com.galrifen.qce.util;

import com.galrifen.qce.config.ServerConfig;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

public class ServerPermissions {

    /**
     * Shared by all players. Only canOpenEditor writes it, on denial, and a passing check leaves
     * the old value.
     */
    public static String reason = "Unknown";

    public static boolean canOpenEditor(ServerPlayer player){
        if (ServerConfig.OpenCreativeRequired.get() && !player.isCreative()){
            reason = "Creative Required";
            return false;
        }
        if (ServerConfig.OpenOperatorRequired.get() && !player.hasPermissions(Commands.LEVEL_OWNERS)){
            reason = "Operator Required";
            return false;
        }
        return true; //If all checks are passed, the player may open the editor.
    }

    public static boolean canFullEdit(ServerPlayer player){
        String name = player.getGameProfile().getName();
        if (ServerConfig.FullCreativeRequired.get() && !player.isCreative()){
            return false;
        }
        if (ServerConfig.FullOperatorRequired.get() && !player.hasPermissions(Commands.LEVEL_OWNERS)){
            return false;
        }
        // Applies only when the whitelist switch is on, and matches the exact profile name against
        // the configured list.
        if (ServerConfig.WhiteList.get() && !ServerConfig.AllowedUsers.get().contains(name)) {
            return false;
        }
        return true;
    }

    public static boolean canNameEdit(ServerPlayer player){
        if (ServerConfig.NameCreativeRequired.get() && !player.isCreative()){
            return false;
        }
        if (ServerConfig.NameOperatorRequired.get() && !player.hasPermissions(Commands.LEVEL_OWNERS)){
            return false;
        }
        return true;
    }
}
