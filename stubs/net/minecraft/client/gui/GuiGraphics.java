// Stand-in for the host (Minecraft), not the game: one frame's drawing, kept as a list of operations.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    // kind is "text", "fill", "item" or "entity"; text is the string, "<w>x<h>" or the drawn thing.
    public record Op(String kind, int x, int y, int color, String text) {
    }

    private final List<Op> ops = new ArrayList<>();

    // The live list, in drawing order. Other host parts (InventoryScreen) append to it.
    public List<Op> getOps() {
        return ops;
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        if (text == null) {
            return 0;
        }
        ops.add(new Op("text", x, y, color, text));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text == null ? null : text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        if (text != null) {
            drawString(font, text, x - font.width(text) / 2, y, color);
        }
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text == null ? null : text.getString(), x, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int left = Math.min(x1, x2);
        int top = Math.min(y1, y2);
        int w = Math.abs(x2 - x1);
        int h = Math.abs(y2 - y1);
        ops.add(new Op("fill", left, top, color, w + "x" + h));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack != null && !stack.isEmpty()) {
            ops.add(new Op("item", x, y, 0xFFFFFF, stack.toString()));
        }
    }

    // The count and durability bar are not recorded: renderItem already records the stack.
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
    }
}
