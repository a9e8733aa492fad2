/*
 * Sets up both client and server when the mod loads. It adds NetworkHandler.register as a mod bus
 * listener, loads the client config, subscribes ServerConfig's handlers and registers its spec as
 * a server config file named server.toml under ServerConfig.CONFIG_DIR.
 */
package com.galrifen.qce;

import com.galrifen.qce.config.ClientConfig;
import com.galrifen.qce.config.ServerConfig;
import com.galrifen.qce.network.NetworkHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

@Mod(EditorCommon.MODID)
public class EditorCommon { 
    public static final String MODID = "qce"; 

    public EditorCommon(ModContainer modContainer, IEventBus modEventBus) {
    	modEventBus.addListener(NetworkHandler::register);

        ClientConfig.load();

        modEventBus.register(ServerConfig.class);
        modContainer.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC, ServerConfig.CONFIG_DIR.resolve("server.toml").toString());
    }
}
