/*
 * Boots the editor mod in process and drives it the way a player would. loadMod builds the mod
 * into one static container and must run before any Host is constructed, because the constructor,
 * reload and config all read that container. Each Host pairs a server world and player with a
 * client Minecraft and LocalPlayer that share one profile. It turns input (key, click, drag, type,
 * scroll) into calls on the open screen, runs queued work on both sides with tick, and prints what
 * the player sees with describe. A pending mouse press is tracked and released before most other
 * inputs.
 */
package qce.example;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.galrifen.qce.EditorClient;
import com.galrifen.qce.EditorCommon;
import com.galrifen.qce.client.ClientKeybind;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * The host's part, as the game and its loader would do it: loads the mod once, starts a small
 * single-player world, and turns input into key presses, clicks, typing and ticks.
 */
public final class Host {
    /**
     * Shared by every Host in the JVM and set once by loadMod; the constructor, reload and config
     * dereference it, so a Host built before loadMod fails with a NullPointerException.
     */
    private static ModContainer mod;

    public final MinecraftServer server;
    public final Minecraft minecraft;
    public final ServerPlayer serverPlayer;
    public final LocalPlayer player;
    public final Entity zombie;
    public final Entity villager;
    /**
     * Last pointer position: drag takes its deltas from it, release sends the button-up here, and
     * describe renders at it.
     */
    private double mouseX, mouseY;
    /**
     * True from a click that reached a screen until the matching release; release() sends
     * mouseReleased only while this is set.
     */
    private boolean mouseDown;
    /**
     * The overlay message that describe last saw, compared by identity so the same message object
     * is printed once rather than on every describe.
     */
    private Component shownOverlay;

    /** Constructs the mod's entry classes and subscribers and posts the registration events, once. */
    public static ModContainer loadMod(Path gameDir) throws ReflectiveOperationException {
        // Later calls return the same container without posting the registration events again, so
        // payloads and key mappings are registered once however many Hosts a run builds.
        if (mod != null) return mod;
        // Set before the mod classes are constructed, so paths they resolve through FMLPaths point
        // under gameDir.
        FMLPaths.loadAbsolutePaths(gameDir);
        mod = new ModContainer(EditorCommon.MODID, Dist.CLIENT);
        mod.constructMod(EditorCommon.class);
        mod.constructMod(EditorClient.class);
        mod.injectSubscriber(EditorClient.class);
        mod.injectSubscriber(ClientKeybind.class);
        // Posted only after the constructors and subscribers are in place; posted earlier, no
        // handler would receive them.
        mod.getEventBus().post(new RegisterPayloadHandlersEvent());
        mod.getEventBus().post(new RegisterKeyMappingsEvent());
        mod.getEventBus().post(new FMLClientSetupEvent());
        return mod;
    }

    /** Starts a world: the server config is loaded, an op-4 creative player holds a diamond sword. */
    public Host() {
        ServerLevel level = new ServerLevel(BuiltInRegistries.worldRegistries());
        server = new MinecraftServer(level);
        // Only SERVER configs are loaded here, the same set reload() re-reads later.
        for (ModConfig config : mod.getConfigs()) {
            if (config.getType() == ModConfig.Type.SERVER) config.load();
        }
        minecraft = new Minecraft(server);
        minecraft.level = new ClientLevel(level);
        // The UUID is derived from the name bytes, so the player has the same id on every run.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev");
        serverPlayer = new ServerPlayer(level, profile);
        player = new LocalPlayer(minecraft.level, profile);
        serverPlayer.client = player;
        minecraft.player = player;
        // The player is both in the server's player list and added to the level as an entity;
        // describe leaves it out because it is a Player.
        server.getPlayers().add(serverPlayer);
        level.addFreshEntity(serverPlayer);
        // These go through the same public helpers the tests call, so both the server and the
        // client player get the same op level and game mode.
        op(4);
        gamemode(GameType.CREATIVE);
        give("minecraft:diamond_sword", 1);
        // The zombie stands at x 2.5 facing yaw 90 and the villager at x -2.5 facing -90; tests
        // check that a respawn keeps [2.5d,64.0d,0.5d] and [90.0f,0.0f]. Age:0 makes the villager
        // an adult.
        zombie = spawn("{id:\"minecraft:zombie\",Pos:[2.5d,64.0d,0.5d],Rotation:[90.0f,0.0f],Health:20.0f,IsBaby:0b,LeftHanded:0b}");
        villager = spawn("{id:\"minecraft:villager\",Pos:[-2.5d,64.0d,0.5d],Rotation:[-90.0f,0.0f],Health:20.0f,Age:0,"
                + "VillagerData:{level:1,profession:\"minecraft:farmer\",type:\"minecraft:plains\"},Offers:{Recipes:[]}}");
    }

