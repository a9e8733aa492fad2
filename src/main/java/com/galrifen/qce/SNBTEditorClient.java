package com.galrifen.qce;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Earlier client-only setup for the same mod id, no longer an entry point: the loader constructs
 * EditorClient.
 */
@EventBusSubscriber(modid = SNBTEditor.MODID, value = Dist.CLIENT)
public class SNBTEditorClient {
    public SNBTEditorClient(ModContainer container) {
        // Lets the mod list open NeoForge's generic configuration screen for this mod's configs.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    /**
     * Subscribed on the client but does nothing during client setup.
     */
    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) { }
}
