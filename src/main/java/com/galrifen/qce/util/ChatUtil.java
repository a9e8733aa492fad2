/*
 * Displays a plain text string in the client's overlay message area above the hotbar.
 */
package com.galrifen.qce.util;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ChatUtil {
    public static void showOverlayMessage(String text){
        // Passing false keeps the text colour fixed rather than cycling through colours.
        Minecraft.getInstance().gui.setOverlayMessage(Component.literal(text), false);
    }
}
