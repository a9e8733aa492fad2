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

    private static Path LOC;

    private static void Folder(boolean back, int type) {
        if (back) {
            LOC = ClientConfig.BAK;
            switch (type) {
                case 1 -> LOC = ClientConfig.BAKI;
                case 2 -> LOC = ClientConfig.BAKE;
                case 3 -> LOC = ClientConfig.BAKB;
            }
        } else {
            LOC = ClientConfig.VAL;
            switch (type) {
                case 1 -> LOC = ClientConfig.VALI;
                case 2 -> LOC = ClientConfig.VALE;
                case 3 -> LOC = ClientConfig.VALB;
            }
        }

    }

    public static void save(JsonObject data, boolean backup, int type) {
        Folder(backup, type);

        try {
            long time = System.currentTimeMillis();

            List<Long> list = list(backup, type);

            if (list.size() >= 6 && backup) {
                delete(list.getFirst(), true, type);
            }

            Path file = LOC.resolve(time + ".json");

            try (Writer writer = Files.newBufferedWriter(file)) {
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                gson.toJson(data, writer);
            }

        } catch (Exception e) {
            throw new RuntimeException("Failed to save backup", e);
        }
    }

    public static JsonObject load(long time, boolean backup, int type) {
        Folder(backup, type);

        Path file = LOC.resolve(time + ".json");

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

    public static List<Long> list(boolean backup, int type) {
        Folder(backup, type);

        List<Long> list = new ArrayList<>();

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(LOC, "*.json")) {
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

    public static void delete(long time, boolean backup, int type) {
        Folder(backup, type);

        try {
            Files.deleteIfExists(LOC.resolve(time + ".json"));
        } catch (IOException ignored) {
        }
    }

}
