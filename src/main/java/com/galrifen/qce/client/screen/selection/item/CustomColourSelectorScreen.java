/*
 * Lets the user add a named hex colour to ClientConfig's custom colours and remove saved ones,
 * which are shown as a paged grid of buttons drawn in their own colour. init rebuilds every widget
 * from ClientConfig.customColours whenever the page changes or a colour is removed, and it carries
 * over whatever was typed in the name and hex boxes. A colour button must be clicked five times
 * before ClientConfig.removeColour runs. render shows short warning messages until a timestamp
 * passes. Add checks the hex text through fixHex, then the name, before saving and returning to
 * the parent screen.
 */
package com.galrifen.qce.client.screen.selection.item;

import com.galrifen.qce.config.ClientConfig;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;

import org.jetbrains.annotations.NotNull;

public class CustomColourSelectorScreen extends Screen {

    private final NameFormatSelectorScreen parent;
    private EditBox nameBox;
    private EditBox hexBox;

    /**
     * Set by fixHex on every call. The Add handler reads it right after calling fixHex, so that
     * call must come first.
     */
    private boolean safe = true;

    /**
     * Zero-based page index. Sixteen colours per page fill four columns of four buttons.
     */
    private int page = 0;
    private final int PER_PAGE = 16;
    private Map<String, String> map;

    private String warningMessage;
    /**
     * Epoch milliseconds until which render shows warningMessage. While it is 0, no warning is
     * drawn.
     */
    private long warningUntil;

    /**
     * Moves forward only while the next page would start inside the map. With 17 colours, page 0
     * advances because 16 < 17, but page 1 stops because 32 is not below 17. init then rebuilds
     * the buttons.
     */
    public void nextPage() {
        int total = map.size();
        if ((page + 1) * PER_PAGE < total) {
            page++;
            this.init();
        }
    }

    public void previousPage() {
        if (page > 0) {
            page--;
            this.init();
        }
    }

    public CustomColourSelectorScreen(NameFormatSelectorScreen parent) {
        super(Component.literal("Add Custom Colour"));
        this.parent = parent;
    }

    // Counts clicks on a colour button before the colour is removed
    static class RemovalTracker
    {
        /**
         * The tracker is recreated with each button in init, so a page change or another removal
         * resets every count to zero.
         */
        int removal = 0;
    }

