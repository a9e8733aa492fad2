package com.galrifen.qce;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import com.galrifen.qce.client.ClientKeybind;
import com.galrifen.qce.client.ClientPermissionState;
import com.galrifen.qce.client.EntityComponentState;
import com.galrifen.qce.client.screen.EntityEditorScreen;
import com.galrifen.qce.client.screen.ItemEditorScreen;
import com.galrifen.qce.config.ClientConfig;
import com.galrifen.qce.config.ServerConfig;

import org.junit.jupiter.api.BeforeEach;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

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
            LOOSE_FILES_MOVED = Files.exists(ClientConfig.VAULT_ITEM_DIR.resolve("100.json")) && Files.exists(ClientConfig.BACKUP_ITEM_DIR.resolve("200.json"))
                    && !Files.exists(qce.resolve("vault/100.json")) && !Files.exists(qce.resolve("backups/200.json"));
        } catch (IOException | ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    protected Host host;

    @BeforeEach
    void newWorld() throws IOException {
        for (Path folder : new Path[]{ClientConfig.VAULT_ITEM_DIR, ClientConfig.VAULT_ENTITY_DIR, ClientConfig.BACKUP_ITEM_DIR, ClientConfig.BACKUP_ENTITY_DIR}) {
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
        ClientKeybind.Mode.set(ClientKeybind.Mode.Item);
        // The mod's static state from an earlier test: no answer is awaited, no box is to be reread.
        ClientPermissionState.waiting = false;
        EntityComponentState.waiting = false;
        ItemEditorScreen.compdirty = false;
        EntityEditorScreen.compdirty = false;
    }

    /** Presses the editor key and ticks until the server's answer has come back. */
    protected void pressEditorKey() throws InterruptedException {
        host.key(324, false);
        host.tick(4);
    }

    /** In Entity mode, aims at the target (or at nothing), presses the key and ticks through both answers. */
    protected void openEntityEditorOn(Entity target) throws InterruptedException {
        ClientKeybind.Mode.set(ClientKeybind.Mode.Entity);
        host.look(target == null ? null : target.getId());
        host.key(324, false);
        host.tick(8);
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
        return widgets(message).stream().findFirst()
                .orElseThrow(() -> new AssertionError("No widget \"" + message + "\" on " + host.minecraft.screen));
    }

    /** Clicks the middle of a widget. */
    protected void click(AbstractWidget widget) {
        host.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    /** The widgets of the open screen whose message is the given text. */
    protected List<AbstractWidget> widgets(String message) {
        return host.minecraft.screen.children().stream().filter(c -> c instanceof AbstractWidget w && w.getMessage().getString().equals(message))
                .map(AbstractWidget.class::cast).toList();
    }

    /** Clicks an edit box, deletes its text and types the new one. */
    protected void retype(AbstractWidget box, String text) {
        click(box);
        for (int i = ((EditBox) box).getValue().length(); i > 0; i--) host.key(259, false);
        host.type(text);
    }

    /** Selects all of the Components tab's box and types the new text. */
    protected void retypeBox(String text) {
        click(compBox());
        host.key(65, true);
        host.type(text);
    }

    /** The Components tab's text box. */
    protected MultiLineEditBox compBox() {
        return (MultiLineEditBox) host.minecraft.screen.children().stream().filter(MultiLineEditBox.class::isInstance).findFirst().orElseThrow();
    }

    /** What one frame of the open screen draws, of one kind ("text", "item", "entity"). */
    protected List<String> drawnOps(String kind) {
        GuiGraphics graphics = new GuiGraphics();
        host.minecraft.screen.render(graphics, 0, 0, 0);
        return graphics.getOps().stream().filter(op -> op.kind().equals(kind)).map(GuiGraphics.Op::text).toList();
    }

    protected List<String> drawn() {
        return drawnOps("text");
    }

    /** The string drawn at x, y, such as the access level at 120, 45. */
    protected String textAt(int x, int y) {
        GuiGraphics graphics = new GuiGraphics();
        host.minecraft.screen.render(graphics, 0, 0, 0);
        return graphics.getOps().stream().filter(op -> op.kind().equals("text") && op.x() == x && op.y() == y)
                .map(GuiGraphics.Op::text).findFirst().orElse(null);
    }

    /** The server's held item. */
    protected CompoundTag held() {
        return (CompoundTag) host.serverPlayer.getMainHandItem().saveOptional(host.server.overworld().registryAccess());
    }

    /** The vault or backup files of a folder, oldest first. */
    protected static List<Path> files(Path folder) throws IOException {
        try (Stream<Path> files = Files.list(folder)) {
            return files.sorted(Comparator.comparingLong(file -> Long.parseLong(file.getFileName().toString().replace(".json", "")))).toList();
        }
    }
}
