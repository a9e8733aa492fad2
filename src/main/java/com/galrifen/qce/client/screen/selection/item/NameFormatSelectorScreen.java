/*
 * A Minecraft client screen for editing the display-name styling held in the parent item editor's
 * state. The constructor copies the parent's flags and colour into local fields. Toggle buttons, a
 * hex box and paged colour swatches then change those fields, and each change rebuilds the preview
 * label. init is rerun to rebuild every widget whenever the page or the swatch list changes. Only
 * Apply writes the local values back to the parent state; Cancel returns to the parent without
 * writing.
 */
package com.galrifen.qce.client.screen.selection.item;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.galrifen.qce.client.screen.ItemEditorScreen;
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
    private final ItemEditorScreen parent;
    private EditBox hexBox;

    /**
     * custom and reset are not read from the parent, so both start false each time the screen is
     * built; custom selects the swatch list and reset overrides all other styling.
     */
    private boolean bold, underline, italic, obfuscated, custom,reset;
    private String colourHex;

    private Button previewButton;
    private int page = 0;
    /**
     * Sixteen swatches per page, drawn by init as four columns of four.
     */
    private final int PER_PAGE = 16;
    /**
     * Reassigned on every init to either the presets or ClientConfig.customColours, so nextPage
     * measures whichever list the last init chose.
     */
    private Map<String, String> activeColours;


    /**
     * Builds a JSON text component holding only the flags that are set, plus "color" when the hex
     * string is non-empty, then decodes it with the component codec; if decoding fails the plain
     * unstyled name is shown instead.
     */
    private Component buildPreviewComponent() {
        // Reset only masks the flags without clearing them, so switching reset off brings the
        // earlier choices back into the preview.
        if(reset){
            return Component.literal(parent.getState().name);
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("text", parent.getState().name);
        if (bold) obj.addProperty("bold", true);
        if (underline) obj.addProperty("underlined", true);
        if (italic) obj.addProperty("italic", true);
        if (obfuscated) obj.addProperty("obfuscated", true);
        if (colourHex != null && !colourHex.isEmpty()) obj.addProperty("color", colourHex);

        return ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, obj)
                .result()
                .orElse(Component.literal(parent.getState().name));
    }










    /**
     * Passes this screen so the colour selector can come back here; setScreen reruns init, which
     * rebuilds the swatches from the config map.
     */
    private void openCustomColourSelector() {
        Minecraft.getInstance().setScreen(new CustomColourSelectorScreen(this));
    }




    @Override
    public Font getFont(){
        return parent.getFont();
    }

    /**
     * LinkedHashMap keeps insertion order, so the swatches page through the colour groups in the
     * order they are listed.
     */
    private final Map<String, String> presetColours = new LinkedHashMap<String, String>() {{
        // Reds / Pinks
        put("Red", "#FF0000"); put("Rose Madder", "#E32636"); put("Dark Red", "#840000"); put("Pansy Purple", "#78184A");
        put("Rouge", "#A23B6C"); put("Raspberry", "#E30B5D"); put("Bashful Pink", "#C25283"); put("Pink Lemonade", "#E4287C");
        put("Rosa", "#FE86A4"); put("Cadillac Pink", "#E38AAE"); put("Baby Pink", "#F9B7FF"); put("Magenta", "#FF00FF");
        put("Shocking Pink", "#FC0FC0");


        // Orange
        put("Orange", "#FF7F00"); put("Coral Red", "#FA4224"); put("Peach", "#FFB07C"); put("Fire", "#AA4203");
        put("Faded Orange", "#F0944D"); put("Sunshade", "#FF9E2C"); put("Geraldine", "#E9967A");


        // Yellow
        put("Yellow", "#FFFF00"); put("Honeysuckle", "#EDFC84"); put("Saffron Mango", "#F9BF58"); put("Mac N' Cheese", "#EFB435");
        put("Burnt Yellow", "#D5AB09"); put("Buttered Rum", "#A1750D");


        // Green
        put("Green", "#008000"); put("Lime", "#00FF00"); put("Minty Green", "#0BF77D"); put("Celery", "#C1FD95");
        put("Seafoam", "#80F9AD"); put("Deep Teal", "#0C6050"); put("Kelly Green", "#4CBB17"); put("Mid Green", "#50A747");
        put("Topaz", "#13BBAF"); put("Bright Teal", "#01F9C6"); put("Duck Egg Blue", "#C3FBF4");


        // Blue
        put("Blue", "#0000FF"); put("Dodger Blue", "#3E82FC"); put("French Blue", "#0072BB"); put("Cornflower", "#6A79F7");
        put("Faded Blue", "#658CBB"); put("Cerulean", "#1DACD6"); put("Picton Blue", "#45B1E8"); put("Sky Blue", "#02CCFE");
        put("Tron Blue", "#7DFDFE"); put("Jordy Blue", "#8AB9F1"); put("Carolina Blue", "#99BADD"); put("French Pass", "#BDEDFD");


        // Dark Blue / Purple
        put("Midnight Blue", "#003366"); put("Deep Sapphire", "#082567"); put("Navy", "#01153E"); put("Indigo", "#4B0082");
        put("Kingfisher", "#3E0480"); put("Cherry Pie", "#2A0359"); put("Violet", "#9400D3"); put("Purple Heart", "#652DC1");
        put("Violet Blue", "#510AC9"); put("Lavender", "#967BB6"); put("Dull Lavender", "#A899E6"); put("Melrose", "#C7C1FF");


        // Brown
        put("Medium Taupe", "#674C47"); put("Walnut", "#773F1A"); put("Almond Frost", "#907B71");
    }};

    public NameFormatSelectorScreen(ItemEditorScreen parent) {
        super(Component.literal("Name Formatting"));
        this.parent = parent;
        // Initialize local formatting state from the parent state
        this.bold = parent.getState().nameBold;
        this.underline = parent.getState().nameUnderline;
        this.italic = parent.getState().nameItalic;
        this.obfuscated = parent.getState().nameObfuscated;
        this.colourHex = parent.getState().nameColor;
    }

    /**
     * Advances only while the next page's first index is still inside the list; with 20 entries,
     * page 0 moves to 1 because 16 < 20, but page 1 stays because 32 < 20 is false.
     */
    public void nextPage() {
        int total = activeColours.size();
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

    @Override
    protected void init() {
        // Clears the old widgets so that calling init again for paging or list switching does not
        // stack duplicate buttons.
        clearWidgets();

        // The click action does nothing; this button serves only as a label whose message is
        // swapped after each change.
        previewButton = Button.builder(buildPreviewComponent(), b -> {})
                .bounds(50, 30, 380, 20)
                .build();
        addRenderableWidget(previewButton);

        // Hex input
        hexBox = new EditBox(parent.getFont(), 50, 70, 100, 20, Component.literal("Hex"));
        // The value is set before the responder is attached, so it does not trigger a preview
        // update; the seven-character limit fits "#RRGGBB".
        hexBox.setValue(colourHex);
        hexBox.setMaxLength(7);
        addRenderableWidget(hexBox);
        // Every edit, including setValue calls from swatch clicks and the reset branch below,
        // passes through here and updates colourHex and the preview.
        hexBox.setResponder(s -> {
            colourHex = s;
            previewButton.setMessage(buildPreviewComponent());
        });

        int xButton = (this.width - 50) / 2;

        Button prev = Button.builder(Component.literal("<"), b -> previousPage()).bounds(xButton -25, 200, 20, 20).build();
        Button next = Button.builder(Component.literal(">"), b -> nextPage()).bounds(xButton +55, 200, 20, 20).build();
         // The custom list is the config map itself, so entries added there show up on the next
         // rebuild.
         activeColours = presetColours;

        if(custom){
            activeColours = ClientConfig.customColours;
        }


        // At least one page, so an empty list still shows "1 / 1"; 20 entries give ceil(20/16) = 2
        // pages.
        int totalPages = Math.max(1, (int) Math.ceil((double) activeColours.size() / PER_PAGE));
        Button pageIndicator = Button.builder(Component.literal((page + 1) + " / " + totalPages), b -> {})
                .bounds(xButton,200,50,20).build();
        // Switching lists sends the view back to page 0, because the old page number may lie past
        // the end of the new list.
        Button listToggleButton = Button.builder(Component.literal(custom? "Presets" : "Custom"), b -> {
            custom = !custom;
            page = 0;
            this.init();
        }).bounds(350, 70, 80, 20).build();
        pageIndicator.active = false; // display only
        addRenderableWidget(prev);
        addRenderableWidget(next);
        addRenderableWidget(listToggleButton);
        addRenderableWidget(pageIndicator);

        // Colour buttons
        List<Map.Entry<String, String>> entries = activeColours.entrySet().stream().toList();

        // For page 1 of a 20-entry list this gives the entries from index 16 up to, but not
        // including, index 20.
        int index = page * PER_PAGE;
        int end = Math.min(index + PER_PAGE, entries.size());
        int x = 50, y = 100, count = 0;

        for (int i = index; i < end; i++) {
            Map.Entry<String, String> entry = entries.get(i);
            String name = entry.getKey();
            String hex = entry.getValue();

            // A value that does not parse gives a null colour, and the name is then drawn in the
            // default colour.
            TextColor color = TextColor.parseColor(hex).result().orElse(null);



            Component coloredName = Component.literal(name)
                    .withStyle(style -> style.withColor(color));

            Button btn = Button.builder(coloredName, b -> {
                        colourHex = hex;
                        hexBox.setValue(hex);
                        previewButton.setMessage(buildPreviewComponent());
                    })
                    .bounds(x, y, 80, 20)
                    .build();

            addRenderableWidget(btn);
            btn.setTooltip(Tooltip.create(Component.literal(hex)));

            y += 25; count++;
            // After four buttons stacked 25 px apart, the next column starts back at y = 100 and
            // 100 px further right.
            if (count == 4) { y = 100; x += 100; count = 0; }
        }

        // The settings button appears only while the custom list is shown.
        if(custom) {
            Button cogBtn = Button.builder(Component.literal("\u2699"), b -> openCustomColourSelector())
                    .bounds(435, 70, 20, 20).build();
            addRenderableWidget(cogBtn);
        }
        // Toggle buttons
        addToggle("B", 200, () -> bold = !bold, () -> bold, "Bold");
        addToggle("U", 230, () -> underline = !underline, () -> underline, "Underline");
        addToggle("I", 260, () -> italic = !italic, () -> italic, "Italic");
        addToggle("S", 290, () -> obfuscated = !obfuscated, () -> obfuscated, "Obfuscate");
        // The X toggle sits at x = 170, to the left of B, and flips reset, which the preview and
        // applyFormatting check before every other setting.
        addToggle("X", 170, () -> reset = !reset, () -> reset, "Clear All Formatting");

        // Apply/Cancel
        int xAction = (parent.width - 100) / 2;
        addRenderableWidget(Button.builder(Component.literal("Apply"), b -> applyFormatting())
                .bounds(xAction - 60, 220, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> parent.getMinecraft().setScreen(parent))
                .bounds(xAction + 60, 220, 100, 20).build());
        // When reset is on, emptying the box fires the responder, which also sets colourHex to the
        // empty string.
        if(reset){
            hexBox.setValue("");
        }
    }

    /**
     * The one-element array lets the click lambda reach the button before it has been built. The
     * label turns dark grey (0x555555) while the option is on and white while it is off, both at
     * creation and after each click.
     */
    private void addToggle(String label, int x, Runnable toggle, Supplier<Boolean> active, String txt) {
        final Button[] holder = new Button[1];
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
     * Any value that is not "#" followed by exactly six hex digits becomes white; for example,
     * "#ff00" is applied as "#FFFFFF". With reset on, the colour is stored as an empty string and
     * every flag as false.
     */
    private void applyFormatting() {
        String hex = hexBox.getValue();
        if (!hex.matches("^#([A-Fa-f0-9]{6})$")) hex = "#FFFFFF";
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
        // Calls super first so that the title is drawn over the widgets.
        super.render(graphics, mouseX, mouseY, partialTick);
        int x = this.width / 2;
        graphics.drawCenteredString(parent.getFont(), "Name Formatting", x, 10, 0xFFFFFF);
    }
}
