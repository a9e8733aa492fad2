/*
 * Declares the qce server config spec. Three sections hold toggles for who may open the editor,
 * who may make full or name-only edits along with a user allow list, and which log levels are
 * shown. The static initializer creates the qce config folder, then defines every entry on one
 * builder and builds SPEC last. Each define returns a handle whose value reflects the loaded
 * config file. The two event handlers do nothing.
 */
package com.galrifen.qce.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ServerConfig {
    public static final Path CONFIG_DIR =
            FMLPaths.CONFIGDIR.get().resolve("qce");

    public static final ModConfigSpec.Builder BUILDER;
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue OpenOperatorRequired;
    public static final ModConfigSpec.BooleanValue OpenCreativeRequired;
    public static final ModConfigSpec.BooleanValue WhiteList;
    public static final ModConfigSpec.BooleanValue FullOperatorRequired;
    public static final ModConfigSpec.BooleanValue FullCreativeRequired;
    public static final ModConfigSpec.BooleanValue NameOperatorRequired;
    public static final ModConfigSpec.BooleanValue NameCreativeRequired;
    public static final ModConfigSpec.BooleanValue Info;
    public static final ModConfigSpec.BooleanValue Warn;
    public static final ModConfigSpec.BooleanValue Error;
    public static final ModConfigSpec.BooleanValue Debug;

    /**
     * Default is an empty list. The validator accepts only String elements, and the supplier gives
     * an empty string for a new element.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>>  AllowedUsers;

    static {
        try {
            Files.createDirectories(CONFIG_DIR);
        } catch (IOException e) {
            throw new RuntimeException("Failed to create config directory", e);
        }
        BUILDER = new ModConfigSpec.Builder();

        //Open UI
        BUILDER.push("Open GUI");
        // Each push and pop pair nests the keys between them under that section name. These key
        // strings are the names written in the config file.
        OpenOperatorRequired = BUILDER.define("Op(4) Required", true);
        OpenCreativeRequired = BUILDER.define("Creative Required", false);
        BUILDER.pop();

        //Edit Control
        BUILDER.push("Control");
        WhiteList = BUILDER.define("WhiteList", false);
        // Sits in the same "Control" section as the full and name-only toggles.
        AllowedUsers = BUILDER.defineList("Full AllowList", List.of(), () -> "", o -> o instanceof String);
        FullOperatorRequired =  BUILDER.define("Full Op", true);
        FullCreativeRequired = BUILDER.define("Full Creative", false);

        NameOperatorRequired =  BUILDER.define("Name-Only Op", true);
        NameCreativeRequired = BUILDER.define("Name-Only Creative", false);
        BUILDER.pop();

        BUILDER.push("Debug / Logging");
        Info = BUILDER.define("Display Info", false);
        Warn = BUILDER.define("Display Warnings", false);
        Error = BUILDER.define("Display Errors", false);
        Debug = BUILDER.define("Enable Debugging (WIP)", false);
        BUILDER.pop();

        // Built after the last pop, so SPEC holds every entry defined above. Anything defined
        // after this line would not be in it.
        SPEC = BUILDER.build();
    }

    /**
     * Both handlers receive config load and reload events but do nothing.
     */
    @SubscribeEvent
    public static void onLoad(final ModConfigEvent.Loading event) {

    }

    @SubscribeEvent
    public static void onReload(final ModConfigEvent.Reloading event) {

    }

}
