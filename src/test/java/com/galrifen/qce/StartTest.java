/*
 * Checks what the one-time mod load in WorldTest's static block leaves behind: the registered
 * network payloads, the config files, the six vault and backup folders, and the loose files moved
 * into the item folders.
 */
package com.galrifen.qce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.galrifen.qce.config.ClientConfig;
import com.galrifen.qce.config.ServerConfig;

import org.junit.jupiter.api.Test;

import net.neoforged.neoforge.network.registration.NetworkRegistry;

class StartTest extends WorldTest {
    @Test
    void startRegistersPayloadsAndMakesTheConfigFolders() {
        assertEquals(4, NetworkRegistry.getPayloads().size());
        // newWorld deletes server.toml before each test, so this passes only if the file is
        // written again for the new world.
        assertTrue(Files.exists(ServerConfig.CONFIG_DIR.resolve("server.toml")));
        assertTrue(Files.exists(ServerConfig.CONFIG_DIR.resolve("client.json")));
        for (var folder : new java.nio.file.Path[]{ClientConfig.VAULT_ITEM_DIR, ClientConfig.VAULT_ENTITY_DIR, ClientConfig.VAULT_BLOCK_DIR,
                ClientConfig.BACKUP_ITEM_DIR, ClientConfig.BACKUP_ENTITY_DIR, ClientConfig.BACKUP_BLOCK_DIR}) {
            assertTrue(Files.isDirectory(folder), folder.toString());
        }
        assertTrue(LOOSE_FILES_MOVED);
    }
}
