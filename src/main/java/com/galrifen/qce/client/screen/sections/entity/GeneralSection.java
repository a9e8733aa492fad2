/*
 * Builds the general entity controls and draws their row labels: an entity-type button, a name box
 * with a styled preview button, and a health box. The boxes write straight into the shared
 * EntityState through responders. The entity and format buttons replace the current screen with a
 * selector screen that is given this editor screen. The entity button and health box need Full
 * access; the name box and preview need Full or name access.
 */
package com.galrifen.qce.client.screen.sections.entity;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.galrifen.qce.client.screen.EntityEditorScreen;
import com.galrifen.qce.client.screen.selection.entity.EntitySelectionScreen;
import com.galrifen.qce.client.screen.selection.entity.NameFormatSelectorScreen;
import com.galrifen.qce.util.EntityState;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

public class GeneralSection {
    private final EntityEditorScreen screen;
    private final EntityState state;

    public GeneralSection(EntityEditorScreen screen, EntityState state) {
        this.screen = screen;
        this.state = state;
    }

    private void openNameFormatting() {
        Minecraft.getInstance().setScreen(new NameFormatSelectorScreen(screen));
    }

    public void init() {
        // The label is the current entity id, or a fallback text when no id is set.
        Button entityButton = Button.builder(Component.literal(getEntityID()), b -> openEntitySelector()).bounds(190, 65, 250, 20).build();
        entityButton.active = EntityEditorScreen.fullAccess;

        EditBox nameBox = new EditBox(screen.getFont(), 190, 95, 120, 20, Component.literal("Name"));
        nameBox.setEditable(EntityEditorScreen.fullAccess || EntityEditorScreen.nameAccess);
        nameBox.active = EntityEditorScreen.fullAccess || EntityEditorScreen.nameAccess;
        nameBox.setValue(state.name);
        // Each keystroke updates state.name, but the preview button's label is fixed at init, so
        // it shows the new name only after the section is built again.
        nameBox.setResponder(text -> state.name = text);

        // An empty name shows the plain "Format" label instead of an empty styled component.
        Button previewButton = Button.builder(Objects.equals(state.name, "") ? Component.literal("Format") : buildNamePreview(), b -> openNameFormatting()).bounds(320, 95, 120, 20).build();
        previewButton.active = (EntityEditorScreen.fullAccess || EntityEditorScreen.nameAccess);
        previewButton.setTooltip(Tooltip.create(Component.literal("Open Name Formatting")));

        EditBox healthBox = new EditBox(screen.getFont(), 190, 125, 100, 20, Component.literal("Damage"));
        healthBox.setValue(String.valueOf(state.health));
        healthBox.active = EntityEditorScreen.fullAccess;
        healthBox.setEditable(EntityEditorScreen.fullAccess);
        healthBox.setResponder(text -> {
            try {
                // Negative input is clamped, so "-5" stores 0.0. Text that does not parse, such as
                // an empty box or "1.2.3", leaves the previous health in place.
                state.health = Math.max(Float.parseFloat(text), 0);
            } catch (Exception ignored) {
            }
        });
        healthBox.setMaxLength(6);
        healthBox.setTooltip(Tooltip.create(Component.literal("Unimplemented Text")));

        screen.addSectionWidget(entityButton);
        screen.addSectionWidget(healthBox);
        screen.addSectionWidget(nameBox);
        screen.addSectionWidget(previewButton);
    }

    private String getEntityID() {
        return state.entityId != null ? state.entityId.toString() : "Bug: Report pls";
    }

    private void openEntitySelector() {
        Minecraft.getInstance().setScreen(new EntitySelectionScreen(screen));
    }

    /**
     * Builds the JSON text form of the name with the style flags and colour, then decodes it with
     * the component codec. If decoding fails, for instance on a colour string the codec rejects,
     * the unstyled name is used.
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

        return ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, obj).result().orElse(Component.literal(state.name));
    }

    public void render(GuiGraphics graphics) {
        String[] lines = {
                "Entity:",
                "Name:",
                "Health:",
                "Position:",
                "Filler:",
        };

        int y = 70;
        for (String line : lines) {

            graphics.drawString(screen.getFont(), line, 120, y, 0xFFFFFF);
            y += 30;
        }

        int x = screen.width / 2;
        graphics.drawCenteredString(screen.getFont(), "General", x, 45, 0xFFFFFF);
    }
}
