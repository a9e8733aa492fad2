/*
 * Keeps a client-side map of named colours, stored as a flat JSON object of name to hex string
 * under the qce config folder, and lays out the vault and backup folder trees. The static
 * initializer runs before any method here. It creates every folder, seeds the "Default" colour,
 * and moves loose files from the vault and backup roots into their item subfolders. load replaces
 * the map with the file's contents, or writes the seeded map when no file exists yet. addColour
 * and removeColour change the map and then rewrite the whole file through save.
 */
package com.galrifen.qce.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;

public class ClientConfig {
    private static final Path CONFIG_DIR =
            FMLPaths.CONFIGDIR.get().resolve("qce");

    private static final Path FILE =
            CONFIG_DIR.resolve("client.json");

    /**
     * A LinkedHashMap keeps insertion order, so the saved JSON lists colours in the order they
     * were added.
     */
    public static final Map<String, String> customColours =
            new LinkedHashMap<>();

    public static final Path VAULT_DIR = CONFIG_DIR.resolve("vault");
    public static final Path VAULT_ITEM_DIR = VAULT_DIR.resolve("item");
    public static final Path VAULT_ENTITY_DIR = VAULT_DIR.resolve("entity");
    public static final Path VAULT_BLOCK_DIR = VAULT_DIR.resolve("block");

    public static final Path BACKUP_DIR = CONFIG_DIR.resolve("backups");
    public static final Path BACKUP_ITEM_DIR = BACKUP_DIR.resolve("item");
    public static final Path BACKUP_ENTITY_DIR = BACKUP_DIR.resolve("entity");
    public static final Path BACKUP_BLOCK_DIR = BACKUP_DIR.resolve("block");

    /**
     * The map is cleared only after the file parses as a JSON object, so a malformed file throws
     * and leaves the map unchanged. A value that cannot be read as a string throws partway through
     * the loop and leaves the map partly filled.
     */
    public static void load() {
        if (!Files.exists(FILE)) {
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(FILE)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();

            customColours.clear();

            for (String key : root.keySet()) {
                customColours.put(key, root.get(key).getAsString());
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The file is rewritten whole from the map each time. The writer needs CONFIG_DIR to exist,
     * which the static initializer ensures.
     */
    public static void save() {
        JsonObject root = new JsonObject();

        for (Map.Entry<String, String> entry : customColours.entrySet()) {
            root.addProperty(entry.getKey(), entry.getValue());
        }

        try (Writer writer = Files.newBufferedWriter(FILE)) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            gson.toJson(root, writer);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Normalizes the hex before storing: "ff8800" becomes "#ff8800" and then "#FF8800". An
     * existing name is overwritten, and every change is written straight to disk.
     */
    public static void addColour(String name, String hex) {

        if (!hex.startsWith("#")) {
            hex = "#" + hex;
        }

        hex = hex.toUpperCase();

        customColours.put(name, hex);
        save();
    }


    static {
        // The root folder is created before the rest, since every other path sits under it.
        // "Default" is put into the map here, so a first load with no file saves it.
        createDir(CONFIG_DIR);
        customColours.put("Default", "#FFFFFF");

        createDir(VAULT_DIR);

        // The item folder must exist before moveNonFolders moves files into it.
        createDir(VAULT_ITEM_DIR);
        //Use to Move Vault and Backup  to new Format after Update.
        moveNonFolders(VAULT_DIR, VAULT_ITEM_DIR);
        createDir(VAULT_ENTITY_DIR);
        createDir(VAULT_BLOCK_DIR);

        createDir(BACKUP_DIR);

        createDir(BACKUP_ITEM_DIR);
        moveNonFolders(BACKUP_DIR, BACKUP_ITEM_DIR);
        createDir(BACKUP_ENTITY_DIR);
        createDir(BACKUP_BLOCK_DIR);
    }


    /**
     * Creates any missing parent folders and does nothing when the folder already exists.
     */
    public static void createDir(Path path){
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new RuntimeException("Failed to create directory:" + path, e);
        }

    }

    public static void removeColour(String name) {
        customColours.remove(name);
        save();
    }

    /**
     * Moves each plain file directly inside source into target, replacing any file of the same
     * name there. Subfolders, including target itself when it lives inside source, are skipped,
     * and the move is not recursive. A failure on one file is printed and the loop goes on. A
     * failure to list source is printed, not thrown.
     */
    public static void moveNonFolders(Path source, Path target) {
        try {
            if (!Files.exists(target)) {
                Files.createDirectory(target);
            }

            try (Stream<Path> paths = Files.list(source)) {
                paths.forEach(path -> {
                    try {
                        if (!Files.isDirectory(path)) {
                            Path destination = target.resolve(path.getFileName());
                            Files.move(path, destination, StandardCopyOption.REPLACE_EXISTING);
                            System.out.println("Updater: Moved: " + path.getFileName());
                        }
                    } catch (IOException e) {
                        System.err.println("Updater: Failed to move " + path + ": " + e.getMessage());
                    }
                });
            }
        } catch (IOException e) {
            System.err.println("Updater: Failed to Move Files to new format: " + e.getMessage());
        }
    }
}
