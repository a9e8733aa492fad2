/*
 * Builds the page of item flags: toggle buttons for glint, unbreakable and hidden tooltips, a
 * button cycling rarity, and buttons opening LoreScreen and TrimSelectorScreen, all writing to the
 * shared ItemState. init creates and places the buttons. render must run after init because it
 * uses those fields; each frame it refreshes every tooltip, text colour and the rarity label from
 * state and draws the row captions. tierIndex mirrors state.rarity through update, which the
 * constructor and each rarity click run before advancing.
 */
package com.galrifen.qce.client.screen.sections;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.galrifen.qce.client.screen.EditorScreen;
import com.galrifen.qce.client.screen.selection.LoreScreen;
import com.galrifen.qce.client.screen.selection.TrimSelectorScreen;
import com.galrifen.qce.util.ItemState;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

public class ExtraSection {

    private final EditorScreen screen;
    private final ItemState state;
    /**
     * Read once per instance. A later change to EditorScreen.fullAccess does not reach this section's
     * buttons.
     */
    private final boolean fullAccess = EditorScreen.fullAccess;
    
    private Button glint;
    private Button unbreak;
    private Button tip;
    private Button rar;
    private Button lore;
    private Button trims;
    
    /**
     * Index into tiers, names and tierColours, which are parallel arrays of four.
     */
    private int tierIndex = 0;

    public ExtraSection(EditorScreen screen, ItemState state) {
        this.screen = screen;
        this.state = state;
        // Field initialisers, including the tier arrays declared below, run before this body, so
        // update can read them here.
        update();
    }
    
    private final String[] tiers = { "common", "uncommon", "rare", "epic"};
    private final String[] names = { "C", "UC", "R", "E"};
    private final String[] tierColours = { "#FFFFFF", "#FFFF55", "#55FFFF", "#FF55FF"};
    
    /**
     * Returns "-" as plain text when no rarity is chosen; otherwise builds a JSON text object such
     * as {"text":"R","color":"#55FFFF"} for tierIndex 2 and decodes it, falling back to the raw
     * rarity string if decoding fails.
     */
    private Component rarityName() {
        if (Objects.equals(state.rarity, "-")) {
            return Component.literal(state.rarity);
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("text", names[tierIndex]);
        obj.addProperty("color", tierColours[tierIndex]);
        
        return ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, obj)
                .result()
                .orElse(Component.literal(state.rarity));
    }
    
    private void openLore() {
        Minecraft.getInstance().setScreen(new LoreScreen(screen, state));
    }
    
    private void openTrimSelector() {
        Minecraft.getInstance().setScreen(new TrimSelectorScreen(screen, state));
    }

    
    public void init() {
        // The toggle buttons keep their letter label; render shows their state through tooltip and
        // text colour.
        glint = Button.builder(Component.literal("G"), b -> {
            state.glint = !state.glint;
        }).bounds(190, 65, 40, 20).build();
        glint.active = fullAccess;
        
        unbreak = Button.builder(Component.literal("U"), b -> {
            state.unbreakable = !state.unbreakable;
        }).bounds(190, 65, 40, 20).build();
        unbreak.active = fullAccess;
        
        tip = Button.builder(Component.literal("T"), b -> {
            state.tooltipHidden = !state.tooltipHidden;
        }).bounds(190, 65, 40, 20).build();
        tip.active = fullAccess;
        
        rar = Button.builder(rarityName(), b -> {
            // Resyncs tierIndex with the current rarity, then advances and wraps: from "epic" (3)
            // the index reaches 4, 4+1 > 4 holds, so it resets to 0 and "common" is stored. When
            // state.rarity matches no tier, update leaves tierIndex as it was and the step starts
            // from that value.
            update();
            tierIndex++;
            if (tierIndex+1 > tiers.length) tierIndex = 0;
            state.rarity = tiers[tierIndex];
        }).bounds(190, 65, 40, 20).build();
        rar.active = fullAccess;
        
        lore = Button.builder(Component.literal("Lore"), b -> {
            openLore();
        }).bounds(190, 65, 40, 20).build();
        lore.active = fullAccess;
        
        trims = Button.builder(Component.literal("Trims"), b -> {
            openTrimSelector();
        }).bounds(190, 65, 40, 20).build();
        // Also needs the screen to report that the item can be trimmed.
        trims.active = (fullAccess && screen.canTrim());
        
        // All six buttons are built with the same bounds and are only positioned by the loop
        // below.
        Button[] buttons = {
        glint,
        unbreak,
        tip,
        rar,
        lore,
        trims
        };
        
        int xS = 190;
        int yS = 65;
        for (int i = 0; i < buttons.length; i++) {
            // Only index 5 meets this, so trims starts a second column at x 290, y 65, while the
            // first five stack at x 190 from y 65 to 185 in steps of 30.
            if (i > 4) {
                xS = xS+100;
                yS = 65;
            }
            buttons[i].setY(yS);
            buttons[i].setX(xS);
            yS = yS + 30;
        }
        
        screen.addSectionWidget(glint);
        screen.addSectionWidget(unbreak);
        screen.addSectionWidget(tip);
        screen.addSectionWidget(rar);
        screen.addSectionWidget(lore);
        screen.addSectionWidget(trims);
    }

