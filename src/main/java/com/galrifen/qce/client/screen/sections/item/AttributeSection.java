/*
 * Edits an item's attribute modifiers four at a time, with paging. For each attribute entry on the
 * current page, init builds a row of widgets: an attribute button, a value box, an operation
 * button and a slot button. It also adds previous/next buttons, a page indicator and an Add
 * Attribute button. Row widgets change the ItemState entries in place. Operation, slot and page
 * changes then ask the screen to rebuild the section, so the labels show the new values. The
 * editing controls need Full access; the previous/next buttons are always active.
 */
package com.galrifen.qce.client.screen.sections.item;

import com.galrifen.qce.client.screen.ItemEditorScreen;
import com.galrifen.qce.client.screen.selection.item.AttributeSelectionScreen;
import com.galrifen.qce.util.ItemState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class AttributeSection {
    private final ItemEditorScreen screen;
    private final ItemState state;

    /**
     * Zero-based page shown; init reads it to pick which entries get rows.
     */
    private int page = 0;
    private static final int PER_PAGE = 4;

    public AttributeSection(ItemEditorScreen screen, ItemState state) {
        this.screen = screen;
        this.state = state;
    }

    public void init() {
        int startY = 65;
        // First entry index on this page: page 1 starts at entry 4 and shows entries 4 to 7 where
        // they exist.
        int index = page * PER_PAGE;

        screen.getBaseItem();

        for (int i = index; i < index + PER_PAGE && i < state.attributes.size(); i++) {

            ItemState.AttributeEntry entry = state.attributes.get(i);
            // Rows are 25 pixels apart from y 65, so the four rows sit at 65, 90, 115 and 140.
            int y = startY + (i - index) * 25;

            entry.getAttribute();
            // Only the tooltip uses this default. The slot button's label and cycling read
            // entry.slot directly, where null shows "-" and cycles to MAINHAND.
            EquipmentSlotGroup slot = entry.slot == null ? EquipmentSlotGroup.MAINHAND : entry.slot;
            double rawAmount = entry.value;

            // --- attribute select ---
            Button nameButton = Button.builder(
                            Component.literal(entry.attributeId.toString()),
                            b -> screen.getMinecraft().setScreen(
                                    new AttributeSelectionScreen(screen, entry)
                            )
                    ).bounds(120, y, 200, 20)
                    .build();
            nameButton.active = ItemEditorScreen.fullAccess;

            // --- value box ---
            EditBox valueBox = new EditBox(
                    screen.getFont(),
                    330, y, 40, 20,
                    Component.literal("Value")
            );
            valueBox.setEditable(ItemEditorScreen.fullAccess);
            valueBox.active = ItemEditorScreen.fullAccess;

            valueBox.setValue(String.valueOf(rawAmount));
            valueBox.setResponder(s -> {
                try {
                    // Unparsable text keeps the last valid value, so a partly typed number such as
                    // "-" doesn't reset the entry.
                    entry.value = Double.parseDouble(s);
                } catch (Exception ignored) {}
            });

            // --- modifier button ---
            Button modButton = Button.builder(
                            Component.literal(opLabel(entry.operation)),
                            b -> {
                                // The section is rebuilt after the change because this button's
                                // label and tooltip are fixed when it is built.
                                entry.operation = nextOperation(entry.operation);
                                screen.refreshCurrentSection();
                            }
                    ).bounds(100, y, 20, 20)
                    .build();
            modButton.active = ItemEditorScreen.fullAccess;
            modButton.setTooltip(Tooltip.create(
                    Component.literal("Change The Modifier\nCurrently: " + entry.operation)
            ));

            // --- slot button ---
            Button slotButton = Button.builder(
                            Component.literal(slotLabel(entry.slot)),
                            b -> {
                                entry.slot = nextSlot(entry.slot);
                                screen.refreshCurrentSection();
                            }
                    ).bounds(380, y, 30, 20)
                    .build();
            slotButton.active = ItemEditorScreen.fullAccess;
            slotButton.setTooltip(Tooltip.create(
                    Component.literal("Change The Slot It Applies To\nCurrently: " + slot.toString())
            ));

            // --- add widgets ---
            screen.addSectionWidget(nameButton);
            screen.addSectionWidget(valueBox);
            screen.addSectionWidget(modButton);
            screen.addSectionWidget(slotButton);
        }

        // --- pagination ---
        int xPage = (screen.width - 50) / 2;

        Button prev = Button.builder(
                Component.literal("<"),
                b -> previousPage()
        ).bounds(xPage - 25, 180, 20, 20).build();

        Button next = Button.builder(
                Component.literal(">"),
                b -> nextPage()
        ).bounds(xPage + 55, 180, 20, 20).build();

        screen.addSectionWidget(prev);
        screen.addSectionWidget(next);

        // There is at least one page, so an empty list still shows "1 / 1"; 9 entries give ceil(9
        // / 4) = 3 pages.
        int totalPages = Math.max(1, (int) Math.ceil(state.attributes.size() / (double) PER_PAGE));

        Button pageIndicator = Button.builder(
                Component.literal((page + 1) + " / " + totalPages),
                b -> {}
        ).bounds(xPage, 180, 50, 20).build();
        // Disabled so it acts as a label; its click handler is empty.
        pageIndicator.active = false;

        screen.addSectionWidget(pageIndicator);

        // --- add new attribute ---
        Button addButton = Button.builder(
                Component.literal("Add Attribute"),
                b -> screen.getMinecraft().setScreen(
                        new AttributeSelectionScreen(screen, null)
                )
        ).bounds((screen.width - 100) / 2, 200, 100, 20).build();

        addButton.active = ItemEditorScreen.fullAccess;

        screen.addSectionWidget(addButton);
    }

    /**
     * Cycles the three operations in a loop: ADD_VALUE, then ADD_MULTIPLIED_BASE, then
     * ADD_MULTIPLIED_TOTAL, then back to ADD_VALUE.
     */
    private AttributeModifier.Operation nextOperation(AttributeModifier.Operation op) {
        return switch (op) {
            case ADD_VALUE -> AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
            case ADD_MULTIPLIED_BASE -> AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
            case ADD_MULTIPLIED_TOTAL -> AttributeModifier.Operation.ADD_VALUE;
        };
    }

    /**
     * Steps MAINHAND, OFFHAND, HEAD, CHEST, LEGS, FEET, ANY, then back to MAINHAND. Null, ANY and
     * any group not listed restart at MAINHAND.
     */
    private EquipmentSlotGroup nextSlot(EquipmentSlotGroup slot) {
        if (slot == null) return EquipmentSlotGroup.MAINHAND;

        return switch (slot) {
            case MAINHAND -> EquipmentSlotGroup.OFFHAND;
            case OFFHAND -> EquipmentSlotGroup.HEAD;
            case HEAD -> EquipmentSlotGroup.CHEST;
            case CHEST -> EquipmentSlotGroup.LEGS;
            case LEGS -> EquipmentSlotGroup.FEET;
            case FEET -> EquipmentSlotGroup.ANY;
            default -> EquipmentSlotGroup.MAINHAND;
        };
    }

    public void nextPage() {
        int total = state.attributes.size();
        // Moves on only while the next page would start inside the list. With 9 entries, page 1
        // advances since 8 < 9, but page 2 stays since 12 < 9 fails.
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

    /**
     * Short label for the slot button: null and ANY both show "-", and groups not listed show "?".
     */
    private String slotLabel(EquipmentSlotGroup slot) {
        if (slot == null) return "-";

        return switch (slot) {
            case MAINHAND -> "MH";
            case OFFHAND -> "OH";
            case HEAD -> "HD";
            case CHEST -> "CH";
            case LEGS -> "LG";
            case FEET -> "FT";
            case ANY -> "-";
            default -> "?";
        };
    }

    private String opLabel(AttributeModifier.Operation op) {
        return switch (op) {
            case ADD_VALUE -> "+";
            case ADD_MULTIPLIED_BASE -> "xB";
            case ADD_MULTIPLIED_TOTAL -> "xT";
        };
    }

    /**
     * Only draws the title; the rows and buttons are widgets registered in init.
     */
    public void render(GuiGraphics graphics) {
        int x = screen.width / 2;
        graphics.drawCenteredString(screen.getFont(), "Attributes", x, 45, 0xFFFFFF);
    }
}
