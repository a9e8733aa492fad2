/*
 * Edits an item's lore lines in up to eight text boxes laid out in two columns of four, starting
 * from a copy of the state's lore. Each box's responder writes into that static copy, so when Add
 * Lore appends a blank line and rebuilds the widgets through init, earlier typing survives. Apply
 * rewrites the state's lore from the boxes; Cancel returns to the parent without touching it.
 */
package com.galrifen.qce.client.screen.selection.item;

import com.galrifen.qce.client.screen.ItemEditorScreen;
import com.galrifen.qce.util.ItemState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

public class LoreScreen extends Screen {

    private final ItemEditorScreen parent;
    private final ItemState state;

    private final List<EditBox> boxes = new ArrayList<>();
    private static List<String> lore;


    /**
     * How many of the eight boxes are added as widgets, shown and read by Apply; never more than
     * 8.
     */
    private int visibleBoxes = 0;

    public LoreScreen(ItemEditorScreen parent, ItemState state) {
        super(Component.literal("Lore"));
        this.parent = parent;
        this.state = state;
        // lore is a copy of state.lore, so typing and Add Lore leave the state alone until Apply.
        LoreScreen.lore = new ArrayList<>(state.lore);
    }


    @Override
    protected void init() {
        clearWidgets();
        boxes.clear();

        visibleBoxes = Math.min(lore.size(), 8);

        // All eight boxes are built so indexes stay fixed, but only the first visibleBoxes are
        // added to the screen.
        for (int i = 0; i < 8; i++) {
            EditBox box = getEditBox(i);
            boxes.add(box);
            if (i < visibleBoxes) addRenderableWidget(box);
            int index = i;
            // Attached after getEditBox has filled the box, so the initial value is not written
            // back; typing afterwards updates the same lore line.
            box.setResponder(value -> lore.set(index, value));
        }

        Button add = Button.builder(Component.literal("Add Lore"), b -> addBox())
                .bounds((this.width - 80) / 2, 200, 80, 20)
                .build();
        addRenderableWidget(add);

        add.active = lore.size() <= 8;

        int xB = (this.width - 100) / 2;

        addRenderableWidget(Button.builder(Component.literal("Apply"), b -> applyLore())
                .bounds(xB - 60, 220, 100, 20)
                .build());

        addRenderableWidget(Button.builder(Component.literal("Cancel"), b ->
                        Minecraft.getInstance().setScreen(parent))
                .bounds(xB + 60, 220, 100, 20)
                .build());
    }

    private @NotNull EditBox getEditBox(int i) {
        // First four boxes go in the left column, the rest in the right: box 5 (i = 5) lands at
        // column 1, row 1, that is x 235, y 90.
        int col = i < 4 ? 0 : 1;
        int row = i < 4 ? i : i - 4;

        int x = 50 + col * 185;
        int y = 50 + row * 40;

        EditBox box = new EditBox(font, x, y, 160, 20, Component.literal("Lore " + (i + 1)));

        if (i < lore.size()) box.setValue(lore.get(i));
        return box;
    }

    private void addBox() {
        if (visibleBoxes >= 8) return;

        visibleBoxes++;

        // The blank line gives the new box its own slot in lore, so its responder has an entry to
        // overwrite when init rebuilds the boxes.
        lore.add("");

        init();
    }

    private void applyLore() {
        // Lines are taken from the boxes after clearing, trimmed, and blank ones are dropped.
        // Lines past the eighth, which have no box, are kept as they were.
        state.lore.clear();

        for (int i = 0; i < visibleBoxes; i++) {
            String text = boxes.get(i).getValue().trim();
            if (!text.isEmpty()) state.lore.add(text);
        }
        state.lore.addAll(lore.subList(visibleBoxes, lore.size()));

        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void render(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        for (int i = 0; i < visibleBoxes; i++) {
            EditBox box = boxes.get(i);
            // Numbers each shown box, 12 pixels to its left and level with its text.
            graphics.drawString(font, (i + 1) + ".", box.getX() - 12, box.getY() + 6, 0xFFFFFF);
        }

        int x = this.width / 2;

        graphics.drawCenteredString(this.parent.getFont(), "Lore", x, 10, 0xFFFFFF);
    }
}
