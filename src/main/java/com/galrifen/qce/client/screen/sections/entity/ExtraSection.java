/*
 * Provides the entity's on/off flags (invulnerable, left-handed, baby) as toggle buttons, plus a
 * Slots button whose handler does nothing yet. init builds the four buttons, enabled only with
 * Full access, and stacks them in a column. render refreshes each toggle's tooltip and text colour
 * from the current state every frame and draws the row labels beside them. The buttons read and
 * write the shared EntityState directly.
 */
package com.galrifen.qce.client.screen.sections.entity;

import com.galrifen.qce.client.screen.EntityEditorScreen;
import com.galrifen.qce.util.EntityState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public class ExtraSection {
    private final EntityEditorScreen screen;
    private final EntityState state;

    private Button inv, left, baby, slots;

    /**
     * Copied once when the section is built, so a later change to EntityEditorScreen.fullAccess is not
     * seen by these buttons.
     */
    private final boolean fullAccess = EntityEditorScreen.fullAccess;

    public ExtraSection(EntityEditorScreen screen, EntityState state) {
        this.screen = screen;
        this.state = state;
    }

    public void openSlotsSection() {
    }

    public void init() {
        // Each toggle stores 1 - value back as a byte, so 0 becomes 1 and 1 becomes 0; left and
        // baby use the same flip.
        inv = Button.builder(
                        Component.literal("I"),
                        b -> state.invulnerable = (byte) (1 - state.invulnerable)
                )
                .bounds(190, 65, 40, 20)
                .build();
        inv.active = fullAccess;

        left = Button.builder(
                        Component.literal("L"),
                        b -> state.left = (byte) (1 - state.left)
                )
                .bounds(190, 65, 40, 20)
                .build();
        left.active = fullAccess;

        baby = Button.builder(
                        Component.literal("B"),
                        b -> state.baby = (byte) (1 - state.baby)
                )
                .bounds(190, 65, 40, 20)
                .build();
        baby.active = fullAccess;

        slots = Button.builder(
                Component.literal("Slots"),
                b -> openSlotsSection()
        ).bounds(190, 65, 40, 20).build();
        slots.setTooltip(Tooltip.create(Component.literal("Open Slots Screen - Unimplemented")));
        slots.active = fullAccess;

        // The loop overwrites the shared bounds given above and places the buttons 30 apart at x
        // 190, y 65, 95, 125 and 155. The column break needs an index above 4, which four buttons
        // never reach.
        Button[] buttons = new Button[]{inv, left, baby, slots};
        int xS = 190, yS = 65;
        for (int i = 0; i < buttons.length; i++) {
            if (i > 4) {
                xS += 100;
                yS = 65;
            }
            buttons[i].setY(yS);
            buttons[i].setX(xS);
            yS += 30;
            screen.addSectionWidget(buttons[i]);
        }
    }

    public void render(GuiGraphics gfx) {
        // Tooltips are rebuilt each frame, so they follow toggles made since init without
        // rebuilding the section.
        inv.setTooltip(Tooltip.create(Component.literal(state.invulnerable == 1 ? "Is Invulnerable" : "Is Vulnerable")));
        left.setTooltip(Tooltip.create(Component.literal(state.left == 1 ? "Is Left Handed" : "Is Right Handed")));
        baby.setTooltip(Tooltip.create(Component.literal(state.baby == 1 ? "Is A baby" : "Is An Adult")));

        inv.setFGColor(state.invulnerable == 1 ? 0x555555 : 0xFFFFFF);
        left.setFGColor(state.left == 1 ? 0x555555 : 0xFFFFFF);
        baby.setFGColor(state.baby == 1 ? 0x555555 : 0xFFFFFF);

        String[] txt = new String[]{
                "Invulnerable:",
                "Left Handed:",
                "Is Baby:",
                "Slots:",
                "Filler:",
        };

        // Labels start at (120, 70) and step 30 down, so each sits 5 pixels below the top of its
        // button row. With five labels r stays within 0 to 4, so they all share one column.
        int xS = 120, yS = 70;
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

        int x = screen.width / 2;
        gfx.drawCenteredString(screen.getFont(), "Extra", x, 45, 0xFFFFFF);
    }
}
