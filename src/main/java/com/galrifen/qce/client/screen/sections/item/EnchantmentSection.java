/*
 * Builds the Enchantments page of the item editor: each enchantment in the shared ItemState map
 * gets a row with a name button, a level box and +, - and X buttons, shown four rows per page.
 * Each row writes level changes straight into state.enchantments, so no separate save step is
 * needed. nextPage and previousPage change the page index and then ask the screen to refresh the
 * section. Every editing widget is enabled only when ItemEditorScreen.fullAccess is true at the
 * moment init runs. render adds only the heading.
 */
package com.galrifen.qce.client.screen.sections.item;

import com.galrifen.qce.client.screen.ItemEditorScreen;
import com.galrifen.qce.client.screen.selection.item.EnchantmentSelectionScreen;
import com.galrifen.qce.util.ItemState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class EnchantmentSection {
    private final ItemEditorScreen screen;
    private final ItemState state;
    /**
     * Zero-based page index; the first entry shown is page * PER_PAGE, so page 2 starts at entry
     * 8.
     */
    private int page = 0;
    private static final int PER_PAGE = 4;
    private final List<Button> nameButtons = new ArrayList<>();
    private final List<EditBox> levelBoxes = new ArrayList<>();

    public EnchantmentSection(ItemEditorScreen screen, ItemState state) {
        this.screen = screen;
        this.state = state;
    }

    public void init() {
        int startY = 65;
        int index = page * PER_PAGE;
        // The entries are copied into a list so they can be reached by index; the map's iteration
        // order decides which page each enchantment appears on.
        List<Map.Entry<ResourceLocation, Integer>> entries = new ArrayList<>(state.enchantments.entrySet());

        // Both bounds are needed because the last page may be partial: with 6 entries, page 1
        // shows only indices 4 and 5.
        for (int i = index; i < index + PER_PAGE && i < entries.size(); i++) {
            var entry = entries.get(i);
            ResourceLocation id = entry.getKey();
            int level = entry.getValue();
            // Rows are 25 pixels apart, starting at 65, so the four rows sit at y 65, 90, 115 and
            // 140.
            int y = startY + (i - index) * 25;

            // Clicking the name opens the selection screen with this row's id; the Add button
            // below passes null instead.
            var nameButton = Button.builder(Component.literal(id.toString()), b ->
                            screen.getMinecraft().setScreen(new EnchantmentSelectionScreen(screen, id)))
                    .bounds(120, y, 200, 20).build();

            nameButton.active = ItemEditorScreen.fullAccess;

            var levelBox = new EditBox(screen.getFont(), 330, y, 40, 20, Component.literal("Lvl"));
            levelBox.setEditable(ItemEditorScreen.fullAccess);
            levelBox.active = ItemEditorScreen.fullAccess;
            levelBox.setValue(String.valueOf(level));
            levelBox.setMaxLength(5);
            // Each edit is parsed, clamped to 0–255 and stored at once; "300" stores 255 but the
            // box keeps showing 300. Empty or non-numeric text throws, and the catch leaves the
            // stored level unchanged.
            levelBox.setResponder((str) -> {
                try {
                    int newLevel = Math.clamp(Integer.parseInt(str), 0, 255);
                    state.enchantments.put(id, newLevel);
                } catch (Exception ignored) {}
            });

            var add = Button.builder(Component.literal("+"),
                    b -> {
                        try {
                            // The new level is worked out from the box text, not from the map, so
                            // a box holding non-numeric text makes this button do nothing. At
                            // "255", clamp(256) keeps it at 255.
                            int current = Integer.parseInt(levelBox.getValue());
                            levelBox.setValue(String.valueOf(Math.clamp(current + 1, 0, 255)));
                            state.enchantments.put(id, Math.clamp(current + 1, 0, 255));
                        } catch (Exception ignore) {}
                    })
                    .bounds(400, y, 20, 20).build();

            add.active = ItemEditorScreen.fullAccess;
            add.setTooltip(Tooltip.create(Component.literal("Increment by 1")));

            var sub = Button.builder(Component.literal("-"),
                    b -> {
                        try {
                            // At "0", clamp(-1) keeps the level at 0.
                            int current = Integer.parseInt(levelBox.getValue());
                            levelBox.setValue(String.valueOf(Math.clamp(current - 1, 0, 255)));
                            state.enchantments.put(id, Math.clamp(current - 1, 0, 255));
                        } catch (Exception ignore) {}
                    })
                    .bounds(380, y, 20, 20).build();

            sub.active = ItemEditorScreen.fullAccess;
            sub.setTooltip(Tooltip.create(Component.literal("Decrement by 1")));

            var rem = Button.builder(Component.literal("X"),
                    b-> {
                        // The key is kept in the map with level 0, so the row stays on the page
                        // after X is pressed.
                        levelBox.setValue("0");
                        state.enchantments.put(id, 0);
                    })
                    .bounds(420, y, 20, 20).build();

            rem.active = ItemEditorScreen.fullAccess;
            rem.setTooltip(Tooltip.create(Component.literal("Set to 0")));


            nameButtons.add(nameButton);
            levelBoxes.add(levelBox);

            screen.addSectionWidget(nameButton);
            screen.addSectionWidget(levelBox);
            screen.addSectionWidget(add);
            screen.addSectionWidget(sub);
            screen.addSectionWidget(rem);
        }

        // This centres the 50-wide page indicator, with the 20-wide arrows 5 pixels to each side:
        // for a width of 400, xPage is 175, "<" spans 150–170, the indicator 175–225, and ">"
        // 230–250.
        int xPage = (screen.width - 50) / 2;

        var prev = Button.builder(Component.literal("<"), b -> previousPage())
                .bounds(xPage - 25, 180, 20, 20).build();
        var next = Button.builder(Component.literal(">"), b -> nextPage())
                .bounds(xPage + 55, 180, 20, 20).build();
        screen.addSectionWidget(prev);
        screen.addSectionWidget(next);

        // Page indicator (just a label button, no handler)
        int totalPages = Math.max(1, (int) Math.ceil(entries.size() / (double) PER_PAGE));
        // totalPages is at least 1, so an empty map shows "1 / 1"; 9 entries give ceil(2.25) = 3
        // pages.
        var pageIndicator = Button.builder(Component.literal((page + 1) + " / " + totalPages), b -> {})
                .bounds(xPage, 180, 50, 20).build();
        // The indicator is inactive, so it draws greyed out and ignores clicks.
        pageIndicator.active = false;
        screen.addSectionWidget(pageIndicator);

        var addButton = Button.builder(Component.literal("Add Enchant"), b ->
                        screen.getMinecraft().setScreen(new EnchantmentSelectionScreen(screen, null)))
                .bounds((screen.width - 100) / 2, 200, 100, 20).build();

        addButton.active = ItemEditorScreen.fullAccess;

        screen.addSectionWidget(addButton);
    }

    public void nextPage() {
        int total = state.enchantments.size();
        // The page advances only if the next page would hold at least one entry. With 8 entries on
        // page 1, 2 * 4 < 8 is false, so the page stays put.
        if ((page + 1) * PER_PAGE < total) {
            page++;
            screen.refreshCurrentSection();
        }
    }

    public void previousPage() {
        // This guard keeps the page index from going below zero.
        if (page > 0) {
            page--;
            screen.refreshCurrentSection();
        }
    }

    public void render(GuiGraphics graphics) {
        int x = screen.width / 2;
        graphics.drawCenteredString(screen.getFont(), "Enchantments", x, 45, 0xFFFFFF);
    }
}