    /**
     * Leaves tierIndex untouched when state.rarity is not one of tiers, such as "-".
     */
    private void update() {
        for (int i = 0; i < tiers.length; i++) {
            if (Objects.equals(state.rarity, tiers[i])) {
                tierIndex = i;
                break;
            }
        }
    }

    public void render(GuiGraphics gfx) {
        // Tooltips are rebuilt each frame so they follow state changes made by clicks or by other
        // screens.
        glint.setTooltip(Tooltip.create(Component.literal(state.glint ? "Is Hidden" : "Is Visible")));
        unbreak.setTooltip(Tooltip.create(Component.literal(state.unbreakable ? "Is Unbreakable" : "Is Breakable")));
        tip.setTooltip(Tooltip.create(Component.literal(state.tooltipHidden ? "Are Hidden" : "Are Visible")));
        rar.setTooltip(Tooltip.create(Component.literal("Current Rarity: "+state.rarity+"\nWill only show if above default\nDefault: "+screen.getRarity())));
        lore.setTooltip(Tooltip.create(Component.literal(state.lore.isEmpty() ? "Add Lore" : "Current Lore Lines: "+state.lore.size())));
                
        // With neither trim nor material set, the tooltip depends on canTrim; once either is set,
        // both values are shown, an unset one as null.
        if ((state.trim == null && state.trimMaterial == null)) {
            if (screen.canTrim()) {
                trims.setTooltip(Tooltip.create(Component.literal("Add A Trim + Material\nShows a preview")));
            } else {
                trims.setTooltip(Tooltip.create(Component.literal("Can Not Be Trimmed")));
            }
        } else {
            trims.setTooltip(Tooltip.create(Component.literal("Trim: "+state.trim+"\nTrim Material: "+state.trimMaterial)));
        }

        // A set flag dims the letter to grey.
        glint.setFGColor((state.glint ? 0x555555 : 0xFFFFFF));
        unbreak.setFGColor((state.unbreakable ? 0x555555 : 0xFFFFFF));
        tip.setFGColor((state.tooltipHidden ? 0x555555 : 0xFFFFFF));

        
        // The rarity label is refreshed here because its click handler only changes state.
        rar.setMessage(rarityName());
        
        int x = screen.width / 2;
        String[] txt = {
            "Glint:",
            "Unbreakable:",
            "Tooltips:",
            "Rarity:",
            "Lore:",
            "Trims:"
        };
        int xS = 120;
        int yS = 70;
        // Same layout as the button loop, shifted so captions sit left of the buttons and 5 pixels
        // lower; the sixth caption moves to x 240, y 70.
        for (int i = 0; i < txt.length; i++) {
            if (i > 4) {
                xS = xS+120;
                yS = 70;
            }
            gfx.drawString(screen.getFont(), txt[i], xS, yS, 0xFFFFFF);
            yS = yS + 30;
        }
        gfx.drawCenteredString(screen.getFont(), "Extra", x, 45, 0xFFFFFF);
    }

}
