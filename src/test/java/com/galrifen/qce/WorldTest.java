package com.galrifen.qce;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import com.galrifen.qce.client.ClientKeybind;
import com.galrifen.qce.config.ClientConfig;
import com.galrifen.qce.config.ServerConfig;

import org.junit.jupiter.api.BeforeEach;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;

import qce.example.Host;

/**
 * Loads the mod once per test run, as the start does, into a game directory whose vault and
 * backups folders hold loose files from before the item/entity/block split; each test then gets
 * a new world with the default server config and empty vaults and backups.
 */
abstract class WorldTest {
    static final Path GAME_DIR;
    /** Whether loading the mod moved the loose vault and backup files into the item folders. */
    static final boolean LOOSE_FILES_MOVED;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("qce-test");
            Path qce = GAME_DIR.resolve("config/qce");
            Files.createDirectories(qce.resolve("vault"));
            Files.createDirectories(qce.resolve("backups"));
            Files.writeString(qce.resolve("vault/100.json"), "{\"components\":{},\"item\":\"minecraft:apple\",\"count\":1}");
            Files.writeString(qce.resolve("backups/200.json"), "{\"components\":{},\"item\":\"minecraft:stone\",\"count\":1}");
            Host.loadMod(GAME_DIR);
            LOOSE_FILES_MOVED = Files.exists(ClientConfig.VALI.resolve("100.json")) && Files.exists(ClientConfig.BAKI.resolve("200.json"))
                    && !Files.exists(qce.resolve("vault/100.json")) && !Files.exists(qce.resolve("backups/200.json"));
        } catch (IOException | ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    protected Host host;

    @BeforeEach
    void newWorld() throws IOException {
        for (Path folder : new Path[]{ClientConfig.VALI, ClientConfig.VALE, ClientConfig.BAKI, ClientConfig.BAKE}) {
            try (Stream<Path> files = Files.list(folder)) {
                files.forEach(file -> {
                    try {
                        Files.delete(file);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
            }
        }
        Files.deleteIfExists(ServerConfig.CONFIG_DIR.resolve("server.toml"));
        host = new Host();
        ClientKeybind.mode.set(ClientKeybind.mode.Item);
    }

    /** Presses the editor key and ticks until the server's answer has come back. */
    protected void pressEditorKey() throws InterruptedException {
        host.key(324, false);
        host.tick(4);
    }

    /** Rewrites one line of server.toml, e.g. ("\"Op(4) Required\" = true", "... = false"), and reloads it. */
    protected void setConfig(String line, String replacement) throws IOException {
        Path file = ServerConfig.CONFIG_DIR.resolve("server.toml");
        String toml = Files.readString(file);
        if (!toml.contains(line)) throw new IllegalArgumentException(line + " not in " + toml);
        Files.writeString(file, toml.replace(line, replacement));
        host.reload();
    }

    /** The widget of the open screen whose message or value is the given text. */
    protected AbstractWidget widget(String message) {
        for (GuiEventListener child : host.minecraft.screen.children()) {
            if (child instanceof AbstractWidget widget && widget.getMessage().getString().equals(message)) return widget;
        }
        throw new AssertionError("No widget \"" + message + "\" on " + host.minecraft.screen);
    }

    /** Clicks the middle of a widget. */
    protected void click(AbstractWidget widget) {
        host.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }
}
