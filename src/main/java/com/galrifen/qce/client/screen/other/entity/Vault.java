/*
 * Keeps a paginated store of saved entities, five per page. Add converts the editor's current raw
 * components from NBT to JSON and saves them. Each listed entry can load or delete a saved entity,
 * and the < and > buttons move between pages. Every change to the list or page calls init again,
 * which clears and rebuilds all widgets from SaveManager.list(false, 2), so page is the only
 * navigation state kept across rebuilds. Loading parses the saved JSON as NBT, keeps the current
 * Pos and Rotation from state.old, passes the tag to the parent editor and returns to it. Pressing
 * Add without an entity id sets a warning that render shows for three seconds.
 */
package com.galrifen.qce.client.screen.other.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

import org.jetbrains.annotations.NotNull;

public class Vault extends Screen {
    private final EntityEditorScreen parent;
    private final EntityState state;
    /**
     * Zero-based index of the page shown. init pulls it back when deletions leave it past the end.
     */
    private int page = 0;
    private static final int PER_PAGE = 5;
    /**
     * Drawn only while the current time is before warningUntil, which starts at 0, so nothing
     * shows until Add has set both fields.
     */
    private String warningMessage;
    private long warningUntil = 0;

    public Vault(EntityEditorScreen parent, EntityState state) {
        super(Component.literal("Vault"));
        this.parent = parent;
        this.state = state;
    }

    @Override
    public void init() {
        this.clearWidgets();

        // --- Close button ---
        this.addRenderableWidget(Button.builder(Component.literal("Close"), b -> {
            parent.getMinecraft().setScreen(parent);
        }).bounds((width - 100) / 2, 220, 100, 20).build());

        this.addRenderableWidget(
                Button.builder(Component.literal("Add"), b -> {
                            if (state.entityId == null) {
                                warningMessage = "Entity Id is Null";
                                warningUntil = System.currentTimeMillis() + 3000;
                            } else {
                                // getAsJsonObject requires the converted components to form a JSON
                                // object.
                                JsonElement json = NbtOps.INSTANCE.convertTo(JsonOps.INSTANCE, state.rawComponents);
                                SaveManager.save(json.getAsJsonObject(), false, 2);
                                // Jumps toward the last page. With 10 entries, 10 / 5 gives page
                                // 2, which init then clamps to page 1, showing indices 5 to 9.
                                // With 7 entries it gives page 1 directly.
                                page = SaveManager.list(false, 2).size() / PER_PAGE;
                                this.init();
                            }

                        })
                        .bounds(25 + 355, 10, 60, 20)
                        .build()
        );

        // --- Vault buttons (paginated) ---
        List<Long> vaults = SaveManager.list(false, 2);
        int start = page * PER_PAGE;
        int xButton = (width - 160) / 2;
        int y = 60;

        // Calculate total pages for indicator
        int totalPages = Math.max(1, (int) Math.ceil(vaults.size() / (double) PER_PAGE));

        // Clamp current page if entities were removed
        if (start >= vaults.size()) {
            page = Math.max(0, page - 1);
            start = page * PER_PAGE;
        }

        for (int i = start; i < start + PER_PAGE && i < vaults.size(); i++) {
            long timestamp = vaults.get(i);
            JsonObject json = SaveManager.load(timestamp, false, 2);
            // An unreadable entry is skipped without advancing y, so the remaining buttons close
            // the gap.
            if (json == null) continue;

            // Each saved object must carry an id string, which serves as the fallback label and
            // appears in the tooltip.
            String entityId = json.get("id").getAsString();
            Component nameComponent;

            if (json.has("CustomName")) {
                String raw = json.get("CustomName").getAsString();
                nameComponent = ComponentSerialization.CODEC
                        .parse(JsonOps.INSTANCE, JsonParser.parseString(raw))
                        .result()
                        .orElse(Component.literal(entityId));
            } else {
                nameComponent = Component.literal(entityId);
            }

            Button btn = Button.builder(nameComponent, b -> {
                        try {
                            // Any exception while loading, including a missing Pos or Rotation in
                            // state.old, is discarded and the vault screen stays open.
                            loadVaultEntity(timestamp);
                        } catch (Exception ignored) {
                        }
                    })
                    .bounds(xButton, y, 160, 20)
                    .build();

            btn.setTooltip(Tooltip.create(
                    Component.literal("Load: ").append(entityId)
            ));

            this.addRenderableWidget(btn);
            Button rem = Button.builder(Component.literal("X"), b -> {
                SaveManager.delete(timestamp, false, 2);
                // Rebuilding after the delete lets the clamp in init move back a page if this page
                // is now empty.
                this.init();
            }).bounds((xButton - 20), y, 20, 20).build();
            rem.setTooltip(Tooltip.create(Component.literal("Remove")));
            this.addRenderableWidget(rem);
            y += 25;
        }

        // --- Pagination buttons ---
        int xPage = (width - 50) / 2; // 50 = page indicator width

        // "<" Prev button
        this.addRenderableWidget(
                Button.builder(Component.literal("<"), b -> previousPage())
                        .bounds(xPage - 25, 200, 20, 20) // shift left by 25 for indicator
                        .build()
        );

        // ">" Next button
        this.addRenderableWidget(
                Button.builder(Component.literal(">"), b -> nextPage())
                        .bounds(xPage + 50 + 5, 200, 20, 20)
                        .build()
        );

        // Page indicator in middle (disabled)
        Button indicator = Button.builder(Component.literal((page + 1) + " / " + totalPages), b -> {
                                })
                                .bounds(xPage, 200, 50, 20)
                                .build();
        // The indicator is a disabled button used only to display the page text.
        indicator.active = false; // non-clickable
        this.addRenderableWidget(indicator);
    }

