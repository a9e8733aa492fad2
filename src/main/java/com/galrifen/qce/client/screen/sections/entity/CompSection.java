/*
 * Shows an entity's raw component tag as formatted text in a multi-line box and parses edits back
 * into the entity state. init refreshes the screen's raw components and then fills the box from a
 * copy of them. syncStateFromComp reads the box, stores the parsed tag as overrideComponents and
 * refills the box. The box is held in a static field, so every instance shares it and it outlives
 * the screen that built it.
 */
package com.galrifen.qce.client.screen.sections.entity;

import com.galrifen.qce.client.screen.EntityEditorScreen;
import com.galrifen.qce.util.CompUtil;
import com.galrifen.qce.util.EntityState;
import com.galrifen.qce.util.Logger;
import com.galrifen.qce.util.TextUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;

public class CompSection {
    private final EntityEditorScreen screen;
    private final EntityState state;

    public static MultiLineEditBox compBox;

    public CompSection(EntityEditorScreen screen, EntityState state) {
        this.screen = screen;
        this.state = state;
    }

    public void init() {
        // Without Full access no box is created, so the static compBox keeps whatever an earlier
        // init left, possibly null.
        if (!EntityEditorScreen.fullAccess) return;
        EntityEditorScreen.compdirty = true;

        // Runs before the box is filled, so buildPrettyComp formats the screen's current
        // components and not stale ones.
        screen.updateRawComponents();
        compBox = new MultiLineEditBox(screen.getFont(), 120, 70, 340, 130, Component.literal("Components"), Component.empty());
        compBox.setValue(buildPrettyComp());
        compBox.setFocused(false);

        screen.addSectionWidget(compBox);
    }

    private String buildPrettyComp() {
        // Copied so the formatter works on its own tag and leaves the state's raw components
        // untouched.
        CompoundTag tag = state.getRawComponents().copy();
        return CompUtil.format(tag);
    }

    public void syncStateFromComp() {
        Logger.info("Syncing State");

        if (compBox == null) return;
        Logger.info("CompBox is null");

        try {
            String raw = compBox.getValue();

            state.overrideComponents = TagParser.parseTag(raw).copy();
            Logger.info("Overridden Components");

            compBox.setValue(buildPrettyComp());
        } catch (Exception e) {
            // On any parse failure this shows an overlay, logs the message and closes the editor,
            // which drops the text in the box.
            TextUtil.showOverlayMessage("Failed To Apply Entity, Check Logs and report(Github)");
            Logger.error("Entity Apply: " + e.getMessage());
            Minecraft.getInstance().setScreen(null);
        }
    }

    public void render(GuiGraphics gfx) {
        int x = screen.width / 2;
        gfx.drawCenteredString(screen.getFont(), "Component Editor", x, 45, 0xFFFFFF);

        if (!EntityEditorScreen.fullAccess) gfx.drawCenteredString(screen.getFont(), "You Do Not Have Access To This", x, screen.height / 2, 0xFF0000);
    }
}
