/*
 * Lists up to six saved backups as buttons labelled with each entry's custom name or item id, each
 * with an X button that deletes it, and draws an item icon beside each row by rebuilding an
 * ItemStack from the stored item id, count and components. init builds the buttons and render
 * draws the icons. Both walk the same SaveManager list on their own, so they must step y the same
 * way for icons to line up with rows. Clicking a row writes the components into the shared
 * ItemState, passes the stack to the editor and switches back to it. Rendering and loading need a
 * loaded level for registry access.
 */
package com.galrifen.qce.client.screen.other;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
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
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class Backups extends Screen
{
    /**
     * Editor screen shown again by Close and after a load; also the source of the Minecraft client
     * and its level.
     */
    private final ItemEditorScreen parent;
    /**
     * Shared editor state whose overrideComponents field a loaded backup replaces.
     */
    private final ItemState state;

    public Backups(ItemEditorScreen parent, ItemState state)
    {
        super(net.minecraft.network.chat.Component.literal("Backups"));
        this.parent = parent;
        this.state = state;
    }


    @Override
    public void render(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick)
    {
        super.render(gfx, mouseX, mouseY, partialTick);

        int x = this.width / 2;

        gfx.drawCenteredString(this.font, "Backups", x, 45, 0xFFFFFF);

        // Read again on every render call rather than kept from init, with the same flag true that
        // init and the delete button pass.
        var backups = SaveManager.list(true);

        if (backups.isEmpty())
        {
            gfx.drawCenteredString(this.font, "No backups found", x, 60, 0xAAAAAA);
            return;
        }

        // Just past the right edge of the centred 180-wide buttons that init places.
        int xIcon = (this.width + 180) / 2;
        int y = 60;

        // requireNonNull throws when no level is loaded; ItemStack.parse needs the registry access
        // to resolve the item id and components.
        HolderLookup.Provider provider = Objects.requireNonNull(parent.getMinecraft().level).registryAccess();

        // Only the first six entries are drawn, matching init: rows at y 60, 85, ..., 185 end at
        // 205, above the Close button at 220.
        for (int i = 0; i < backups.size() && i < 6; i++)
        {
            long timestamp = backups.get(i);
            JsonObject json = SaveManager.load(timestamp, true);

            if (json == null) continue;

            JsonObject compJson = json.getAsJsonObject("components");
            // Entries without a components object get no icon, but init gives them a row, so y
            // moves on past it.
            if (compJson == null)
            {
                y += 25;
                continue;
            }

            CompoundTag componentsTag;
            try
            {
                // The components JSON is turned into text and read back as SNBT; a syntax error
                // skips the icon but keeps the row step.
                componentsTag = TagParser.parseTag(compJson.toString());
            }
            catch (CommandSyntaxException e)
            {
                y += 25;
                continue;
            }

            String itemId = json.get("item").getAsString();
            int count = json.get("count").getAsInt();

            CompoundTag fullTag = new CompoundTag();
            fullTag.put("components", componentsTag);
            fullTag.putString("id", itemId);
            fullTag.putInt("count", count);

            // parse gives an empty Optional when the tag does not decode, and an empty stack is
            // then drawn.
            ItemStack stack = ItemStack.parse(provider, fullTag).orElse(ItemStack.EMPTY);

            // Two pixels down centres the 16-pixel icon in the 20-high row.
            gfx.renderItem(stack, xIcon, y + 2);
            gfx.renderItemDecorations(this.font, stack, xIcon, y + 2);

            y += 25;
        }
    }

    @Override
    public void init()
    {
        // init runs again after each delete, so old widgets are cleared before the rows are
        // rebuilt.
        this.clearWidgets();

        this.addRenderableWidget(Button.builder(
                Component.literal("Close"), b -> parent.getMinecraft().setScreen(parent)
        ).bounds((this.width - 100) / 2, 220, 100, 20).build());

        var backups = SaveManager.list(true);

        // Centres the 180-wide load buttons; each 20-wide X button sits just to their left.
        int xButton = (this.width - 180) / 2;
        int y = 60;

        for (int i = 0; i < backups.size() && i < 6; i++)
        {
            long timestamp = backups.get(i);
            JsonObject json = SaveManager.load(timestamp, true);
            if (json == null) continue;

            JsonObject compJson = json.getAsJsonObject("components");
            Component nameComponent;

            // A custom name is stored as a JSON text string inside components; the chat codec
            // decodes it, and the item id is used when decoding fails or there is no name.
            if (compJson != null && compJson.has("minecraft:custom_name"))
            {
                String raw = compJson.get("minecraft:custom_name").getAsString();
                nameComponent = ComponentSerialization.CODEC.parse(
                        JsonOps.INSTANCE,
                        JsonParser.parseString(raw)
                ).result().orElse(Component.literal(json.get("item").getAsString()));
            }
            else
            {
                nameComponent = Component.literal(json.get("item").getAsString());
            }

            Button btn = Button.builder(
                    nameComponent,
                    b -> {
                        try
                        {
                            loadBackupIntoEditor(timestamp);
                        }
                        catch (Exception e)
                        {
                            // A backup whose components are missing or do not parse is not
                            // loaded, as in the vault.
                        }
                    }
            ).bounds(xButton, y, 180, 20).build();

            btn.setTooltip(Tooltip.create(Component.literal("Load Backup")));
            this.addRenderableWidget(btn);

            Button rem = Button.builder(
                    Component.literal("X"),
                    b -> {
                        try
                        {
                            // Deleting and running init again rebuilds the rows without the
                            // removed entry; if either throws, the screen stays as it was.
                            SaveManager.delete(timestamp, true);
                            init();
                        }
                        catch (Exception ignored) {}
                    }
            ).bounds(xButton - 20, y, 20, 20).build();

            rem.setTooltip(Tooltip.create(Component.literal("Remove")));
            this.addRenderableWidget(rem);

            y += 25;
        }
    }

    /**
     * Loads the entry again by timestamp rather than using the data read in init. A missing entry
     * returns quietly, while a components parse error is thrown to the caller.
     */
    private void loadBackupIntoEditor(long timestamp) throws CommandSyntaxException
    {
        JsonObject json = SaveManager.load(timestamp, true);
        if (json == null) return;

        String itemId = json.get("item").getAsString();
        int count = json.get("count").getAsInt();

        JsonObject compJson = json.getAsJsonObject("components");
        CompoundTag componentsTag = TagParser.parseTag(compJson.toString());
        // State keeps a copy, so it does not share one tag instance with the stack built below.
        state.overrideComponents = componentsTag.copy();

        HolderLookup.Provider provider =
                Objects.requireNonNull(parent.getMinecraft().level).registryAccess();

        CompoundTag fullTag = new CompoundTag();
        fullTag.putString("id", itemId);
        fullTag.putInt("count", count);
        fullTag.put("components", componentsTag);

        ItemStack newStack = ItemStack.parse(provider, fullTag).orElse(ItemStack.EMPTY);

        // The stack goes to the editor only after state has its components; the screen then
        // switches back.
        parent.setBaseItemFromComp(newStack);
        parent.getMinecraft().setScreen(parent);
    }
}