    // --- Load entity from Vault and convert to NBT ---
    private void loadVaultEntity(long timestamp) {
        // Unlike loading a backup, this leaves state.overrideComponents untouched and only
        // replaces the base entity.
        JsonObject json = SaveManager.load(timestamp, false, 2);
        if (json == null) return;

        // Rebuild the full entity tag, keeping the current position and rotation
        CompoundTag fullTag;
        try {
            // If the saved JSON cannot be read as SNBT, the method returns quietly and the vault
            // screen stays open.
            fullTag = TagParser.parseTag(json.toString());
        } catch (Exception e) {
            return;
        }

        // The saved placement is replaced with the current entity's Pos and Rotation.
        // requireNonNull throws if either is missing.
        fullTag.put("Pos", Objects.requireNonNull(state.old.get("Pos")));
        fullTag.put("Rotation", Objects.requireNonNull(state.old.get("Rotation")));

        parent.setBaseEntityFromComp(fullTag);

        parent.getMinecraft().setScreen(parent);
    }

    // --- Pagination methods ---
    public void nextPage() {
        int total = SaveManager.list(false, 2).size();
        // Advances only if the next page would hold at least one entry. On page 1 with 10 entries,
        // 10 < 10 fails and nothing happens.
        if ((page + 1) * PER_PAGE < total) {
            page++;
            this.init();
        }
    }

    public void previousPage() {
        // Page 0 is the floor, so pressing < on the first page does nothing and skips the rebuild.
        if (page > 0) {
            page--;
            this.init();
        }
    }

    @Override
    public void render(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.render(gfx, mouseX, mouseY, partialTick);
        int x = this.width / 2;
        gfx.drawCenteredString(font, "Vault", x, 45, 0xFFFFFF);

        // Fetched on every frame, so the empty message appears as soon as the last entry is
        // deleted.
        List<Long> vaults = SaveManager.list(false, 2);
        if (vaults.isEmpty()) {
            gfx.drawCenteredString(font, "Vault Empty", x, 60, 0xAAAAAA);
        }
        if (System.currentTimeMillis() < warningUntil) {
            gfx.drawCenteredString(font, warningMessage, this.width / 2, 25, 0xFF5555);
        }
    }
}
