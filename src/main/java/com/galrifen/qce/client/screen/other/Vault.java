/*
 * Keeps a paged list of saved items, five per page, that the user adds from the editor's current
 * state, loads back into the editor or deletes. init builds the Add and Close buttons, the load
 * and X buttons of the current page, and the page controls. render draws the title, a time-limited
 * warning and an icon per row. The page field is shared by init, render, nextPage and
 * previousPage. Every change (add, delete, page step) calls init again to rebuild the widgets. A
 * load copies the stored components into ItemState, rebuilds the ItemStack, hands it to the editor
 * and returns there.
 */
package com.galrifen.qce.client.screen.other;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.galrifen.qce.client.screen.ItemEditorScreen;
import com.galrifen.qce.config.SaveManager;
import com.galrifen.qce.util.ItemState;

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

public class Vault extends Screen
{
    /**
     * Editor screen shown again by Close and after a load; also the source of the client and its
     * level.
     */
    private final ItemEditorScreen parent;
    /**
     * Shared editor state: Add reads itemId, rawComponents and count from it, and a load sets
     * overrideComponents.
     */
    private final ItemState state;

    /**
     * Zero-based page index; init pulls it back one step when it points past the list.
     */
    private int page = 0;
    private static final int PER_PAGE = 5;

    /**
     * Text and end time in epoch milliseconds of the red warning drawn by render. warningUntil
     * starts at 0, so nothing shows until Add sets it.
     */
    private String warningMessage;
    private long warningUntil;

    public Vault(ItemEditorScreen parent, ItemState state)
    {
        super(Component.literal("Vault"));
        this.parent = parent;
        this.state = state;
    }

    @Override
    public void init()
    {
        this.clearWidgets();

        this.addRenderableWidget(Button.builder(
                Component.literal("Close"), b -> parent.getMinecraft().setScreen(parent)
        ).bounds((this.width - 100) / 2, 220, 100, 20).build());

        this.addRenderableWidget(Button.builder(
                Component.literal("Add"),
                b ->
                {
                    // Without an item id nothing is saved, and the warning shows for 3000 ms
                    // instead.
                    if (state.itemId == null)
                    {
                        warningMessage = "Item Id is Null";
                        warningUntil = System.currentTimeMillis() + 3000;
                        return;
                    }

                    JsonObject vault = new JsonObject();
                    // The NBT components are converted to JSON to fit the saved JsonObject;
                    // loadVaultItem and render read them back by parsing that JSON text with
                    // TagParser.
                    JsonElement componentsJson =
                            NbtOps.INSTANCE.convertTo(JsonOps.INSTANCE, state.rawComponents);

                    vault.add("components", componentsJson);
                    vault.addProperty("item", state.itemId.toString());
                    vault.addProperty("count", state.count);

                    SaveManager.save(vault, false);

                    // Jumps to the page of the last list position: 7 entries give 7 / 5 = page 1
                    // (entries 5 and 6); 10 entries give page 2, which the start check below pulls
                    // back to page 1.
                    page = SaveManager.list(false).size() / PER_PAGE;

                    init();
                }
        ).bounds(380, 10, 60, 20).build());

        var vaults = SaveManager.list(false);

        int start = page * PER_PAGE;
        int xButton = (this.width - 160) / 2;
        int y = 60;

        // At least one page, so an empty vault shows "1 / 1"; 11 entries give ceil(2.2) = 3 pages.
        int totalPages = Math.max(1, (int) Math.ceil(vaults.size() / (double) PER_PAGE));

        // start can reach the list size, for instance after the only entry on the last page is
        // deleted. page steps back once, and on an empty list it stays at 0.
        if (start >= vaults.size())
        {
            page = Math.max(0, page - 1);
            start = page * PER_PAGE;
        }

        for (int i = start; i < start + PER_PAGE && i < vaults.size(); i++)
        {
            long timestamp = vaults.get(i);
            JsonObject json = SaveManager.load(timestamp, false);
            // An entry that does not load gets no row; render skips it too.
            if (json == null) continue;

            JsonObject compJson = json.getAsJsonObject("components");
            String itemId = json.get("item").getAsString();

            Component label;

            // The name is decoded as in Backups, falling back to the item id when decoding fails
            // or there is no name.
            if (compJson != null && compJson.has("minecraft:custom_name"))
            {
                String raw = compJson.get("minecraft:custom_name").getAsString();
                label = ComponentSerialization.CODEC.parse(
                        JsonOps.INSTANCE,
                        JsonParser.parseString(raw)
                ).result().orElse(Component.literal(itemId));
            }
            else
            {
                label = Component.literal(itemId);
            }

            Button btn = Button.builder(label, b ->
            {
                // Any exception while loading is swallowed, and this screen stays open.
                try { loadVaultItem(timestamp); } catch (Exception ignored) {}
            }).bounds(xButton, y, 160, 20).build();

            btn.setTooltip(Tooltip.create(Component.literal("Load: ").append(label)));
            this.addRenderableWidget(btn);

            Button rem = Button.builder(Component.literal("X"),
                    b -> {
                        try
                        {
                            SaveManager.delete(timestamp, false);
                            init();
                        }
                        catch (Exception ignored) {}
                    }).bounds(xButton - 20, y, 20, 20).build();

            rem.setTooltip(Tooltip.create(Component.literal("Remove")));
            this.addRenderableWidget(rem);

            y += 25;
        }

        // xPage centres the 50-wide page indicator. "<" sits 5 pixels to its left (-25 + 20 =
        // -5) and ">" 5 pixels to its right (50 + 5 = 55).
        int xPage = (this.width - 50) / 2;

        Button prev = Button.builder(Component.literal("<"), b -> previousPage())
                .bounds(xPage - 25, 200, 20, 20).build();

        Button next = Button.builder(Component.literal(">"), b -> nextPage())
                .bounds(xPage + 55, 200, 20, 20).build();

        this.addRenderableWidget(prev);
        this.addRenderableWidget(next);

        Button indicator = Button.builder(Component.literal((page + 1) + " / " + totalPages), b -> {})
                .bounds(xPage, 200, 50, 20).build();

        // Inactive, so the indicator is only a label and ignores clicks.
        indicator.active = false;
        this.addRenderableWidget(indicator);
    }

