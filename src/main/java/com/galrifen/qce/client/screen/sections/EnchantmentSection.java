/*
 * Builds the enchantment page. For the current page it lists entries of state.enchantments as
 * rows, each with a name button that opens EnchantmentSelectionScreen, a level box, and minus,
 * plus and X buttons. Paging buttons, a page counter and an Add Enchant button follow. Every level
 * change, typed or clicked, is written straight into state.enchantments under the row's id and
 * clamped to 0..255. Paging moves the page index and calls screen.refreshCurrentSection so init
 * builds the new rows, and editing widgets are enabled only with EditorScreen.fullAccess.
 */
package com.galrifen.qce.client.screen.sections;

import com.galrifen.qce.client.screen.EditorScreen;
import com.galrifen.qce.client.screen.selection.EnchantmentSelectionScreen;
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

    private final EditorScreen screen;
    private final ItemState state;

    private int page = 0;
    private static final int PER_PAGE = 4;

    /**
     * Each init appends the rows it builds to these lists.
     */
    private final List<Button> nameButtons = new ArrayList<>();
    private final List<EditBox> levelBoxes = new ArrayList<>();

    public EnchantmentSection(EditorScreen screen, ItemState state) {
        this.screen = screen;
        this.state = state;
    }

    public void init() {
        int startY = 65;
        int index = page * PER_PAGE;
        // The map is copied to a list on each init so rows can be picked by position; which
        // enchantments land on which page follows the map's iteration order.
        List<Map.Entry<ResourceLocation, Integer>> entries = new ArrayList<>(state.enchantments.entrySet());

        for (int i = index; i < index + PER_PAGE && i < entries.size(); i++) {
            Map.Entry<ResourceLocation, Integer> entry = entries.get(i);
            ResourceLocation id = entry.getKey();
            int level = entry.getValue();
            // Rows are 25 pixels apart from y 65: 65, 90, 115, 140.
            int y = startY + (i - index) * 25;

            Button nameButton = Button.builder(Component.literal(id.toString()), b -> {
                // Passes the row's id; the Add Enchant button passes null instead.
                screen.getMinecraft().setScreen(new EnchantmentSelectionScreen(screen, id));
            }).bounds(120, y, 200, 20).build();
            nameButton.active = EditorScreen.fullAccess;

            EditBox levelBox = new EditBox(screen.getFont(), 330, y, 40, 20, Component.literal("Lvl"));
            levelBox.setEditable(EditorScreen.fullAccess);
            levelBox.active = EditorScreen.fullAccess;
            levelBox.setValue(String.valueOf(level));
            // Five characters allow typing past 255 before the clamp applies.
            levelBox.setMaxLength(5);
            levelBox.setResponder(s -> {
                try {
                    // Out-of-range numbers are clamped before storing: typing 300 stores 255 while
                    // the box still reads 300, and text that is not an integer stores nothing.
                    int newLevel = Math.clamp(Integer.parseInt(s), 0, 255);
                    state.enchantments.put(id, newLevel);
                } catch (Exception ignored) {
                }
            });

            Button add = Button.builder(Component.literal("+"), b -> {
                try {
                    // Reads the level from the box rather than the map, so a box holding
                    // non-numeric text makes the button do nothing.
                    int current = Integer.parseInt(levelBox.getValue());
                    // Clamped, so at 255 a click stays at 255.
                    levelBox.setValue(String.valueOf(Math.clamp(current + 1, 0, 255)));
                    state.enchantments.put(id, Math.clamp(current + 1, 0, 255));
                } catch (Exception ignored) {
                }
            }).bounds(400, y, 20, 20).build();
            add.active = EditorScreen.fullAccess;
            add.setTooltip(Tooltip.create(Component.literal("Increment by 1")));

            Button sub = Button.builder(Component.literal("-"), b -> {
                try {
                    int current = Integer.parseInt(levelBox.getValue());
                    // Clamped, so at 0 a click stays at 0.
                    levelBox.setValue(String.valueOf(Math.clamp(current - 1, 0, 255)));
                    state.enchantments.put(id, Math.clamp(current - 1, 0, 255));
                } catch (Exception ignored) {
                }
            }).bounds(380, y, 20, 20).build();
            sub.active = EditorScreen.fullAccess;
            sub.setTooltip(Tooltip.create(Component.literal("Decrement by 1")));

            Button rem = Button.builder(Component.literal("X"), b -> {
                // Sets the level to 0 while leaving the id in the map, so the row still appears.
                levelBox.setValue("0");
                state.enchantments.put(id, 0);
            }).bounds(420, y, 20, 20).build();
            rem.active = EditorScreen.fullAccess;
            rem.setTooltip(Tooltip.create(Component.literal("Set to 0")));


            nameButtons.add(nameButton);
            levelBoxes.add(levelBox);

            screen.addSectionWidget(nameButton);
            screen.addSectionWidget(levelBox);
            screen.addSectionWidget(add);
            screen.addSectionWidget(sub);
            screen.addSectionWidget(rem);
        }

        // Pagination
        int xPage = (screen.width - (50)) / 2;
        Button prev = Button.builder(Component.literal("<"), b -> previousPage())
                .bounds(xPage - 25, 180, 20, 20).build();
        Button next = Button.builder(Component.literal(">"), b -> nextPage())
                .bounds(xPage + 55, 180, 20, 20).build();
        
        screen.addSectionWidget(prev);
        screen.addSectionWidget(next);

        // Rounds up with at least one page: 9 enchantments give 3 pages, and none gives "1 / 1".
        int totalPages = Math.max(1, (int) Math.ceil((double) entries.size() / PER_PAGE));
        Button pageIndicator = Button.builder(Component.literal((page + 1) + " / " + totalPages), b -> {})
                .bounds(xPage, 180, 50, 20).build();
        pageIndicator.active = false;

        screen.addSectionWidget(pageIndicator);

        // Add button
        Button addButton = Button.builder(Component.literal("Add Enchant"), b -> {
            screen.getMinecraft().setScreen(new EnchantmentSelectionScreen(screen, null));
        }).bounds((screen.width - 100) / 2, 200, 100, 20).build();
        addButton.active = EditorScreen.fullAccess;
        screen.addSectionWidget(addButton);
    }

    public void nextPage() {
        int total = state.enchantments.size();
        // Moves on only when the next page starts inside the map: with 4 entries, page 0 stays
        // because 4 < 4 fails.
        if ((page + 1) * PER_PAGE < total) {
            page++;
            screen.refreshCurrentSection();
        }
    }

    public void previousPage() {
        if (page > 0) {
            page--;
            screen.refreshCurrentSection();
        }
    }

    public void render(GuiGraphics g) {
        int x = screen.width / 2;
        g.drawCenteredString(screen.getFont(), "Enchantments", x, 45, 0xFFFFFF);
    }
}
