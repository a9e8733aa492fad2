/*
 * Shows an item as an editable tag holding its id, count and components, and applies edits back
 * through the screen. init refreshes the screen's raw components and fills the box.
 * syncStateFromComp parses the box, clears the component override and hands id, count and
 * components to setBaseItemFromComp. It then refills the box from the updated state. The box lives
 * in a static field shared by all instances.
 */
package com.galrifen.qce.client.screen.sections.item;

import com.galrifen.qce.client.screen.ItemEditorScreen;
import com.galrifen.qce.util.CompUtil;
import com.galrifen.qce.util.ItemState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;

public class CompSection {
    private final ItemEditorScreen screen;

    public static MultiLineEditBox compBox;
    private final ItemState state;

    public CompSection(ItemEditorScreen screen, ItemState state) {
        this.screen = screen;
        this.state = state;
    }

    public void init() {
        // Without Full access no box is made, and the static compBox keeps any box from an earlier
        // init.
        if (!ItemEditorScreen.fullAccess) return;
        ItemEditorScreen.compdirty = true;

        screen.updateRawComponents();
        compBox = new MultiLineEditBox(screen.getFont(), 120, 70, 340, 130, Component.literal("Components"), Component.empty());
        compBox.setValue(buildPrettyComp());
        compBox.setFocused(false);

        screen.addSectionWidget(compBox);
    }

    private String buildPrettyComp() {
        // Wraps the components in an outer tag with id and count, the same shape syncStateFromComp
        // expects back.
        CompoundTag tag = new CompoundTag();

        tag.putString("id", state.itemId.toString());
        tag.putInt("count", state.count);
        tag.put("components", state.getRawComponents().copy());

        return CompUtil.format(tag);
    }

    public void syncStateFromComp() {
        try {
            String raw = compBox.getValue();

            CompoundTag fullTag = TagParser.parseTag(raw);

            String id = fullTag.getString("id");
            int count = fullTag.getInt("count");

            // Only components is checked; id and count are read without a presence check.
            if (!fullTag.contains("components")) {
                throw new IllegalArgumentException("Missing 'components' tag in Comp");
            }

            CompoundTag compTag = fullTag.getCompound("components");

            state.overrideComponents = null;

            screen.setBaseItemFromComp(id, count, compTag);

            compBox.setValue(buildPrettyComp());

        } catch (Exception e) {
            // Unlike the entity editor, a failure keeps the screen open and replaces the box text
            // with the error, which discards the edited text.
            compBox.setValue("ERROR:\n" + e.getMessage());
        }
    }

    public void render(GuiGraphics graphics) {
        int x = screen.width / 2;
        graphics.drawCenteredString(screen.getFont(), "Component Editor", x, 45, 0xFFFFFF);

        if (!ItemEditorScreen.fullAccess) graphics.drawCenteredString(screen.getFont(), "You Do Not Have Access To This", x, screen.height / 2 , 0xFF0000);
    }
}
