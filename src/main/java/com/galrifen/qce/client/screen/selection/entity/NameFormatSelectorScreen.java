package com.galrifen.qce.client.screen.selection.entity;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.galrifen.qce.client.screen.EntityEditorScreen;
import com.galrifen.qce.config.ClientConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.TextColor;

import org.jetbrains.annotations.NotNull;

public class NameFormatSelectorScreen extends Screen {

    private final EntityEditorScreen parent;
    private EditBox hexBox;
    private boolean bold, underline, italic, obfuscated;
    /**
     * custom picks the palette (presets or ClientConfig.customColours). reset is not loaded from
     * the parent's state, so it starts false each time the screen is built.
     */
    private boolean custom, reset;

    private String colourHex;
    private Button previewButton;
    private int page = 0;
    /**
     * Sixteen buttons per page fill four columns of four rows.
     */
    private final int PER_PAGE = 16;

    /**
     * Points at whichever palette the last init chose; nextPage reads it, so it is only meaningful
     * after init has run.
     */
    private Map<String, String> activeColours;

    /**
     * LinkedHashMap keeps insertion order, so buttons appear grouped by hue as listed. The 64
     * entries fill exactly four pages.
     */
    private final Map<String, String> presetColours = new LinkedHashMap<>() {{
        put("Red", "#FF0000");
        put("Rose Madder", "#E32636");
        put("Dark Red", "#840000");

        put("Pansy Purple", "#78184A");
        put("Rouge", "#A23B6C");
        put("Raspberry", "#E30B5D");
        put("Bashful Pink", "#C25283");
        put("Pink Lemonade", "#E4287C");
        put("Rosa", "#FE86A4");
        put("Cadillac Pink", "#E38AAE");
        put("Baby Pink", "#F9B7FF");
        put("Magenta", "#FF00FF");
        put("Shocking Pink", "#FC0FC0");

        put("Orange", "#FF7F00");
        put("Coral Red", "#FA4224");
        put("Peach", "#FFB07C");
        put("Fire", "#AA4203");
        put("Faded Orange", "#F0944D");
        put("Sunshade", "#FF9E2C");
        put("Geraldine", "#E9967A");

        put("Yellow", "#FFFF00");
        put("Honeysuckle", "#EDFC84");
        put("Saffron Mango", "#F9BF58");
        put("Mac N' Cheese", "#EFB435");
        put("Burnt Yellow", "#D5AB09");
        put("Buttered Rum", "#A1750D");

        put("Green", "#008000");
        put("Lime", "#00FF00");
        put("Minty Green", "#0BF77D");
        put("Celery", "#C1FD95");
        put("Seafoam", "#80F9AD");
        put("Deep Teal", "#0C6050");
        put("Kelly Green", "#4CBB17");
        put("Mid Green", "#50A747");
        put("Topaz", "#13BBAF");
        put("Bright Teal", "#01F9C6");
        put("Duck Egg Blue", "#C3FBF4");

        put("Blue", "#0000FF");
        put("Dodger Blue", "#3E82FC");
        put("French Blue", "#0072BB");
        put("Cornflower", "#6A79F7");
        put("Faded Blue", "#658CBB");
        put("Cerulean", "#1DACD6");
        put("Picton Blue", "#45B1E8");
        put("Sky Blue", "#02CCFE");
        put("Tron Blue", "#7DFDFE");
        put("Jordy Blue", "#8AB9F1");
        put("Carolina Blue", "#99BADD");
        put("French Pass", "#BDEDFD");
        put("Midnight Blue", "#003366");
        put("Deep Sapphire", "#082567");
        put("Navy", "#01153E");

        put("Indigo", "#4B0082");
        put("Kingfisher", "#3E0480");
        put("Cherry Pie", "#2A0359");
        put("Violet", "#9400D3");
        put("Purple Heart", "#652DC1");
        put("Violet Blue", "#510AC9");
        put("Lavender", "#967BB6");
        put("Dull Lavender", "#A899E6");
        put("Melrose", "#C7C1FF");

        put("Medium Taupe", "#674C47");
        put("Walnut", "#773F1A");
        put("Almond Frost", "#907B71");
    }};

