// Stand-in for the host (Minecraft), not the game: a text area of any length, lines split by newlines.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    private static final int ENTER = 257;
    private static final int BACKSPACE = 259;
    private static final int KEY_A = 65;
    private static final int CONTROL = 2;

    private final Font font;
    private final Component placeholder;
    private String value = "";
    // Ctrl+A selects the whole text: the next key typed or Backspace replaces it.
    private boolean allSelected;

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        if (text != null) {
            value = text;
            allSelected = false;
        }
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!visible || !isFocused() || c < ' ' || c == 127 || c == '\u00a7') {
            return false;
        }
        // Text is only ever appended at the end. The game's box inserts at a cursor that can be
        // moved, and can select a range; this stub does neither.
        value = (allSelected ? "" : value) + c;
        allSelected = false;
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_A && (modifiers & CONTROL) != 0) {
            allSelected = true;
            return true;
        }
        if (allSelected && (keyCode == ENTER || keyCode == BACKSPACE)) {
            value = "";
        }
        allSelected = false;
        if (keyCode == ENTER) {
            value = value + "\n";
            return true;
        }
        if (keyCode == BACKSPACE) {
            if (!value.isEmpty()) {
                value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
            }
            return true;
        }
        return false;
    }

    // Each line one text row down; an empty box shows its placeholder in grey.
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (value.isEmpty()) {
            graphics.drawString(font, placeholder, getX(), getY(), 0x808080);
            return;
        }
        // Lines split only at newlines; the game's box also wraps long lines to the widget width.
        String[] lines = value.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            graphics.drawString(font, lines[i], getX(), getY() + i * font.lineHeight, 0xE0E0E0);
        }
    }
}