    @Override
    protected void init() {

        // init runs again on every page change and removal, so old widgets must be cleared or the
        // buttons pile up. The text typed into the boxes is kept.
        String typedName = nameBox == null ? "" : nameBox.getValue();
        String typedHex = hexBox == null ? "#" : hexBox.getValue();
        clearWidgets();

        this.map = ClientConfig.customColours;
        // Ceiling division with at least one page, so an empty map still shows 1 / 1. For example,
        // 17 colours give (17 + 15) / 16 = 2 pages.
        int totalPages = Math.max(1, (map.size() + PER_PAGE - 1) / PER_PAGE);
        // A removal that empties the last page steps back to the new last page.
        page = Math.min(page, totalPages - 1);

        int xButton = (width - 100) / 2;

        nameBox = new EditBox(parent.getFont(), xButton + 20, 30, 100, 20, Component.literal("Name"));
        nameBox.setMaxLength(13);
        nameBox.setValue(typedName);
        addRenderableWidget(nameBox);

        hexBox = new EditBox(parent.getFont(), xButton + 20, 60, 100, 20, Component.literal("Hex"));
        // Seven characters is exactly the length of '#RRGGBB'.
        hexBox.setMaxLength(7);
        addRenderableWidget(hexBox);

        hexBox.setValue(typedHex);

        int xPage = (width - 50) / 2;

        Button prev = Button.builder(Component.literal("<"), b -> previousPage())
                .bounds(xPage - 25, 200, 20, 20)
                .build();

        Button next = Button.builder(Component.literal(">"), b -> nextPage())
                .bounds(xPage + 55, 200, 20, 20)
                .build();

        Button pageIndicator = Button.builder(Component.literal(page + 1 + " / " + totalPages), b -> {})
                .bounds(xPage, 200, 50, 20)
                .build();
        // A disabled button used only to show the page number.
        pageIndicator.active = false;

        addRenderableWidget(prev);
        addRenderableWidget(next);
        addRenderableWidget(pageIndicator);

        // Entries follow the map's own iteration order, so that order decides which colours land
        // on which page.
        List<Map.Entry<String, String>> entries = map.entrySet().stream().toList();

        int index = page * PER_PAGE;
        int end = Math.min(index + PER_PAGE, entries.size());

        int x = 50, y = 100;
        int count = 0;

        for (int i = index; i < end; i++) {
            Map.Entry<String, String> entry = entries.get(i);
            String name = entry.getKey();
            String hex = entry.getValue();

            // Text that TextColor cannot parse gives a null colour instead of an error, so the
            // button is still built.
            var colour = TextColor.parseColor(hex).result().orElse(null);

            Component coloredName = Component.literal(name).withStyle(style -> style.withColor(colour));

            final RemovalTracker t = new RemovalTracker();

            Button btn = Button.builder(coloredName, b -> {
                // Clicks one to four raise the count from 1 to 4 and report 4, 3, 2 and 1 clicks
                // left. The fifth click, with the count at 4, removes the colour and rebuilds the
                // screen.
                if (t.removal <= 3)
                {
                    t.removal++;
                    warningMessage = "Removal In " + (5 - t.removal) + " Clicks";
                }
                else
                {
                    warningMessage = name + " Removed";
                    ClientConfig.removeColour(name);
                    this.init();
                }
                warningUntil = System.currentTimeMillis() + 3000;
            })
                    .bounds(x, y, 80, 20)
                    .build();

            addRenderableWidget(btn);

            y += 25;

            // After four buttons the column is full, so the next button starts back at y 100, one
            // column 100 pixels to the right.
            if (++count == 4) {
                y = 100;
                x += 100;
                count = 0;
            }
        }

        int xAction = (width - 100) / 2;

        Button add = Button.builder(Component.literal("Add"), b -> {

            // Called before the safe check because fixHex is what sets safe for this input.
            String s = fixHex(hexBox.getValue());

            if (!safe)
            {
                warningMessage = "Invalid hex colour!, A-F 0-9 Accepted";
                warningUntil = System.currentTimeMillis() + 2000;
                return;
            }

            if (nameBox.getValue().isEmpty())
            {
                warningMessage = "Name must NOT be empty";
                warningUntil = System.currentTimeMillis() + 2000;
                return;
            }

            // Saves the normalised upper-case value, not the raw text in the box.
            ClientConfig.addColour(nameBox.getValue(), s);

            parent.getMinecraft().setScreen(parent);
        })
                .bounds(xAction - 60, 220, 100, 20)
                .build();

        addRenderableWidget(add);

        Button cancel = Button.builder(Component.literal("Cancel"), b -> {
            parent.getMinecraft().setScreen(parent);
        })
                .bounds(xAction + 60, 220, 100, 20)
                .build();

        addRenderableWidget(cancel);
    }

    // Normalises the input to "#RRGGBB" and records in safe whether it is valid
    private String fixHex(String s)
    {
        // With null input safe is false, so Add never saves the returned value.
        if (s == null) { safe = false; return "#FFFFFF"; }

        // A letter O is read as zero. For example, 'ff00oo' becomes '#ff0000' and then '#FF0000'.
        s = s.replace("O", "0").replace("o", "0");

        if (!s.startsWith("#")) s = "#" + s;

        // Only a '#' followed by exactly six hex digits passes. For example, 'abc' becomes '#abc'
        // and fails.
        if (!s.matches("^#([A-Fa-f0-9]{6})$")) { safe = false; return ""; }

        s = s.toUpperCase();
        safe = true;
        return s;
    }

    @Override
    public void render(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {

        super.render(graphics, mouseX, mouseY, partialTick);

        int x = width / 2;

        graphics.drawCenteredString(parent.getFont(), "Add Custom Colour", x, 10, 0xFFFFFF);

        graphics.drawString(parent.getFont(), "Name:", x - 65, 35, 0xFFFFFF);
        graphics.drawString(parent.getFont(), "Hex:", x - 65, 65, 0xFFFFFF);

        Component formatted = Component.literal("Click 5 Times To Remove")
                .withStyle(style -> style.withBold(true).withUnderlined(true));

        graphics.drawCenteredString(parent.getFont(), formatted, x, 85, 0xFF5555);

        // Removal notices stay for 3000 ms and Add errors for 2000 ms, counted from the click.
        if (System.currentTimeMillis() < warningUntil) {
            graphics.drawCenteredString(font, warningMessage, width / 2, 105, 0xFF5555);
        }
    }
}
