package com.galrifen.qce;

import com.galrifen.qce.config.ClientConfig;
import com.galrifen.qce.config.ServerConfig;
import com.galrifen.qce.network.NetworkHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

/**
 * Earlier common setup for the mod, no longer an entry point: the loader constructs EditorCommon.
 */
public class SNBTEditor {
    public static final String MODID = "qce";

    public SNBTEditor(ModContainer modContainer, IEventBus modEventBus) {
        // Packet registration waits for the mod-bus event that NetworkHandler::register listens
        // for.
        modEventBus.addListener(NetworkHandler::register);
        ClientConfig.load();
        modEventBus.register(ServerConfig.class);
        // Server config is read from server.toml inside ServerConfig.CONFIG_DIR.
        modContainer.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC, ServerConfig.CONFIG_DIR.resolve("server.toml").toString());
    }
}
