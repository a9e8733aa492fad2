/*
 * Shows up to six entries from SaveManager's backup set as rows, each with a load button labelled
 * by the item's custom name or id, an X button that deletes the entry, and the item's icon drawn
 * beside it. init builds the buttons, and render reloads and reparses the same entries on every
 * frame to draw the icons, so both must walk the list the same way for icons to stay beside their
 * buttons. Loading copies the stored components into the shared ItemState, hands the item to the
 * parent editor and returns to it.
 */
package com.galrifen.qce.client.screen.other.item;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.JsonOps;
import com.galrifen.qce.client.screen.ItemEditorScreen;
import com.galrifen.qce.config.SaveManager;
import com.galrifen.qce.util.ItemState;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class Backups extends Screen {

    /**
     * Screen returned to on Close or after a load; its Minecraft instance also supplies the level
     * whose registries item parsing needs.
     */
    private final ItemEditorScreen parent;
    /**
     * Shared editor state; a load replaces its overrideComponents.
     */
    private final ItemState state;

    public Backups(ItemEditorScreen parent, ItemState state) {
        super(Component.literal("Backups"));
        this.parent = parent;
        this.state = state;
    }

    @Override
    public void render(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.render(gfx, mouseX, mouseY, partialTick);

        int centerX = this.width / 2;
        gfx.drawCenteredString(this.font, "Backups", centerX, 45, 0xFFFFFF);

        // Every call on this screen passes the same true, 1 arguments to list, load and delete, so
        // they all address one set of entries.
        List<Long> backups = SaveManager.list(true, 1);

        if (backups.isEmpty()) {
            gfx.drawCenteredString(this.font, "No backups found", centerX, 60, 0xAAAAAA);
            return;
        }

        // Just past the right edge of the centred 180-wide buttons that init places.
        int xIcon = (this.width + 180) / 2;
        int y = 60;

        // Throws if no level is loaded; the registry access is needed to turn component data into
        // an ItemStack.
        HolderLookup.Provider provider = Objects.requireNonNull(parent.getMinecraft().level).registryAccess();

        // Same six-entry cap as init, so rows run from y 60 to 185 and end at 205, clear of the
        // Close button at 220.
        for (int i = 0; i < backups.size() && i < 6; i++) {
            long timestamp = backups.get(i);
            JsonObject json = SaveManager.load(timestamp, true, 1);
            // Skipped without moving y, because init also gives an entry that fails to load no
            // row.
            if (json == null) continue;

            // init still gives such an entry its row, so y moves on past it.
            JsonObject compJson = json.getAsJsonObject("components");
            if (compJson == null) {
                y += 25;
                continue;
            }

            CompoundTag componentsTag;
            try {
                componentsTag = TagParser.parseTag(compJson.toString());
            } catch (CommandSyntaxException e) {
                y += 25;
                continue;
            }

            String itemId = json.get("item").getAsString();
            int count = json.get("count").getAsInt();

            // ItemStack.parse expects a tag holding id, count and components together.
            CompoundTag fullTag = new CompoundTag();
            fullTag.put("components", componentsTag);
            fullTag.putString("id", itemId);
            fullTag.putInt("count", count);

            // A tag that fails to parse becomes an empty stack, which draws nothing while its row
            // still advances.
            ItemStack stack = ItemStack.parse(provider, fullTag).orElse(ItemStack.EMPTY);

            // Offset by 2 so the 16-pixel icon sits centred in the 20-pixel row.
            gfx.renderItem(stack, xIcon, y + 2);
            gfx.renderItemDecorations(this.font, stack, xIcon, y + 2);

            y += 25;
        }
    }

    @Override
    public void init() {
        // Cleared first because delete calls init again, and the old buttons would otherwise stay
        // on screen.
        this.clearWidgets();

        this.addRenderableWidget(
                Button.builder(Component.literal("Close"), b -> parent.getMinecraft().setScreen(parent))
                        .bounds((this.width - 100) / 2, 220, 100, 20)
                        .build()
        );

        List<Long> backups = SaveManager.list(true, 1);
        // Centres the 180-wide load buttons; each X button sits in the 20 pixels to their left.
        int xButton = (this.width - 180) / 2;
        int y = 60;

        for (int i = 0; i < backups.size() && i < 6; i++) {
            long timestamp = backups.get(i);
            JsonObject json = SaveManager.load(timestamp, true, 1);
            if (json == null) continue;

            JsonObject compJson = json.getAsJsonObject("components");

            Component nameComponent;
            // The custom name is stored as JSON text, so it is parsed into a chat component; if
            // the codec rejects it, the item id is used instead.
            if (compJson != null && compJson.has("minecraft:custom_name")) {
                String raw = compJson.get("minecraft:custom_name").getAsString();
                nameComponent = ComponentSerialization.CODEC
                        .parse(JsonOps.INSTANCE, JsonParser.parseString(raw))
                        .result()
                        .orElse(Component.literal(json.get("item").getAsString()));
            } else {
                nameComponent = Component.literal(json.get("item").getAsString());
            }

            // timestamp is a fresh local on each pass, so every button loads its own entry.
            Button btn = Button.builder(nameComponent, b -> {
                try {
                    loadBackupIntoEditor(timestamp);
                } catch (Exception e) {
                    // Intentionally ignored - a faulty backup simply can't be loaded, as in the vault
                }
            }).bounds(xButton, y, 180, 20).build();

            btn.setTooltip(Tooltip.create(Component.literal("Load Backup")));

            this.addRenderableWidget(btn);

            Button rem = Button.builder(Component.literal("X"), b -> {
                try {
                    SaveManager.delete(timestamp, true, 1);
                    // Rebuilds the buttons without the deleted entry; render picks up the change
                    // on its next frame since it rereads the list.
                    this.init();
                } catch (Exception e) {
                    // Intentionally ignored - failing to delete a backup is non-fatal
                }
            }).bounds(xButton - 20, y, 20, 20).build();

            rem.setTooltip(Tooltip.create(Component.literal("Remove")));
            this.addRenderableWidget(rem);

            y += 25;
        }
    }

    /**
     * A components object that is missing or does not parse throws out of this method, and the
     * button ignores it.
     */
    private void loadBackupIntoEditor(long timestamp) throws CommandSyntaxException {
        // Reread at click time, so an entry removed since init leaves the editor unchanged.
        JsonObject json = SaveManager.load(timestamp, true, 1);
        if (json == null) return;

        String itemId = json.get("item").getAsString();
        int count = json.get("count").getAsInt();

        JsonObject compJson = json.getAsJsonObject("components");
        CompoundTag componentsTag = TagParser.parseTag(compJson.toString());

        // Stored as a copy, so the state and the tag handed to the parent are separate objects.
        state.overrideComponents = componentsTag.copy();

        parent.setBaseItemFromComp(itemId, count, componentsTag);

        parent.getMinecraft().setScreen(parent);
    }
}
