/*
 * Stores JSON snapshots as files named by their millisecond timestamp, in a vault or backup folder
 * picked by a backup flag and a type code. Every public method first calls selectFolder, which
 * sets the shared static folder field that the rest of that call reads. save calls list and delete
 * with the same arguments, so the folder stays the same through the call. Backups are capped by
 * deleting the oldest file before a new one is written, while vault saves are never pruned.
 */
package com.galrifen.qce.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galrifen.qce.util.Logger;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SaveManager {

    /**
     * Shared by all calls and reset at the start of each public method. It holds no state between
     * calls that can be relied on.
     */
    private static Path folder;

    /**
     * Type 1 selects the item folder, 2 the entity folder and 3 the block folder. Any other value
     * leaves the vault or backup root.
     */
    private static void selectFolder(boolean backup, int type) {
        if (backup) {
            folder = ClientConfig.BACKUP_DIR;
            switch (type) {
                case 1 -> folder = ClientConfig.BACKUP_ITEM_DIR;
                case 2 -> folder = ClientConfig.BACKUP_ENTITY_DIR;
                case 3 -> folder = ClientConfig.BACKUP_BLOCK_DIR;
            }
        } else {
            folder = ClientConfig.VAULT_DIR;
            switch (type) {
                case 1 -> folder = ClientConfig.VAULT_ITEM_DIR;
                case 2 -> folder = ClientConfig.VAULT_ENTITY_DIR;
                case 3 -> folder = ClientConfig.VAULT_BLOCK_DIR;
            }
        }

    }

    public static void save(JsonObject data, boolean backup, int type) {
        selectFolder(backup, type);

        try {
            long time = System.currentTimeMillis();

            List<Long> list = list(backup, type);

            // The list is sorted, so getFirst is the oldest timestamp. With exactly six backups
            // one is removed and one added, so the count stays at six. With more than six, only
            // one is removed per save.
            if (list.size() >= 6 && backup) {
                delete(list.getFirst(), true, type);
            }

            // Two saves in the same millisecond resolve to the same name, and the second
            // overwrites the first.
            Path file = folder.resolve(time + ".json");

            try (Writer writer = Files.newBufferedWriter(file)) {
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                gson.toJson(data, writer);
            }

        } catch (Exception e) {
            throw new RuntimeException("Failed to save backup", e);
        }
    }

    /**
     * Returns null after logging when no file has this timestamp. Read or parse failures are
     * thrown instead.
     */
    public static JsonObject load(long time, boolean backup, int type) {
        selectFolder(backup, type);

        Path file = folder.resolve(time + ".json");

        if (!Files.exists(file)) {
            Logger.error("File Path Null: " + file);
            return null;
        }

        try (Reader reader = Files.newBufferedReader(file)) {
            return JsonParser.parseReader(reader).getAsJsonObject();

        } catch (Exception e) {
            throw new RuntimeException("Failed to load backup", e);
        }
    }

    /**
     * Turns each "*.json" name into its timestamp, for example "1700000000000.json" becomes
     * 1700000000000. Any exception, such as a name that is not a number or a missing folder, ends
     * the scan silently. What was gathered so far is returned, sorted ascending.
     */
    public static List<Long> list(boolean backup, int type) {
        selectFolder(backup, type);

        List<Long> list = new ArrayList<>();

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder, "*.json")) {
            for (Path p : stream) {
                String name = p.getFileName().toString();

                String num = name.replace(".json", "");

                list.add(Long.parseLong(num));
            }
        } catch (Exception ignored) {
        }

        Collections.sort(list);

        return list;
    }

    /**
     * A missing file is a no-op, and I/O errors are swallowed.
     */
    public static void delete(long time, boolean backup, int type) {
        selectFolder(backup, type);

        try {
            Files.deleteIfExists(folder.resolve(time + ".json"));
        } catch (IOException ignored) {
        }
    }

}
