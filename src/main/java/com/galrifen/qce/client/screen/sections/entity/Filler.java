/*
 * Draws a placeholder section: a title and five "Filler:" labels, with no widgets and no use of
 * the entity state.
 */
package com.galrifen.qce.client.screen.sections.entity;

import com.galrifen.qce.client.screen.EntityEditorScreen;
import com.galrifen.qce.util.EntityState;

import net.minecraft.client.gui.GuiGraphics;

public class Filler {
    private final EntityEditorScreen screen;
    private final EntityState state;

    public Filler(EntityEditorScreen screen, EntityState state) {
        this.screen = screen;
        this.state = state;
    }

    public void init() {
    }

    public void render(GuiGraphics graphics) {
        String[] lines = {
                "Filler:",
                "Filler:",
                "Filler:",
                "Filler:",
                "Filler:",
        };

        // Rows start at y 70 and step 30, so the five labels land at 70, 100, 130, 160 and 190 in
        // the column at x 120.
        int y = 70;
        for (String line : lines) {

            graphics.drawString(screen.getFont(), line, 120, y, 0xFFFFFF);
            y += 30;
        }

        int x = screen.width / 2;
        graphics.drawCenteredString(screen.getFont(), "Filler", x, 45, 0xFFFFFF);
    }
}
