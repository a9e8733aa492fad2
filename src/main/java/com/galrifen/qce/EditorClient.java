/*
 * Makes NeoForge's built-in configuration screen this mod's config screen on the client. The
 * constructor registers that screen factory with the mod container. The client setup listener is
 * subscribed but does nothing.
 */
package com.galrifen.qce;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = EditorCommon.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = EditorCommon.MODID, value = Dist.CLIENT)
public class EditorClient { 
    public EditorClient(ModContainer container) {
        // Allows NeoForge to create a config screen for this mod's configs.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
    }
}
