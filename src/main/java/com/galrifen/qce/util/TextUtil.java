package com.galrifen.qce.util;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class TextUtil {

    // Util to display a short status message over the client hotbar
    public static void showOverlayMessage(String text) {
        // Client-side only. false keeps the text colour fixed instead of animating it.
        Minecraft.getInstance().gui.setOverlayMessage(Component.literal(text), false);
    }
}