    /** Spawns an entity from its SNBT, as a summon command would. */
    public Entity spawn(String snbt) {
        try {
            // loadEntityRecursive parses the entity along with any passengers and calls the
            // callback for each one; the callback adds it to the overworld, so the returned entity
            // is already in the world.
            return EntityType.loadEntityRecursive(TagParser.parseTag(snbt), server.overworld(), entity -> {
                server.overworld().addFreshEntity(entity);
                return entity;
            });
        } catch (CommandSyntaxException e) {
            // Malformed SNBT becomes an unchecked exception: Start prints it as an error line, and
            // a test fails on it.
            throw new IllegalArgumentException(e);
        }
    }

    private Screen screen() {
        return minecraft.screen;
    }

    private void release() {
        // Only a press that reached a screen is released, at the last pointer position, so a click
        // followed by drags ends where the drag left off; if the screen closed in between, the
        // flag is simply cleared.
        if (mouseDown && screen() != null) screen().mouseReleased(mouseX, mouseY, 0);
        mouseDown = false;
    }

    /** A key press: the open screen gets it; with none open, the key mappings bound to it are clicked. */
    public void key(int code, boolean ctrl) {
        // Any held button is released first, so a key never arrives mid-drag.
        release();
        if (screen() != null) {
            // Modifier 2 is the Ctrl bit in GLFW's modifier mask; the scan code is always 0.
            screen().keyPressed(code, 0, ctrl ? 2 : 0);
        } else {
            // With no screen open, the key goes to the key mappings bound to it, matched with the
            // Ctrl or no-modifier variant.
            KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(code),
                    ctrl ? KeyModifier.CONTROL : KeyModifier.NONE);
        }
    }

    /** Presses the left button at x, y; it is released before the next command that isn't a drag. */
    public void click(double x, double y) {
        // A new click first releases the previous press at its old position.
        release();
        mouseX = x;
        mouseY = y;
        if (screen() != null) {
            // The flag is set only when a screen receives the press; with no screen, the position
            // is still recorded.
            mouseDown = true;
            screen().mouseClicked(x, y, 0);
        }
    }

    /**
     * Moves with the button held, passing the movement since the last position as deltas; for
     * example, after a click at 10,20, a drag to 15,18 sends dx 5 and dy -2. The position updates
     * even when no screen is open.
     */
    public void drag(double x, double y) {
        if (screen() != null) screen().mouseDragged(x, y, 0, x - mouseX, y - mouseY);
        mouseX = x;
        mouseY = y;
    }

    public void type(String text) {
        release();
        // The screen is looked up again for each character, so if one character closes it, the
        // characters after it are dropped.
        for (char c : text.toCharArray()) {
            if (screen() != null) screen().charTyped(c, 0);
        }
    }

    /**
     * The amount goes on the vertical axis only; the horizontal scroll is always 0.
     */
    public void scroll(double x, double y, double amount) {
        release();
        if (screen() != null) screen().mouseScrolled(x, y, 0, amount);
    }

    /** Each tick is 50 ms: the queued work of both sides runs, then the client tick event is posted. */
    public void tick(int ticks) throws InterruptedException {
        release();
        for (int i = 0; i < ticks; i++) {
            // A real 50 ms sleep per tick, so tick(20) takes at least a second of wall time.
            Thread.sleep(50);
            // The crosshair leaves an entity that is gone, as the game's next pick would find.
            if (minecraft.hitResult instanceof EntityHitResult hit && hit.getEntity().isRemoved()) minecraft.hitResult = null;
            // The server's queue runs before the client's, and the tick event is posted only after
            // both have run.
            server.runAllTasks();
            minecraft.runAllTasks();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    public void look(Integer entityId) {
        // A null id clears the crosshair; otherwise it targets the overworld entity with that id.
        minecraft.hitResult = entityId == null ? null : new EntityHitResult(server.overworld().getEntity(entityId));
    }

    public void give(String itemId, int count) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", itemId);
        tag.putInt("count", count);
        // An unknown id or an unreadable count gives an empty stack, which empties the selected
        // slot instead of throwing.
        ItemStack stack = ItemStack.parse(server.overworld().registryAccess(), tag).orElse(ItemStack.EMPTY);
        // Replaces whatever is in the selected hotbar slot.
        serverPlayer.getInventory().setItem(serverPlayer.getInventory().selected, stack);
        serverPlayer.containerMenu.broadcastChanges();
    }

    public void op(int level) {
        // Set on both players, so checks on each side read the same level.
        serverPlayer.setPermissionLevel(level);
        player.setPermissionLevel(level);
    }

    public void gamemode(GameType mode) {
        serverPlayer.setGameMode(mode);
        player.setGameMode(mode);
    }

    /** Re-reads the server config and posts the reloading event. */
    public void reload() {
        // Re-reads only SERVER configs, the same set the constructor loaded.
        for (ModConfig config : mod.getConfigs()) {
            if (config.getType() == ModConfig.Type.SERVER) config.reload();
        }
    }

    /** Opens the mod's config screen, as the mod list's Config button does. */
    public void config() {
        release();
        // Does nothing when the mod registered no config screen factory; the current screen is
        // passed as the new screen's parent.
        mod.getExtensionPoint(IConfigScreenFactory.class)
                .ifPresent(factory -> minecraft.setScreen(factory.createScreen(mod, minecraft.screen)));
    }

    public void close() {
        // 256 is GLFW's Escape key code, so closing goes through the screen's own Escape handling,
        // or through key mappings when no screen is open.
        key(256, false);
    }

    /** What the player sees: the open screen, the overlay, messages, the held item and the entities. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Screen screen = screen();
        if (screen == null) {
            out.append("screen: none\n");
        } else {
            out.append("screen: ").append(screen.getTitle().getString()).append(" [").append(screen.getClass().getSimpleName()).append("]\n");
            // The frame before is drawn too, as the game draws continuously: some screens set
            // their labels while drawing.
            screen.render(new GuiGraphics(), (int) mouseX, (int) mouseY, 0);
            // Only this second frame is recorded and compared.
            GuiGraphics graphics = new GuiGraphics();
            screen.render(graphics, (int) mouseX, (int) mouseY, 0);
            // Starts from every op in the full frame; each widget's own ops are then removed,
            // leaving only what the screen drew itself.
            List<GuiGraphics.Op> drawn = new ArrayList<>(graphics.getOps());
            for (GuiEventListener child : screen.children()) {
                // Only AbstractWidget children are listed; any other listener's drawing stays
                // among the screen's ops.
                if (!(child instanceof AbstractWidget widget)) continue;
                // Each widget is drawn again on its own so its ops can be matched and removed;
                // List.remove drops one equal op per match, so an op drawn identically twice and
                // matched once leaves one copy.
                GuiGraphics own = new GuiGraphics();
                widget.render(own, (int) mouseX, (int) mouseY, 0);
                own.getOps().forEach(drawn::remove);
                out.append("  ").append(describe(widget)).append('\n');
            }
            // Fill ops are only counted; every other op is printed with its kind, position, RGB
            // colour and text.
            int fills = 0;
            for (GuiGraphics.Op op : drawn) {
                if (op.kind().equals("fill")) {
                    fills++;
                } else {
                    // The mask drops the alpha byte; for example, 0xFFFF5555 prints as #FF5555.
                    out.append(String.format("  %s %d,%d #%06X %s%n", op.kind(), op.x(), op.y(), op.color() & 0xFFFFFF, op.text()));
                }
            }
            out.append("  (").append(fills).append(" fills)\n");
        }
        Component overlay = minecraft.gui.getOverlayMessage();
        // Printed only when a different Component object is shown, so repeated describes don't
        // repeat the same message; a new but equal object is printed again.
        if (overlay != null && overlay != shownOverlay) out.append("overlay: ").append(overlay.getString()).append('\n');
        shownOverlay = overlay;
        for (Component message : serverPlayer.systemMessages) {
            out.append("message: ").append(message.getString()).append('\n');
        }
        // Cleared after printing, so each describe shows only the messages that arrived since the
        // previous one.
        serverPlayer.systemMessages.clear();
        // The held item is read from the client player and printed as its saved NBT.
        out.append("held: ").append(player.getMainHandItem().saveOptional(minecraft.level.registryAccess())).append('\n');
        for (Entity entity : server.overworld().getAllEntities()) {
            // Every overworld entity except players is printed with its toString.
            if (!(entity instanceof Player)) out.append("entity: ").append(entity).append('\n');
        }
        return out.toString();
    }

    /**
     * One line per widget: class and bounds, then its value or label, with tooltip, RGB colour and
     * state flags added only when they apply.
     */
    private static String describe(AbstractWidget widget) {
        // Edit boxes show their value instead of a label, and newlines are escaped so a multi-line
        // value stays on one output line.
        String text = widget instanceof EditBox box ? "value=\"" + box.getValue() + "\""
                : widget instanceof MultiLineEditBox box ? "value=\"" + box.getValue().replace("\n", "\\n") + "\""
                : "\"" + widget.getMessage().getString() + "\"";
        return widget.getClass().getSimpleName() + " [" + widget.getX() + "," + widget.getY() + " " + widget.getWidth() + "x" + widget.getHeight() + "] "
                + text + (widget.getTooltip() == null ? "" : " tooltip=\"" + widget.getTooltip().getMessage().getString().replace("\n", "\\n") + "\"")
                + String.format(" #%06X", widget.getFGColor() & 0xFFFFFF)
                + (widget.active ? "" : " inactive") + (widget.visible ? "" : " hidden") + (widget.isFocused() ? " focused" : "");
    }
}
