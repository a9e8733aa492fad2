// Stand-in for the host (Minecraft), not the game: a one-line text field.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int BACKSPACE = 259;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    // null is ignored; text past the max length is cut. The responder hears every call.
    public void setValue(String text) {
        if (text == null) {
            return;
        }
        change(text);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            change(value);
        }
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!visible || !editable || !isFocused() || !isAllowed(c)) {
            return false;
        }
        if (value.length() < maxLength) {
            change(value + c);
        }
        return true;
    }

    /**
     * Only backspace is handled, and it removes the last code point, since there is no cursor or
     * selection; unlike the game, focus and visibility are not checked and other editing keys do
     * nothing.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode != BACKSPACE || !editable) {
            return false;
        }
        if (!value.isEmpty()) {
            change(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(font, value, getX(), getY(), editable ? 0xE0E0E0 : 0x707070);
    }

    private void change(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    // Control characters and the formatting sign cannot be typed.
    private static boolean isAllowed(char c) {
        return c >= ' ' && c != 127 && c != '\u00a7';
    }
}