    /**
     * Builds a JSON text component holding only the flags that are on, then decodes it with the
     * vanilla component codec. With reset on, the plain name is shown and every style is skipped.
     */
    private Component buildPreviewComponent() {
        if (reset) return Component.literal(parent.getState().name);

        JsonObject obj = new JsonObject();
        obj.addProperty("text", parent.getState().name);
        if (bold) obj.addProperty("bold", true);
        if (underline) obj.addProperty("underlined", true);
        if (italic) obj.addProperty("italic", true);
        if (obfuscated) obj.addProperty("obfuscated", true);
        if (colourHex != null && !colourHex.isEmpty()) obj.addProperty("color", colourHex);

        // A colour the codec rejects, such as a half-typed "#12", makes decoding fail, and the
        // preview falls back to the unstyled name instead of erroring.
        return ComponentSerialization.CODEC
                .parse(JsonOps.INSTANCE, obj)
                .result()
                .orElse(Component.literal(parent.getState().name));
    }

    private void openCustomColourSelector() {
        Minecraft.getInstance().setScreen(new CustomColourSelectorScreen(this));
    }

    /**
     * Delegates to the parent so this screen and its child selector measure text with the parent's
     * font.
     */
    public Font getFont() {
        return parent.getFont();
    }

    /**
     * Working copies of the parent's style, edited freely and written back only by
     * applyFormatting.
     */
    public NameFormatSelectorScreen(EntityEditorScreen parent) {
        super(Component.literal("Name Formatting"));
        this.parent = parent;
        this.bold = parent.getState().nameBold;
        this.underline = parent.getState().nameUnderline;
        this.italic = parent.getState().nameItalic;
        this.obfuscated = parent.getState().nameObfuscated;
        this.colourHex = parent.getState().nameColor;
    }

    /**
     * Advances only if the next page would start inside the list. With 64 presets on page 3, (3 +
     * 1) * 16 = 64 is not below 64, so the page stays at 3.
     */
    public void nextPage() {
        int total = activeColours.size();
        if ((page + 1) * PER_PAGE < total) {
            page++;
            init();
        }
    }

    public void previousPage() {
        if (page > 0) {
            page--;
            init();
        }
    }

