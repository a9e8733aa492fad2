/*
 * Builds the attribute-modifier page of the editor. For the current page it lays out one row per
 * entry in state.attributes: a button cycling the modifier operation, a button naming the
 * attribute that opens AttributeSelectionScreen, a text box for the amount and a button cycling
 * the equipment slot. Below the rows come paging buttons, a page counter and an Add Attribute
 * button, and every widget goes to the screen through addSectionWidget. Edits write straight into
 * the shared AttributeEntry objects, and the operation, slot and paging handlers call
 * screen.refreshCurrentSection because labels are fixed when init builds them. Editing widgets are
 * enabled only when EditorScreen.fullAccess is set.
 */
package com.galrifen.qce.client.screen.sections;

import com.galrifen.qce.client.screen.EditorScreen;
import com.galrifen.qce.client.screen.selection.AttributeSelectionScreen;
import com.galrifen.qce.util.ItemState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class AttributeSection {

    private final EditorScreen screen;
    private final ItemState state;
    
    /**
     * Zero-based page index; init shows entries page*PER_PAGE up to page*PER_PAGE+3, and only
     * nextPage and previousPage change it.
     */
    private int page = 0;
    private static final int PER_PAGE = 4;

    public AttributeSection(EditorScreen screen, ItemState state) {
        this.screen = screen;
        this.state = state;
    }

    public void init() {
        int startY = 65;
        int index = page * PER_PAGE;
        screen.getBaseItem();

        // Stops at the end of the list, so the last page may have fewer rows; rows sit 25 pixels
        // apart, giving y of 65, 90, 115 and 140.
        for (int i = index; i < index + PER_PAGE && i < state.attributes.size(); i++) {
            ItemState.AttributeEntry entry = state.attributes.get(i);
            int y = startY + (i - index) * 25;

            entry.getAttribute();
            
            // Used only for the tooltip: a null slot is reported as MAINHAND there, while the
            // button label from slotLabel shows "-".
            EquipmentSlotGroup currentSlot = entry.slot == null ? EquipmentSlotGroup.MAINHAND : entry.slot;

            double rawAmount = entry.value;

            // Passes the row's own entry, whereas the Add Attribute button passes null.
            Button nameButton = Button.builder(Component.literal(entry.attributeId.toString()), b -> {
                screen.getMinecraft().setScreen(new AttributeSelectionScreen(screen, entry));
            }).bounds(120, y, 200, 20).build();
            nameButton.active = EditorScreen.fullAccess;
            
            EditBox valueBox = new EditBox(screen.getFont(), 330, y, 40, 20, Component.literal("Value"));
            valueBox.setEditable(EditorScreen.fullAccess);
            valueBox.active = EditorScreen.fullAccess;
            valueBox.setValue(String.valueOf(rawAmount));
            
            // Text that does not parse as a double, such as "" or "-" while typing, is dropped and
            // entry.value keeps its last good number.
            valueBox.setResponder(s -> {
                try {
                    entry.value = Double.parseDouble(s);
                } catch (Exception ignored) {}
            });

            // Placed left of the name button, at x 100.
            Button modButton = Button.builder(Component.literal(opLabel(entry.operation)), b -> {
                // The label is taken from entry.operation when the button is built, so the section
                // is refreshed to show the new value.
                entry.operation = nextOperation(entry.operation);
                screen.refreshCurrentSection();
            }).bounds(100, y, 20, 20).build();
            modButton.active = EditorScreen.fullAccess;
            modButton.setTooltip(Tooltip.create(Component.literal("Change The Modifier\nCurrently: "+entry.operation)));
            
            Button slotButton = Button.builder(Component.literal(slotLabel(entry.slot)), b -> {
                entry.slot = nextSlot(entry.slot);
                screen.refreshCurrentSection();
            }).bounds(380, y, 30, 20).build();
            slotButton.active = EditorScreen.fullAccess;
            slotButton.setTooltip(Tooltip.create(Component.literal("Change The Slot It Applies To\nCurrently: "+currentSlot.toString())));

            screen.addSectionWidget(nameButton);
            screen.addSectionWidget(valueBox);
            screen.addSectionWidget(modButton);
            screen.addSectionWidget(slotButton);
            
        }

        // Pagination
        int xPage = (screen.width - (50)) / 2;
        Button prev = Button.builder(Component.literal("<"), b -> previousPage())
                .bounds(xPage - 25, 180, 20, 20).build();
        Button next = Button.builder(Component.literal(">"), b -> nextPage())
                .bounds(xPage + 55, 180, 20, 20).build();
        screen.addSectionWidget(prev);
        screen.addSectionWidget(next);
        
        // Rounds up with a minimum of one page: 5 attributes give ceil(1.25) = 2 pages, and an
        // empty list still shows "1 / 1".
        int totalPages = Math.max(1, (int) Math.ceil((double) state.attributes.size() / PER_PAGE));
        Button pageIndicator = Button.builder(Component.literal((page + 1) + " / " + totalPages), b -> {})
                .bounds(xPage, 180, 50, 20).build();
        // Disabled so the counter only displays text and does nothing when clicked.
        pageIndicator.active = false;
        screen.addSectionWidget(pageIndicator);

        // Add button
        Button addButton = Button.builder(Component.literal("Add Attribute"), b -> {
            screen.getMinecraft().setScreen(new AttributeSelectionScreen(screen, null));
        }).bounds((screen.width - 100) / 2, 200, 100, 20).build();
        addButton.active = EditorScreen.fullAccess;
        screen.addSectionWidget(addButton);
    }

    /**
     * Cycles ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL and back to ADD_VALUE.
     */
    private AttributeModifier.Operation nextOperation(AttributeModifier.Operation op) {
        return switch (op) {
            case ADD_VALUE -> AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
            case ADD_MULTIPLIED_BASE -> AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
            case ADD_MULTIPLIED_TOTAL -> AttributeModifier.Operation.ADD_VALUE;
        };
    }
    
    /**
     * Walks MAINHAND, OFFHAND, HEAD, CHEST, LEGS, FEET, ANY; ANY and every group not listed fall
     * to the default and wrap to MAINHAND, and null also starts at MAINHAND.
     */
    private EquipmentSlotGroup nextSlot(EquipmentSlotGroup slot) {
        if (slot == null) {
            return EquipmentSlotGroup.MAINHAND;
        } else return switch (slot) {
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
        // Advances only if the next page would start inside the list: with 5 entries, page 0 moves
        // on since 4 < 5, but page 1 stays since 8 < 5 fails.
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
     * Two-letter button labels; null and ANY share "-", and any other group shows "?".
     */
    private String slotLabel(EquipmentSlotGroup slot) {
        if (slot == null) {
            return "-";
        }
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

    /**
     * Short labels: "+" for a flat add, "xB" and "xT" for multiplying the base or the total.
     */
    private String opLabel(AttributeModifier.Operation op) {
        return switch (op) {
            case ADD_VALUE -> "+";
            case ADD_MULTIPLIED_BASE -> "xB";
            case ADD_MULTIPLIED_TOTAL -> "xT";
        };
    }

    /**
     * Only draws the heading; the rows are widgets added by init.
     */
    public void render(GuiGraphics g) {
        int x = screen.width / 2;
        g.drawCenteredString(screen.getFont(), "Attributes", x, 45, 0xFFFFFF);

    }
}
