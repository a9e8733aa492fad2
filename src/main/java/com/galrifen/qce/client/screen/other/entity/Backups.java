/*
 * Lists up to six stored entity backups. Each backup gets a button showing the entity's custom
 * name or id, and an X button to its left that deletes it. init rebuilds every widget from
 * SaveManager.list and SaveManager.load using the same (true, 2) arguments, so a delete simply
 * calls init again to refresh the rows. Choosing a backup parses its JSON into NBT and stores a
 * copy in the shared EntityState. It then swaps in the current position and rotation, hands the
 * tag to the parent editor and returns to that screen.
 */
package com.galrifen.qce.client.screen.other.entity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.JsonOps;
import com.galrifen.qce.client.screen.EntityEditorScreen;
import com.galrifen.qce.config.SaveManager;
import com.galrifen.qce.util.EntityState;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

import org.jetbrains.annotations.NotNull;

public class Backups extends Screen {
    private final EntityEditorScreen parent;
    private final EntityState state;

    public Backups(EntityEditorScreen parent, EntityState state) {
        super(Component.literal("Backups"));
        this.parent = parent;
        this.state = state;
    }


    @Override
    public void render(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.render(gfx, mouseX, mouseY, partialTick);
        int x = this.width / 2;
        gfx.drawCenteredString(font, "Backups", x, 45, 0xFFFFFF);

        // No backups message
        List<Long> backups = SaveManager.list(true, 2);
        if (backups.isEmpty()) {
            gfx.drawCenteredString(font, "No backups found", x, 60, 0xAAAAAA);
        }
    }

    public void init() {
        // init runs again after each delete, so the old rows must be cleared before new ones are
        // added.
        clearWidgets();

        // --- Close button ---
        this.addRenderableWidget(Button.builder(Component.literal("Close"), b -> {
            parent.getMinecraft().setScreen(parent);
        }).bounds((width - 100) / 2, 220, 100, 20).build());

        // --- Backup buttons ---
        List<Long> backups = SaveManager.list(true, 2);
        int xButton = (width - 180) / 2;
        int y = 60;
        // Six rows start at y 60 and are spaced 25 pixels apart, so the last row sits at y 185 and
        // ends at 205, above the Close button at 220.
        for (int i = 0; i < backups.size() && i < 6; i++) {
            long timestamp = backups.get(i);
            JsonObject json = SaveManager.load(timestamp, true, 2);
            // An entry that fails to load is skipped without advancing y, so later rows move up.
            if (json == null) continue;


            Component nameComponent;
            if (json.has("CustomName")) {
                String raw = json.get("CustomName").getAsString();
                // CustomName is stored as a JSON text string. If it cannot be decoded as a chat
                // component, the entity id is shown instead, and the id must be present either
                // way.
                nameComponent = ComponentSerialization.CODEC
                        .parse(JsonOps.INSTANCE, JsonParser.parseString(raw))
                        .result()
                        .orElse(Component.literal(json.get("id").getAsString()));
            } else {
                nameComponent = Component.literal(json.get("id").getAsString());
            }

            Button btn = Button.builder(nameComponent, b -> {
                try {
                    loadBackupIntoEditor(timestamp);
                } catch (Exception e) {
                    // loadBackupIntoEditor declares a checked parse exception, which the button
                    // callback rethrows unchecked.
                    throw new RuntimeException(e);
                }
            })
            .bounds(xButton, y, 180, 20)
            .build();
            btn.setTooltip(Tooltip.create(Component.literal("Load Backup: " + json.get("id").getAsString())));
            this.addRenderableWidget(btn);
            Button rem = Button.builder(Component.literal("X"), b -> {
                try {
                    SaveManager.delete(timestamp, true, 2);
                    this.init();
                } catch (Exception ignored) {}
            }).bounds((xButton - 20), y, 20, 20).build();
            rem.setTooltip(Tooltip.create(Component.literal("Remove")));
            this.addRenderableWidget(rem);
            y += 25;
        }
    }

    private void loadBackupIntoEditor(long timestamp) throws CommandSyntaxException {
        JsonObject json = SaveManager.load(timestamp, true, 2);
        if (json == null) return;

        // The JSON text is read as SNBT, and a copy of the result becomes the state's override
        // components before the base entity is replaced.
        CompoundTag componentsTag = TagParser.parseTag(json.toString());
        state.overrideComponents = componentsTag.copy();

        // Rebuild the full entity tag, keeping the current position and rotation
        CompoundTag fullTag;
        try {
            fullTag = TagParser.parseTag(json.toString());
        } catch (Exception e) {
            return;
        }

        // The saved Pos and Rotation are replaced by those of state.old, so the loaded entity
        // keeps its current placement. requireNonNull throws if either tag is missing there.
        fullTag.put("Pos", Objects.requireNonNull(state.old.get("Pos")));
        fullTag.put("Rotation", Objects.requireNonNull(state.old.get("Rotation")));

        parent.setBaseEntityFromComp(fullTag);

        // Refresh the screen
        parent.getMinecraft().setScreen(parent);
    }
}