    @Override
    protected void init() {
        // init runs again on every page change and palette toggle, so the old widgets must go
        // first or buttons would stack.
        clearWidgets();

        previewButton = Button.builder(buildPreviewComponent(), b -> {})
                .bounds(50, 30, 380, 20)
                .build();
        addRenderableWidget(previewButton);

        hexBox = new EditBox(parent.getFont(), 50, 70, 100, 20, Component.literal("Hex"));
        // The box is filled before the responder is attached, so restoring the stored colour does
        // not go through the responder.
        hexBox.setValue(colourHex);
        // Seven characters fit '#' plus six hex digits.
        hexBox.setMaxLength(7);
        addRenderableWidget(hexBox);

        hexBox.setResponder(s -> {
            colourHex = s;
            previewButton.setMessage(buildPreviewComponent());
        });

        int xButton = (width - 50) / 2;
        Button prev = Button.builder(Component.literal("<"), b -> previousPage())
                .bounds(xButton - 25, 200, 20, 20)
                .build();

        Button next = Button.builder(Component.literal(">"), b -> nextPage())
                .bounds(xButton + 55, 200, 20, 20)
                .build();

        // Chosen again on each rebuild so that toggling custom switches both the buttons and the
        // page count.
        activeColours = presetColours;
        if (custom) activeColours = ClientConfig.customColours;

        // With 64 presets this gives ceil(64 / 16) = 4. An empty custom list still shows "1 / 1"
        // because of the Math.max.
        int totalPages = Math.max(1, (int) Math.ceil((double) activeColours.size() / PER_PAGE));

        Button pageIndicator = Button.builder(Component.literal((page + 1) + " / " + totalPages), b -> {})
                .bounds(xButton, 200, 50, 20)
                .build();

        Button listToggleButton = Button.builder(
                        Component.literal(custom ? "Presets" : "Custom"),
                        b -> { custom = !custom; page = 0; init(); })
                .bounds(350, 70, 80, 20)
                .build();

        // Inactive, so the page counter is only a label and cannot be clicked.
        pageIndicator.active = false;

        addRenderableWidget(prev);
        addRenderableWidget(next);
        addRenderableWidget(listToggleButton);
        addRenderableWidget(pageIndicator);

        List<Map.Entry<String, String>> entries = activeColours.entrySet().stream().toList();
        // Slice bounds for the current page, e.g. page 2 of 64 entries covers indexes 32 to 47.
        // end is capped at the list size, so a short last page draws fewer buttons.
        int index = page * PER_PAGE;
        int end = Math.min(index + PER_PAGE, entries.size());

        int x = 50;
        int y = 100;
        int count = 0;

        // Colour buttons are laid out in columns of four
        for (int i = index; i < end; i++) {
            Map.Entry<String, String> entry = entries.get(i);
            String name = entry.getKey();
            String hex = entry.getValue();

            // A hex the parser rejects yields null, and the name is then drawn without a colour.
            TextColor color = TextColor.parseColor(hex).result().orElse(null);
            Component coloredName = Component.literal(name).withStyle(style -> style.withColor(color));

            // Picking a swatch sets the field and the box together, then refreshes the preview, so
            // the hex box always shows the chosen value.
            Button btn = Button.builder(coloredName, b -> {
                        colourHex = hex;
                        hexBox.setValue(hex);
                        previewButton.setMessage(buildPreviewComponent());
                    })
                    .bounds(x, y, 80, 20)
                    .build();

            addRenderableWidget(btn);
            btn.setTooltip(Tooltip.create(Component.literal(hex)));

            y += 25;
            count++;

            // After four rows the column moves right by 100, giving x = 50, 150, 250, 350 for a
            // full page.
            if (count == 4) {
                y = 100;
                x += 100;
                count = 0;
            }
        }

        // Only the custom palette can be edited, so the cog that opens CustomColourSelectorScreen
        // appears only in that mode.
        if (custom) {
            Button cogBtn = Button.builder(Component.literal("⚙"), b -> { openCustomColourSelector(); })
                    .bounds(435, 70, 20, 20)
                    .build();

            addRenderableWidget(cogBtn);
        }

        // Each toggle gets a flip action and a reader, so addToggle can recolour its own button
        // after the flag changes.
        addToggle("B", 200, () -> bold = !bold, () -> bold, "Bold");
        addToggle("U", 230, () -> underline = !underline, () -> underline, "Underline");
        addToggle("I", 260, () -> italic = !italic, () -> italic, "Italic");
        addToggle("S", 290, () -> obfuscated = !obfuscated, () -> obfuscated, "Obfuscate");
        addToggle("X", 170, () -> reset = !reset, () -> reset, "Clear All Formatting");

        // Centred on the parent's width, unlike the page buttons, which use this screen's width.
        int xAction = (parent.width - 100) / 2;

        addRenderableWidget(Button.builder(Component.literal("Apply"), b -> applyFormatting())
                .bounds(xAction - 60, 220, 100, 20).build());

        // Returns without touching the parent's state, so all edits are dropped.
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> parent.getMinecraft().setScreen(parent))
                .bounds(xAction + 60, 220, 100, 20).build());


        // A rebuild while reset is on empties the hex box, matching the plain preview.
        if (reset) {
            this.hexBox.setValue("");
        }
    }

    /**
     * Builds one style button at row y = 70. Its text is grey (0x555555) when the flag is on and
     * white when off, set at creation and again after each click.
     */
    private void addToggle(String label, int x, Runnable toggle, Supplier<Boolean> active, String txt) {
        // Holder lets the click handler reach the button it belongs to
        Button[] holder = new Button[1];
        Button btn = Button.builder(Component.literal(label), b -> {
                    toggle.run();
                    holder[0].setFGColor(active.get() ? 0x555555 : 0xFFFFFF);
                    previewButton.setMessage(buildPreviewComponent());
                })
                .bounds(x, 70, 20, 20)
                .build();

        holder[0] = btn;
        btn.setFGColor(active.get() ? 0x555555 : 0xFFFFFF);
        btn.setTooltip(Tooltip.create(Component.literal(txt)));
        addRenderableWidget(btn);
    }

    /**
     * Copies the working style into the parent's state and returns to the parent.
     */
    private void applyFormatting() {
        String hex = hexBox.getValue();

        // Anything other than '#' followed by exactly six hex digits, including an empty box,
        // becomes "#FFFFFF", e.g. "#12ABZ0" is stored as white.
        if (!hex.matches("^#([A-Fa-f0-9]{6})$")) {
            hex = "#FFFFFF";
        }
        // reset wins over everything: the colour is stored empty and every flag below is stored
        // false, whatever was toggled.
        hex = reset ? "" : hex;

        parent.getState().nameBold = !reset && bold;
        parent.getState().nameUnderline = !reset && underline;
        parent.getState().nameItalic = !reset && italic;
        parent.getState().nameObfuscated = !reset && obfuscated;
        parent.getState().nameColor = hex;
        parent.getMinecraft().setScreen(parent);
    }

    @Override
    public void render(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background first, so the widgets draw on top of it.
        super.render(graphics, mouseX, mouseY, partialTick);

        // The title is centred on this screen's width at y = 10, drawn after the widgets.
        int x = this.width / 2;
        graphics.drawCenteredString(parent.getFont(), "Name Formatting", x, 10, 0xFFFFFF);
    }
}
