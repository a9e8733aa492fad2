/*
 * Keeps a paged store of saved items, five per page, separate from the backups: Add converts the
 * editor's current components to JSON and saves them with the item id and count, while each listed
 * entry gets a load button, an X delete button and an icon. page is the state shared by init,
 * render, nextPage and previousPage, and every change to it is followed by init, which rebuilds
 * all the widgets for that slice and pulls page back when it points past the end. render draws the
 * same slice's icons each frame from a fresh load, and also a red warning while its deadline has
 * not passed.
 */
package com.galrifen.qce.client.screen.other.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class Vault extends Screen {

    private final ItemEditorScreen parent;
    private final ItemState state;
    /**
     * Zero-based page index; init steps it back one when its first entry lies past the end of the
     * list.
     */
    private int page = 0;
    /**
     * Five rows at 25-pixel spacing span y 60 to 180, above the page controls at 200.
     */
    private static final int PER_PAGE = 5;
    /**
     * Text shown by render above the title until warningUntil, a deadline in milliseconds from
     * System.currentTimeMillis.
     */
    private String warningMessage;
    private long warningUntil;

    public Vault(ItemEditorScreen parent, ItemState state) {
        super(Component.literal("Vault"));
        this.parent = parent;
        this.state = state;
    }

    @Override
    public void init() {
        this.clearWidgets();

        this.addRenderableWidget(
                Button.builder(Component.literal("Close"), b -> parent.getMinecraft().setScreen(parent))
                        .bounds((this.width - 100) / 2, 220, 100, 20)
                        .build()
        );

        this.addRenderableWidget(
                Button.builder(Component.literal("Add"), b -> {
                    // Without an item id nothing is saved; the warning is set to show for 3000 ms
                    // instead.
                    if (state.itemId == null) {
                        this.warningMessage = "Item Id is Null";
                        this.warningUntil = System.currentTimeMillis() + 3000;
                    } else {
                        JsonObject vault = new JsonObject();

                        // The NBT components are turned into a JSON tree so the entry can be saved
                        // as one JsonObject with item and count.
                        JsonElement componentsJson = NbtOps.INSTANCE.convertTo(
                                JsonOps.INSTANCE,
                                state.rawComponents
                        );
                        vault.add("components", componentsJson);
                        vault.addProperty("item", state.itemId.toString());
                        vault.addProperty("count", state.count);

                        SaveManager.save(vault, false, 1);
                        // This jumps to the last page. With 10 entries, 10 / PER_PAGE = 2, which is
                        // the third page and starts at index 10.
                        this.page = SaveManager.list(false, 1).size() / PER_PAGE;
                        // Rebuilds the widgets so the new entry and the new page show at once.
                        this.init();
                    }
                }).bounds(380, 10, 60, 20).build()
        );

        List<Long> vaults = SaveManager.list(false, 1);
        int start = page * PER_PAGE;

        int xButton = (this.width - 160) / 2;
        int y = 60;

        // At least 1, so an empty vault reads "1 / 1"; 11 entries give ceil(2.2) = 3 pages.
        int totalPages = Math.max(1, (int) Math.ceil(vaults.size() / (double) PER_PAGE));

        // Happens when the last entry on the last page is deleted: with 10 entries left and page
        // 2, start 10 is not below 10, so page becomes 1 and start 5.
        if (start >= vaults.size()) {
            page = Math.max(0, page - 1);
            start = page * PER_PAGE;
        }

        for (int i = start; i < start + PER_PAGE && i < vaults.size(); i++) {
            long timestamp = vaults.get(i);
            JsonObject json = SaveManager.load(timestamp, false, 1);
            // An entry that does not load gets no row; render skips it too.
            if (json == null) continue;
            JsonObject compJson = json.getAsJsonObject("components");

            String itemId = json.get("item").getAsString();

            Component label;
            if (compJson != null && compJson.has("minecraft:custom_name")) {
                String raw = compJson.get("minecraft:custom_name").getAsString();
                label = ComponentSerialization.CODEC
                        .parse(JsonOps.INSTANCE, JsonParser.parseString(raw))
                        .result()
                        .orElse(Component.literal(itemId));
            } else {
                label = Component.literal(itemId);
            }

            Button btn = Button.builder(label, b -> {
                try {
                    // Exceptions from loading are dropped, so a bad entry leaves the vault screen
                    // open.
                    loadVaultItem(timestamp);
                } catch (Exception e) {
                    // Intentionally ignored - faulty vault entries simply can't be loaded
                }
            }).bounds(xButton, y, 160, 20).build();

            btn.setTooltip(Tooltip.create(Component.literal("Load: ").append(label)));
            this.addRenderableWidget(btn);

            Button rem = Button.builder(Component.literal("X"), b -> {
                try {
                    SaveManager.delete(timestamp, false, 1);
                    // Rebuilding lets the page clamp above handle a page that the delete has
                    // emptied.
                    this.init();
                } catch (Exception ignored) {}
            }).bounds(xButton - 20, y, 20, 20).build();

            rem.setTooltip(Tooltip.create(Component.literal("Remove")));
            this.addRenderableWidget(rem);

            y += 25;
        }

        // Centres the 50-wide page indicator; < sits 25 pixels to its left and > starts 5 pixels
        // after its right edge.
        int xPage = (this.width - 50) / 2;

        Button prev = Button.builder(Component.literal("<"), b -> previousPage())
                .bounds(xPage - 25, 200, 20, 20)
                .build();

        Button next = Button.builder(Component.literal(">"), b -> nextPage())
                .bounds(xPage + 55, 200, 20, 20)
                .build();

        this.addRenderableWidget(prev);
        this.addRenderableWidget(next);

        Button indicator = Button.builder(Component.literal((page + 1) + " / " + totalPages), b -> {})
                .bounds(xPage, 200, 50, 20)
                .build();

        // Inactive so it only shows the page text and cannot be clicked.
        indicator.active = false;
        this.addRenderableWidget(indicator);
    }

    /**
     * Unlike the backup loader, a missing or unparsable components object returns quietly here
     * instead of throwing.
     */
    private void loadVaultItem(long timestamp) {
        JsonObject json = SaveManager.load(timestamp, false, 1);
        if (json == null) return;

        String itemId = json.get("item").getAsString();
        int count = json.get("count").getAsInt();

        JsonObject compJson = json.getAsJsonObject("components");
        if (compJson == null) return;

        CompoundTag componentsTag;
        try {
            componentsTag = TagParser.parseTag(compJson.toString());
        } catch (Exception e) {
            return;
        }

        // A copy goes into the state so it and the tag passed to the parent are separate objects.
        state.overrideComponents = componentsTag.copy();
        parent.setBaseItemFromComp(itemId, count, componentsTag);
        parent.getMinecraft().setScreen(parent);
    }

    public void nextPage() {
        int total = SaveManager.list(false, 1).size();
        // Moves on only if the next page has a first entry: with 10 entries on page 1, 2 * 5 = 10
        // is not below 10, so the page stays.
        if ((page + 1) * PER_PAGE < total) {
            page++;
            this.init();
        }
    }

    public void previousPage() {
        // Stops at page 0; init is rerun only when the page actually changes.
        if (page > 0) {
            page--;
            this.init();
        }
    }

    @Override
    public void render(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.render(gfx, mouseX, mouseY, partialTick);

        int centerX = this.width / 2;
        gfx.drawCenteredString(this.font, "Vault", centerX, 45, 0xFFFFFF);

        List<Long> vaults = SaveManager.list(false, 1);

        // Drawn before the empty-vault return, so a warning shows on an empty vault too.
        if (System.currentTimeMillis() < warningUntil) {
            gfx.drawCenteredString(this.font, warningMessage, this.width / 2, 25, 0xFF5555);
        }

        if (vaults.isEmpty()) {
            gfx.drawCenteredString(this.font, "Vault Empty", centerX, 60, 0xAAAAAA);
            return;
        }

        // Throws if no level is loaded; item parsing needs the level's registry access.
        HolderLookup.Provider provider = Objects.requireNonNull(parent.getMinecraft().level).registryAccess();

        // Same slice as init, so each icon lines up with its button.
        int start = page * PER_PAGE;
        int y = 60;

        for (int i = start; i < start + PER_PAGE && i < vaults.size(); i++) {
            long timestamp = vaults.get(i);
            JsonObject json = SaveManager.load(timestamp, false, 1);
            // Skipped without moving y, since init also gives this entry no row.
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
            } catch (Exception e) {
                y += 25;
                continue;
            }

            String itemId = json.get("item").getAsString();
            int count = json.get("count").getAsInt();

            CompoundTag fullTag = new CompoundTag();
            fullTag.putString("id", itemId);
            fullTag.putInt("count", count);
            fullTag.put("components", componentsTag);

            // An unparsable stack falls back to empty, which draws nothing in that row.
            ItemStack stack = ItemStack.parse(provider, fullTag).orElse(ItemStack.EMPTY);

            // centerX + 80 is the right edge of the 160-wide centred button, since (width - 160) /
            // 2 + 160 = width / 2 + 80 before rounding.
            gfx.renderItem(stack, centerX + 80, y + 2);
            gfx.renderItemDecorations(this.font, stack, centerX + 80, y + 2);

            y += 25;
        }
    }
}
