/*
 * Edits the extra properties of an item: four toggle buttons flip boolean flags on the shared
 * ItemState, one button cycles the rarity through four tiers, and two buttons open the lore and
 * trim screens. init creates the buttons and places them in columns. render runs each frame: it
 * resets tooltips, text colours and the rarity label from the current state, then draws the
 * matching labels in a parallel grid. Because render uses the button fields, init must run before
 * render. tierIndex is kept in step with state.rarity by update, which runs at construction and
 * before every rarity click.
 */
package com.galrifen.qce.client.screen.sections.item;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.galrifen.qce.client.screen.ItemEditorScreen;
import com.galrifen.qce.client.screen.selection.item.LoreScreen;
import com.galrifen.qce.client.screen.selection.item.TrimSelectorScreen;
import com.galrifen.qce.util.ItemState;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

public class ExtraSection {
    private final ItemEditorScreen screen;
    private final ItemState state;
    /**
     * Read once per instance, so later changes to ItemEditorScreen.fullAccess are not seen by this
     * section.
     */
    private final boolean fullAccess = ItemEditorScreen.fullAccess;

    public ExtraSection(ItemEditorScreen screen, ItemState state) {
        this.screen = screen;
        this.state = state;
        // This syncs tierIndex before the first rarityName call. If state.rarity matches no tier,
        // tierIndex stays at 0.
        update();
    }

    /**
     * Assigned only in init, and render reads them, so render before init would fail.
     */
    private Button glint;
    private Button unbreak;
    private Button tip;
    private Button rar;
    private Button lore;
    private Button trims;
    private Button fire;

    /**
     * Parallel arrays: index i in tiers, names and tierColours describes the same tier, so all three
     * must keep the same length and order.
     */
    private final String[] tiers = {"common", "uncommon", "rare", "epic"};
    private final String[] names = {"C", "UC", "R", "E"};
    private final String[] tierColours = {"#FFFFFF", "#FFFF55", "#55FFFF", "#FF55FF"};
    private int tierIndex = 0;

