/*
 * Shows the item as an editable SNBT-style text block holding its id, count and components, and
 * writes an edited block back to the editor. init refreshes the screen's raw components and fills
 * the box from state. syncStateFromComp parses the box into an ItemStack, hands it to
 * screen.setBaseItemFromComp and rebuilds the text from the updated state. The box is added as a
 * widget only with full access; without it, render prints a notice instead.
 */
package com.galrifen.qce.client.screen.sections;

import com.galrifen.qce.client.screen.EditorScreen;
import com.galrifen.qce.util.CompUtil;
import com.galrifen.qce.util.ItemState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class CompSection {

    private final EditorScreen screen;
    private MultiLineEditBox compBox;
    private final ItemState state;

    public CompSection(EditorScreen screen, ItemState state) {
        this.screen = screen;
        this.state = state;
    }

    public void init() {
        // Runs first because buildPrettyComp reads state.getRawComponents().
        screen.updateRawComponents();

        compBox = new MultiLineEditBox(screen.getFont(), 120, 70, 340, 130, Component.literal("Components"), Component.empty());
        compBox.setValue(buildPrettyComp());
        compBox.setFocused(false);
        
        // The box is built either way, so syncStateFromComp still has one to read even when it is
        // not shown.
        if (EditorScreen.fullAccess) {
            screen.addSectionWidget(compBox);
        }
    }
    
    /**
     * Wraps the state in a compound of the form {id, count, components}, the shape ItemStack.parse
     * reads back; the components tag is copied so the wrapper does not hold the state's own tag.
     */
    private String buildPrettyComp() {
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
        
            // A tag without this key fails here rather than inside ItemStack.parse.
            if (!fullTag.contains("components")) {
                throw new IllegalArgumentException("Missing 'components' tag in Comp");
            }

            assert Minecraft.getInstance().level != null;
            HolderLookup.Provider provider = Minecraft.getInstance().level.registryAccess();
            // A tag that does not decode to a stack raises an error, which the box then shows.
            ItemStack newStack = ItemStack.parse(provider, fullTag).orElseThrow(() -> new IllegalArgumentException("Not a valid item"));
        
            state.overrideComponents = null;
            screen.setBaseItemFromComp(newStack);

            // Rewriting from state instead of keeping the typed text shows the result in the same
            // layout init uses.
            compBox.setValue(buildPrettyComp());
        } catch (Exception e) {
            // Any parse or decode failure replaces the box contents with the message, so the typed
            // text is not kept.
            compBox.setValue("ERROR:\n" + e.getMessage());
        }
    }


    public void render(GuiGraphics g) {
        int x = screen.width / 2;
        g.drawCenteredString(screen.getFont(), "Component Editor", x, 45, 0xFFFFFF);
        if (!EditorScreen.fullAccess) {
            g.drawCenteredString(screen.getFont(), "You Do Not Have Access To This", x, screen.height / 2, 0xFF0000);
        }
    }

}