    /**
     * A missing entry, missing components or a components parse error returns without touching
     * state or the screen.
     */
    private void loadVaultItem(long timestamp)
    {
        JsonObject json = SaveManager.load(timestamp, false);
        if (json == null) return;

        String itemId = json.get("item").getAsString();
        int count = json.get("count").getAsInt();

        JsonObject compJson = json.getAsJsonObject("components");
        if (compJson == null) return;

        CompoundTag componentsTag;
        try { componentsTag = TagParser.parseTag(compJson.toString()); }
        catch (Exception e) { return; }

        // State keeps a copy, so it does not share one tag instance with the stack built below.
        state.overrideComponents = componentsTag.copy();

        HolderLookup.Provider provider =
                Objects.requireNonNull(parent.getMinecraft().level).registryAccess();

        CompoundTag fullTag = new CompoundTag();
        fullTag.putString("id", itemId);
        fullTag.putInt("count", count);
        fullTag.put("components", componentsTag);

        ItemStack newStack = ItemStack.parse(provider, fullTag).orElse(ItemStack.EMPTY);

        // The editor gets the stack after state has its components, then the screen switches back.
        parent.setBaseItemFromComp(newStack);
        parent.getMinecraft().setScreen(parent);
    }

    public void nextPage()
    {
        int total = SaveManager.list(false).size();
        // Moves on only if the next page would hold at least one entry: with 5 entries page 0
        // stays, as 5 < 5 fails; with 6 it goes to page 1.
        if ((page + 1) * PER_PAGE < total)
        {
            page++;
            init();
        }
    }

    public void previousPage()
    {
        // Stops at page 0; init runs only when the page really changed.
        if (page > 0)
        {
            page--;
            init();
        }
    }

    @Override
    public void render(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick)
    {
        super.render(gfx, mouseX, mouseY, partialTick);

        int x = this.width / 2;
        gfx.drawCenteredString(this.font, "Vault", x, 45, 0xFFFFFF);

        // Read again on every render call, with the same flag false that init uses.
        var vaults = SaveManager.list(false);

        // Compared against the time set by Add, so the warning disappears by itself after three
        // seconds. Drawn before the empty-vault return, so it shows on an empty vault too.
        if (System.currentTimeMillis() < warningUntil)
        {
            gfx.drawCenteredString(this.font, warningMessage, this.width / 2, 25, 0xFF5555);
        }

        if (vaults.isEmpty())
        {
            gfx.drawCenteredString(this.font, "Vault Empty", x, 60, 0xAAAAAA);
            return;
        }

        HolderLookup.Provider provider =
                Objects.requireNonNull(parent.getMinecraft().level).registryAccess();

        // Same start as in init, whose check has already corrected page before the first render.
        int start = page * PER_PAGE;
        int y = 60;

        for (int i = start; i < start + PER_PAGE && i < vaults.size(); i++)
        {
            long timestamp = vaults.get(i);
            JsonObject json = SaveManager.load(timestamp, false);
            if (json == null) continue;

            // init still gives such an entry its row, so y moves on past it.
            JsonObject compJson = json.getAsJsonObject("components");
            if (compJson == null) { y += 25; continue; }

            CompoundTag componentsTag;
            try { componentsTag = TagParser.parseTag(compJson.toString()); }
            catch (Exception e) { y += 25; continue; }

            String itemId = json.get("item").getAsString();
            int count = json.get("count").getAsInt();

            CompoundTag fullTag = new CompoundTag();
            fullTag.putString("id", itemId);
            fullTag.putInt("count", count);
            fullTag.put("components", componentsTag);

            ItemStack stack = ItemStack.parse(provider, fullTag).orElse(ItemStack.EMPTY);

            // x + 80 is the right edge of the 160-wide centred load buttons, so the icon sits just
            // past them, 2 pixels down to centre it in the row.
            gfx.renderItem(stack, x + 80, y + 2);
            gfx.renderItemDecorations(this.font, stack, x + 80, y + 2);

            y += 25;
        }
    }
}