    /**
     * The short tier name is coloured from tierIndex, not from state.rarity. "-" is shown as plain
     * text, and if the codec rejects the JSON the raw rarity string is used instead.
     */
    private Component rarityName() {
        if (!Objects.equals(state.rarity, "-")) {
            JsonObject obj = new JsonObject();
            obj.addProperty("text", names[tierIndex]);
            obj.addProperty("color", tierColours[tierIndex]);
            return ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, obj)
                    .result()
                    .orElse(Component.literal(state.rarity));
        }
        return Component.literal(state.rarity);
    }

    private void openLore() {
        Minecraft.getInstance().setScreen(new LoreScreen(screen, state));
    }

    private void openTrimSelector() {
        Minecraft.getInstance().setScreen(new TrimSelectorScreen(screen, state));
    }

    public void init() {
        // Every button gets the same placeholder bounds; the real positions are set by the layout
        // loop at the end of init.
        glint = Button.builder(Component.literal("G"), b -> state.glint = !state.glint).bounds(190, 65, 40, 20).build();
        glint.active = fullAccess;

        unbreak = Button.builder(Component.literal("U"), b -> state.unbreakable = !state.unbreakable).bounds(190, 65, 40, 20).build();
        unbreak.active = fullAccess;

        tip = Button.builder(Component.literal("T"), b -> state.tooltipHidden = !state.tooltipHidden).bounds(190, 65, 40, 20).build();
        tip.active = fullAccess;

        // update first re-reads the index from state.rarity, then the index is advanced with
        // wrap-around. "epic" gives 3, then 4, which wraps to 0 and "common". From "-" no tier
        // matches, so the previous index is kept, and a fresh section moves to "uncommon".
        rar = Button.builder(rarityName(), b -> {
            update();
            tierIndex++;
            if (tierIndex + 1 > tiers.length) {
                tierIndex = 0;
            }
            state.rarity = tiers[tierIndex];
        }).bounds(190, 65, 40, 20).build();
        rar.active = fullAccess;

        fire = Button.builder(Component.literal("F"), b -> state.fireResistant = !state.fireResistant).bounds(190, 65, 40, 20).build();
        fire.active = fullAccess;

        lore = Button.builder(Component.literal("Lore"), b -> openLore()).bounds(190, 65, 40, 20).build();
        lore.active = fullAccess;

        trims = Button.builder(Component.literal("Trims"), b -> openTrimSelector()).bounds(190, 65, 40, 20).build();
        // Trims also needs the screen to report that the item can be trimmed.
        trims.active = fullAccess && screen.canTrim();

        Button[] buttons = {glint, unbreak, tip, rar, fire, lore, trims};

        int xS = 190;
        int yS = 65;
        int r = 0;

        // The counter r turns over once five buttons are in a column. Glint through fire land at x
        // 190, y 65–185. Lore then gets r = 5, which moves it to x 290, y 65, and trims follows at
        // 290, 95. Because r drops to 1 rather than 0, every later column holds four buttons.
        for (Button button : buttons) {
            if (r > 4) {
                xS += 100;
                yS = 65;
                r -= 4;
            }
            button.setY(yS);
            button.setX(xS);
            yS += 30;
            r++;
            screen.addSectionWidget(button);
        }
    }

    private void update() {
        for (int i = 0; i < tiers.length; i++) {
            if (Objects.equals(state.rarity, tiers[i])) {
                tierIndex = i;
                break;
            }
        }
    }

    public void render(GuiGraphics gfx) {
        // Tooltips are rebuilt each frame so they follow toggles without rebuilding the widgets.
        glint.setTooltip(Tooltip.create(Component.literal(state.glint ? "Is Hidden" : "Is Visible")));
        unbreak.setTooltip(Tooltip.create(Component.literal(state.unbreakable ? "Is Unbreakable" : "Is Breakable")));
        tip.setTooltip(Tooltip.create(Component.literal(state.tooltipHidden ? "Are Hidden" : "Are Visible")));
        rar.setTooltip(Tooltip.create(Component.literal("Current Rarity: " + state.rarity + "\nWill only show if above default\nDefault: " + screen.getRarity())));
        fire.setTooltip(Tooltip.create(Component.literal(state.fireResistant ? "Is Fire-Proof" : "Is Not Fire-Proof")));
        lore.setTooltip(Tooltip.create(Component.literal(state.lore.isEmpty() ? "Add Lore" : "Current Lore Lines: " + state.lore.size())));

        if (state.trim == null && state.trimMaterial == null) {
            if (screen.canTrim()) {
                trims.setTooltip(Tooltip.create(Component.literal("Add A Trim + Material\nShows a preview")));
            } else {
                trims.setTooltip(Tooltip.create(Component.literal("Can Not Be Trimmed")));
            }
        } else {
            trims.setTooltip(Tooltip.create(Component.literal("Trim: " + state.trim + "\nTrim Material: " + state.trimMaterial)));
        }

        // A set flag draws its button text grey (0x555555); a cleared flag draws it white.
        glint.setFGColor(state.glint ? 0x555555 : 0xFFFFFF);
        unbreak.setFGColor(state.unbreakable ? 0x555555 : 0xFFFFFF);
        tip.setFGColor(state.tooltipHidden ? 0x555555 : 0xFFFFFF);
        fire.setFGColor(state.fireResistant ? 0x555555 : 0xFFFFFF);

        // The rarity label is refreshed each frame because tierIndex changes on click.
        rar.setMessage(rarityName());

        int x = screen.width / 2;

        // These labels follow the order of the button array. The grid starts at y 70, five below
        // the buttons, and steps 120 per column, so the "Lore:" label sits at x 240 next to its
        // button at x 290.
        String[] txt = {"Glint:", "Unbreakable:", "Tooltips:", "Rarity:", "FireRes", "Lore:", "Trims:"};

        int xS = 120;
        int yS = 70;
        int r = 0;

        for (String s : txt) {
            if (r > 4) {
                xS += 120;
                yS = 70;
                r -= 4;
            }
            gfx.drawString(screen.getFont(), s, xS, yS, 0xFFFFFF);
            yS += 30;
            r++;
        }

        gfx.drawCenteredString(screen.getFont(), "Extra", x, 45, 0xFFFFFF);
    }
}
