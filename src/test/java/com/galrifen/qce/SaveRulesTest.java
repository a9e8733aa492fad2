/*
 * Exercises SaveManager's save, list and load across the three kinds and both the vault and backup
 * sides, using small JSON entries with one property. Files are named by a time number with a .json
 * suffix, list returns those numbers in numeric order, and load returns null when the number, side
 * or kind has no such file. The vault keeps every entry it is given.
 */
package com.galrifen.qce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import com.galrifen.qce.config.ClientConfig;
import com.galrifen.qce.config.SaveManager;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** SaveManager: vault and backup folders per kind (1 item, 2 entity, 3 block). */
class SaveRulesTest extends WorldTest {
    /**
     * Indexed by kind minus one, so kind 1 is items, 2 entities and 3 blocks.
     */
    private static final Path[] VAULTS = {ClientConfig.VAULT_ITEM_DIR, ClientConfig.VAULT_ENTITY_DIR, ClientConfig.VAULT_BLOCK_DIR};
    private static final Path[] BACKUPS = {ClientConfig.BACKUP_ITEM_DIR, ClientConfig.BACKUP_ENTITY_DIR, ClientConfig.BACKUP_BLOCK_DIR};

    private static JsonObject entry(String value) {
        JsonObject json = new JsonObject();
        json.addProperty("v", value);
        return json;
    }

    private static List<String> names(Path folder) throws IOException {
        try (Stream<Path> list = Files.list(folder)) {
            return list.map(p -> p.getFileName().toString()).sorted().toList();
        }
    }

    /**
     * Writes one entry per time straight to the folder, named time.json and holding t followed by
     * the time.
     */
    private static void write(Path folder, long... times) throws IOException {
        for (long time : times) Files.writeString(folder.resolve(time + ".json"), entry("t" + time).toString());
    }

    /** WorldTest leaves the block folders alone, so they are emptied here. */
    @AfterEach
    void emptyBlockFolders() throws IOException {
        for (Path folder : new Path[]{ClientConfig.VAULT_BLOCK_DIR, ClientConfig.BACKUP_BLOCK_DIR}) {
            for (String name : names(folder)) Files.delete(folder.resolve(name));
        }
    }

    @Test
    void eachKindAndSideHasItsOwnFolder() throws Exception {
        for (int type = 1; type <= 3; type++) {
            // false saves to the vault and true to the backups, as the folder lookup below
            // expects.
            SaveManager.save(entry("vault" + type), false, type);
            SaveManager.save(entry("backup" + type), true, type);
        }
        for (int type = 1; type <= 3; type++) {
            for (boolean backup : new boolean[]{false, true}) {
                Path folder = (backup ? BACKUPS : VAULTS)[type - 1];
                List<String> names = names(folder);
                assertEquals(1, names.size(), folder + " " + names);
                // The single file's name, less .json, is the time number that list and load take.
                long time = Long.parseLong(names.getFirst().replace(".json", ""));
                assertEquals(List.of(time), SaveManager.list(backup, type));
                assertEquals(entry((backup ? "backup" : "vault") + type), SaveManager.load(time, backup, type));
            }
        }
    }

    @Test
    void listIsSortedByTimeNotByName() throws Exception {
        write(ClientConfig.VAULT_ENTITY_DIR, 300, 1000, 20, 9);
        // As strings, 1000 and 20 would sort before 300 and 9; numeric order puts 9 first.
        assertEquals(List.of(9L, 20L, 300L, 1000L), SaveManager.list(false, 2));
    }

    @Test
    void theVaultKeepsEverything() throws Exception {
        write(ClientConfig.VAULT_ITEM_DIR, 1, 2, 3, 4, 5, 6);
        // Six existing files plus one save gives seven, and 1.json, the smallest time, is still
        // there.
        SaveManager.save(entry("new"), false, 1);
        assertEquals(7, SaveManager.list(false, 1).size());
        assertTrue(Files.exists(ClientConfig.VAULT_ITEM_DIR.resolve("1.json")));
    }

    @Test
    void loadingAMissingEntryGivesNull() throws Exception {
        write(ClientConfig.VAULT_ENTITY_DIR, 42);
        // A missing time, the wrong side and the wrong kind each give null rather than an
        // exception.
        assertNull(SaveManager.load(43, false, 2));
        assertNull(SaveManager.load(42, true, 2));
        assertNull(SaveManager.load(42, false, 1));
    }

}
