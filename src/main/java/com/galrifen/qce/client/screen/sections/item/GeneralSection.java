/*
 * Builds the General page of the item editor: widgets for the item id, display name, name-format
 * preview, count, damage and a read-only stack size. Every editable box writes into the shared
 * ItemState on each change, and the access flags are read from ItemEditorScreen statics when init
 * runs. The item and name-format buttons hand off to separate selection screens. render draws the
 * row labels and the heading.
 */
package com.galrifen.qce.client.screen.sections.item;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.galrifen.qce.client.screen.ItemEditorScreen;
import com.galrifen.qce.client.screen.selection.item.ItemSelectionScreen;
import com.galrifen.qce.client.screen.selection.item.NameFormatSelectorScreen;
import com.galrifen.qce.util.ItemState;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

public class GeneralSection {
    private final ItemEditorScreen screen;
    private final ItemState state;

    public GeneralSection(ItemEditorScreen screen, ItemState state) {
        this.screen = screen;
        this.state = state;
    }

    public void init() {
        // The label shows the current item id, or "minecraft:air" when none is set.
        var itemButton = Button.builder(Component.literal(getItemID()), b -> openItemSelector())
                .bounds(190, 65, 250, 20).build();

        itemButton.active = ItemEditorScreen.fullAccess;

        var nameBox = new EditBox(screen.getFont(), 190, 95, 120, 20, Component.literal("Name"));
        // Either full access or name access alone is enough to edit the name.
        nameBox.setEditable(ItemEditorScreen.fullAccess || ItemEditorScreen.nameAccess);
        nameBox.active = ItemEditorScreen.fullAccess || ItemEditorScreen.nameAccess;
        nameBox.setValue(state.name);
        // The raw text, including an empty string, is stored on every keystroke.
        nameBox.setResponder(str -> state.name = str);

        // The label is computed only when init runs: "Format" for an empty name, otherwise the
        // styled preview. Typing in the name box does not change it.
        var previewButton = Button.builder(Objects.equals(state.name, "") ? Component.literal("Format") : buildNamePreview(), b -> openNameFormatting())
                .bounds(320, 95, 120, 20).build();

        previewButton.active = ItemEditorScreen.fullAccess || ItemEditorScreen.nameAccess;
        previewButton.setTooltip(Tooltip.create(Component.literal("Open Name Formatting")));

        var countBox = new EditBox(screen.getFont(), 190, 125, 100, 20, Component.literal("Count"));
        countBox.setEditable(ItemEditorScreen.fullAccess);
        countBox.active = ItemEditorScreen.fullAccess;
        countBox.setTooltip(Tooltip.create(Component.literal("Max of 99 (Game Limitation)")));
        countBox.setValue(String.valueOf(state.count));
        countBox.setResponder(str -> {
            try {
                // The count is clamped to 1–99, so "0" stores 1 and "150" stores 99. Text that
                // does not parse leaves the stored count as it was; the box text is never
                // rewritten.
                state.count = Math.clamp(Integer.parseInt(str), 1, 99);
            } catch (Exception ignore) {}
        });

        var damageBox = new EditBox(screen.getFont(), 190, 155, 100, 20, Component.literal("Damage"));
        damageBox.setValue(String.valueOf(state.damage));
        // Damage is editable only for damageable items and with full access.
        damageBox.active = ItemEditorScreen.damageable && ItemEditorScreen.fullAccess;
        damageBox.setEditable(ItemEditorScreen.damageable && ItemEditorScreen.fullAccess);
        damageBox.setResponder(str -> {
            try {
                // For a maxDamage of 250, "300" stores 250. If maxDamage were negative, Math.clamp
                // would throw IllegalArgumentException, which this catch also swallows.
                state.damage = Math.clamp(Integer.parseInt(str), 0, state.maxDamage);
            } catch (Exception ignore) {}
        });
        damageBox.setTooltip(Tooltip.create(Component.literal("Max Damage: " + state.maxDamage)));

        var stackSizeBox = new EditBox(screen.getFont(), 190, 185, 100, 20, Component.literal("Stack Size"));
        // The stack size is shown for display only; it has no responder and cannot be edited.
        stackSizeBox.setEditable(false);
        stackSizeBox.active = false;
        stackSizeBox.setValue(String.valueOf(state.maxStackSize));
        stackSizeBox.setTooltip(Tooltip.create(Component.literal("Appears to do nothing(may be removed)")));

        screen.addSectionWidget(itemButton);
        screen.addSectionWidget(nameBox);
        screen.addSectionWidget(countBox);
        screen.addSectionWidget(stackSizeBox);
        screen.addSectionWidget(damageBox);
        screen.addSectionWidget(previewButton);
    }

    private String getItemID() {
        return state.itemId != null ? state.itemId.toString() : "minecraft:air";
    }

    private void openItemSelector() {
        Minecraft.getInstance().setScreen(new ItemSelectionScreen(screen));
    }

    private void openNameFormatting() {
        Minecraft.getInstance().setScreen(new NameFormatSelectorScreen(screen));
    }

    /**
     * Each style key is added only when its flag is set, and the colour only when it is non-empty.
     * If the codec rejects the object, for example because of an unrecognised colour string, the
     * plain unstyled name is returned.
     */
    private Component buildNamePreview() {
        JsonObject obj = new JsonObject();
        obj.addProperty("text", state.name);

        if (state.nameBold) obj.addProperty("bold", true);
        if (state.nameUnderline) obj.addProperty("underlined", true);
        if (state.nameItalic) obj.addProperty("italic", true);
        if (state.nameObfuscated) obj.addProperty("obfuscated", true);

        if (state.nameColor != null && !state.nameColor.isEmpty()) {
            obj.addProperty("color", state.nameColor);
        }

        return ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, obj)
            .result()
            .orElse(Component.literal(state.name));
    }

    public void render(GuiGraphics graphics) {
        // The five labels sit 30 pixels apart from y 70, five pixels below the widget rows at 65,
        // 95 and so on. The preview button shares the Name row and has no label of its own.
        String[] labels = {"Item:", "Name:", "Count:", "Damage:", "Stack Size:"};
        int startY = 70;

        for (int i = 0; i < labels.length; i++) {
            // 16777215 is 0xFFFFFF, which draws white.
            graphics.drawString(screen.getFont(), labels[i], 120, startY + (i * 30), 16777215);
        }

        int x = screen.width / 2;
        graphics.drawCenteredString(screen.getFont(), "General", x, 45, 0xFFFFFF);
    }
}
