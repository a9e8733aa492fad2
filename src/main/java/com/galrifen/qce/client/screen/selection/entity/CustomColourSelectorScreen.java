/*
 * Lets the player add a named hex colour to ClientConfig.customColours or remove stored ones, then
 * returns to the parent screen. init builds the name and hex boxes, the page controls and one
 * button per stored colour on the current page. init is called again after each page change or
 * removal to rebuild them. Each colour button has its own RemovalTracker and removes its entry
 * through ClientConfig only on the fifth click. The Add button passes the typed hex through
 * fixHex, and its result and the safe flag decide whether ClientConfig.addColour runs. render
 * shows warnings until warningUntil passes.
 */
package com.galrifen.qce.client.screen.selection.entity;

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
     * Each path through fixHex sets this, and the Add handler reads it right after calling fixHex,
     * so only the latest call's outcome matters.
     */
    private boolean safe = true;

    private int page = 0;
    /**
     * Sixteen entries fill four columns of four buttons, matching the layout loop in init.
     */
    private final int PER_PAGE = 16;

    private Map<String, String> map;
    /**
     * render draws this while the current time in milliseconds is before warningUntil, so each
     * handler sets both together.
     */
    private String warningMessage;
    private long warningUntil;

    public void nextPage() {
        int total = map.size();
        // Advances only if the next page would start inside the map: with 17 entries page 0 moves
        // on because 16 < 17, but with 16 entries it stays.
        if ((page + 1) * PER_PAGE < total) {
            page++;
            init();
        }
    }

    public void previousPage() {
        if (page > 0) {
            // init is rerun so the colour buttons show the new page.
            page--;
            init();
        }
    }

    public CustomColourSelectorScreen(NameFormatSelectorScreen parent) {
        super(Component.literal("Add Custom Colour"));
        this.parent = parent;
    }

    // Counts clicks on a colour entry; the entry is removed on the fifth click
    static class RemovalTracker {
        int removal = 0;
    }

    @Override
    protected void init() {
        // init runs again on every page change and removal, so old widgets are cleared first; the
        // edit boxes are rebuilt too, keeping the text typed into them.
        String typedName = nameBox == null ? "" : nameBox.getValue();
        String typedHex = hexBox == null ? "#" : hexBox.getValue();
        clearWidgets();

        map = ClientConfig.customColours;

        // Rounds up and never goes below 1, so an empty map shows "1 / 1" and 16 entries one page.
        int totalPages = Math.max(1, (map.size() + PER_PAGE - 1) / PER_PAGE);
        // A removal that empties the last page steps back to the new last page.
        page = Math.min(page, totalPages - 1);

        int xButton = (this.width - 100) / 2;

        this.nameBox = new EditBox(
                parent.getFont(),
                xButton + 20,
                30,
                100,
                20,
                Component.literal("Name")
        );

        nameBox.setMaxLength(13);
        nameBox.setValue(typedName);
        addRenderableWidget(nameBox);

        this.hexBox = new EditBox(
                parent.getFont(),
                xButton + 20,
                60,
                100,
                20,
                Component.literal("Hex")
        );
        hexBox.setMaxLength(7);
        addRenderableWidget(hexBox);
        hexBox.setValue(typedHex);
        int xPage = (this.width - 50) / 2;

        Button prev = Button.builder(
                Component.literal("<"),
                b -> previousPage()
        ).bounds(xPage - 25, 200, 20, 20).build();

        Button next = Button.builder(
                Component.literal(">"),
                b -> nextPage()
        ).bounds(xPage + 55, 200, 20, 20).build();

        Button pageIndicator = Button.builder(
                Component.literal((page + 1) + " / " + totalPages),
                b -> {}
        ).bounds(xPage, 200, 50, 20).build();
        pageIndicator.active = false;

        addRenderableWidget(prev);
        addRenderableWidget(next);
        addRenderableWidget(pageIndicator);

        // Page contents follow the iteration order of ClientConfig.customColours.
        List<Map.Entry<String, String>> entries = map.entrySet().stream().toList();

        int index = page * PER_PAGE;
        int end = Math.min(index + PER_PAGE, entries.size());
        int x = 50, y = 100, count = 0;

        for (int i = index; i < end; i++) {

            var entry = entries.get(i);
            String name = entry.getKey();
            String hex = entry.getValue();

            // A hex that does not parse gives a null colour instead of failing, so the entry is
            // still listed.
            TextColor colour = TextColor.parseColor(hex).result().orElse(null);

            Component coloredName = Component.literal(name)
                    .withStyle(style -> style.withColor(colour));

            // A new tracker is made per button on each init, so click counts reset whenever the
            // screen is rebuilt, for example on a page change or another removal.
            RemovalTracker t = new RemovalTracker();

            Button btn = Button.builder(
                    coloredName,
                    b -> {
                        // Clicks one to four raise the count and report 4, 3, 2 and then 1 clicks
                        // left; the fifth click takes the else branch.
                        if (t.removal <= 3) {
                            t.removal++;
                            warningMessage = "Removal In " + (5 - t.removal) + " Clicks";
                        }
                        else {
                            warningMessage = name + " Removed";
                            ClientConfig.removeColour(name);
                            // Rebuilding drops the removed entry's button from the grid.
                            init();
                        }
                        warningUntil = System.currentTimeMillis() + 3000L;
                    }
            )
                    .bounds(x, y, 80, 20)
                    .build();

            addRenderableWidget(btn);

            y += 25;
            count++;

            // After four buttons in a column, the next column starts 100 pixels to the right, back
            // at y = 100.
            if (count == 4) {
                y = 100;
                x += 100;
                count = 0;
            }
        }

        int xActions = (this.width - 100) / 2;

        addRenderableWidget(Button.builder(
                Component.literal("Add"),
                b -> {

                    // fixHex must run before the checks because it sets safe, which the next
                    // condition reads.
                    String s = fixHex(hexBox.getValue());

                    if (!safe) {
                        warningMessage = "Invalid hex colour!, A-F 0-9 Accepted";
                        warningUntil = System.currentTimeMillis() + 2000L;
                        return;
                    }

                    if (nameBox.getValue().isEmpty()) {
                        warningMessage = "Name must NOT be empty";
                        warningUntil = System.currentTimeMillis() + 2000L;
                        return;
                    }

                    ClientConfig.addColour(nameBox.getValue(), s);

                    // Only success returns to the parent; each failure returns early and keeps
                    // this screen and its typed text.
                    parent.getMinecraft().setScreen(parent);
                }
        ).bounds(xActions - 60, 220, 100, 20).build());

        addRenderableWidget(Button.builder(
                Component.literal("Cancel"),
                b -> parent.getMinecraft().setScreen(parent)
        ).bounds(xActions + 60, 220, 100, 20).build());
    }

    /**
     * Turns the letter O into the digit 0, adds a missing leading '#', then requires exactly six
     * hex digits; 'ff0o00' becomes '#FF0000', while 'ff00' fails, returns an empty string and
     * leaves safe false.
     */
    private String fixHex(String s) {
        if (s == null) {
            safe = false;
            return "#FFFFFF";
        }

        s = s.replace("O", "0").replace("o", "0");

        if (!s.startsWith("#")) {
            s = "#" + s;
        }

        if (!s.matches("^#([A-Fa-f0-9]{6})$")) {
            safe = false;
            return "";
        }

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

        graphics.drawCenteredString(
                parent.getFont(),
                formatted,
                x,
                85,
                0xFF5555
        );

        if (System.currentTimeMillis() < warningUntil) {

            graphics.drawCenteredString(font, warningMessage, width / 2, 105, 0xFF5555);
        }
    }
}
