/*
 * Full-screen wheel for choosing the editor mode. render paints three 120-degree coloured sectors
 * pixel by pixel around the screen centre, labels them Item, Block and Entity, and shows the
 * current ClientKeybind.Mode below the wheel. A left click is mapped back to a sector by
 * getSegmentAt, which uses the same centre and radius; the chosen sector sets the mode, shows an
 * overlay message and closes the screen. A left click outside the wheel just closes it. The radius
 * of 80 is repeated in render and mouseClicked, so both must change together for clicks to match
 * what is drawn.
 */
package com.galrifen.qce.client.screen;

import com.galrifen.qce.client.ClientKeybind;
import com.galrifen.qce.util.TextUtil;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

/**
 * Editor Mode GUI Radial Menu
 */
public class RadialMenu extends Screen {
    public RadialMenu() {
        super(Component.literal("Radial Menu"));
    }

    @Override
    protected void init() {
    }

    @Override
    public void render(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // The centre is recomputed every frame from the current screen size, so the wheel stays
        // centred after a resize.
        int cx = this.width / 2;
        int cy = this.height / 2;
        int radius = 80;

        // The base screen is rendered first, so the sectors and text are painted over it.
        super.render(gfx, mouseX, mouseY, partialTick);

        // Draw wheel segments
        drawSegment(gfx, cx, cy, radius, 0, 120, 0xAAFF5555); // red
        drawSegment(gfx, cx, cy, radius, 120, 240, 0xAA55FF55); // green
        drawSegment(gfx, cx, cy, radius, 240, 360, 0xAA5555FF); // blue

        // Draw labels
        drawSegmentLabel(gfx, cx, cy, radius, 0, 120, "Item");
        drawSegmentLabel(gfx, cx, cy, radius, 120, 240, "Block");
        drawSegmentLabel(gfx, cx, cy, radius, 240, 360, "Entity");

        gfx.drawCenteredString(font, "Select Editor Mode", cx, cy - radius - 20, 0xFFFFFF);

        gfx.drawCenteredString(font, "Current Mode: " + ClientKeybind.Mode.get(), cx, cy + radius + 20, 0xFFFFFF);
    }

    /**
     * Draw a colored wheel segment
     */
    private void drawSegment(GuiGraphics gfx, int cx, int cy, int radius,
                             float startDeg, float endDeg, int color) {
        // For radius 80 this scans a 161 by 161 square, about 26,000 loop steps per sector per
        // frame, and fills a 1x1 rectangle for each pixel inside the circle.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                if (x * x + y * y <= radius * radius) {
                    // Screen y grows downwards, so angles run clockwise from the right: 0 points
                    // right and 90 points straight down.
                    float angle = (float) Math.toDegrees(Math.atan2(y, x));

                    // Convert (-180–180) into 0–360
                    angle = (angle + 360) % 360;

                    // The range is half-open, so a pixel at exactly 120 belongs only to the green
                    // sector. The centre pixel, where atan2(0, 0) is 0, falls in the first sector.
                    if (angle >= startDeg && angle < endDeg) {
                        gfx.fill(cx + x, cy + y, cx + x + 1, cy + y + 1, color);
                    }
                }
            }
        }
    }

    /**
     * Draw text at the center of a segment
     */
    private void drawSegmentLabel(GuiGraphics gfx, int cx, int cy, int radius,
                                  float startDeg, float endDeg, String text) {

        // For 0 to 120 the midpoint is 60 degrees. At 55% of radius 80 (44 pixels) that gives
        // offsets of cos 60 × 44 = 22 and sin 60 × 44 ≈ 38.1, truncated to 38, so the label sits
        // down and to the right of the centre.
        float midDeg = startDeg + (endDeg - startDeg) / 2f;
        float rad = (float) Math.toRadians(midDeg);

        int lx = cx + (int) (Math.cos(rad) * (radius * 0.55));
        int ly = cy + (int) (Math.sin(rad) * (radius * 0.55));

        gfx.drawCenteredString(font, text, lx, ly - 4, 0xFFFFFF);
    }

    /**
     * Determine which segment the given point lies in
     */
    private int getSegmentAt(int cx, int cy, int radius, double mouseX, double mouseY) {
        double dx = mouseX - cx;
        double dy = mouseY - cy;

        double dist = Math.sqrt(dx * dx + dy * dy);
        // A point exactly on the rim still counts as inside, which matches the <= test used when
        // drawing.
        if (dist > radius) return -1; // outside wheel

        double angle = Math.toDegrees(Math.atan2(dy, dx));

        // Convert ATAN2 (-180 → 180) into 0 → 360
        angle = (angle + 360) % 360;

        // These bounds must match the angles passed to drawSegment in render. For example, a click
        // 50 pixels straight below the centre gives 90 degrees and selects Item.
        if (angle < 120) return 0;      // Item
        if (angle < 240) return 1;      // Block
        return 2;                        // Entity
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {

        // Any other button goes to the default Screen handling.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button); // only left clicks

        int cx = this.width / 2;
        int cy = this.height / 2;
        int radius = 80;

        int seg = getSegmentAt(cx, cy, radius, mouseX, mouseY);

        // A click outside the wheel closes the menu without changing the mode.
        if (seg == -1) {
            // clicked outside → close menu
            assert minecraft != null;
            minecraft.setScreen(null);
            return true;
        }

        switch (seg) {
            case 0 -> ClientKeybind.Mode.set(ClientKeybind.Mode.Item);
            case 1 -> ClientKeybind.Mode.set(ClientKeybind.Mode.Block);
            case 2 -> ClientKeybind.Mode.set(ClientKeybind.Mode.Entity);
        }

        TextUtil.showOverlayMessage("Editor Mode Set To: " + ClientKeybind.Mode.get());

        // close menu
        assert minecraft != null;
        minecraft.setScreen(null);
        return true;
    }
}
