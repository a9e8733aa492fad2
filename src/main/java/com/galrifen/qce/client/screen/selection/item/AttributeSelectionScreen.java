/*
 * Lists every attribute id from the client level's registry in a scrollable, searchable list and
 * applies the one the user clicks to the parent item editor. Ten fixed row buttons are reused;
 * render relabels and hides them each frame from the pixel scroll offset, so scrolling never
 * rebuilds widgets. The search box rebuilds filteredEntries, and the wheel, scrollbar clicks and
 * drags all change scrollOffset within the same bounds. A click either appends a new attribute
 * entry or changes the id of the entry being edited, then refreshes the parent and returns to it.
 */
package com.galrifen.qce.client.screen.selection.item;

import com.galrifen.qce.client.screen.ItemEditorScreen;
import com.galrifen.qce.util.ItemState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.jetbrains.annotations.NotNull;

public class AttributeSelectionScreen extends Screen {

    private final ItemEditorScreen parent;
    private final ItemState.AttributeEntry editingEntry;
    /**
     * allEntries is filled once in the constructor; filteredEntries is the subset shown and is
     * what row indexes refer to.
     */
    private final List<ResourceLocation> allEntries = new ArrayList<>();
    private final List<ResourceLocation> filteredEntries = new ArrayList<>();

    private EditBox searchBox;
    /**
     * Measured in pixels, not rows. Rows scroll in whole steps because render divides it by
     * rowHeight.
     */
    private int scrollOffset = 0;
    /**
     * Recomputed in init to centre the list, so it is not final.
     */
    private int viewX = 80;
    private final int viewY = 50;
    private final int viewWidth = 300;
    private final int viewHeight = 200;
    private final int rowHeight = 20;
    private final int visibleRows = 10;
    /**
     * Row slot i is always the button at index i here; render and the click handlers depend on
     * that order.
     */
    private final List<Button> rowButtons = new ArrayList<>();

    /**
     * Mouse Y and scroll offset at the start of a thumb drag; a drag is measured from these, not
     * from the last event.
     */
    private boolean draggingScrollbar = false;
    private int dragStartY;
    private int dragStartScroll;


    public AttributeSelectionScreen(ItemEditorScreen parent, ItemState.AttributeEntry editingEntry) {
        super(Component.literal("Select Attribute"));
        this.parent = parent;
        this.editingEntry = editingEntry;

        // Reads the registry from the current client level, so this screen can only be built while
        // a level is loaded.
        HolderLookup.RegistryLookup<Attribute> reg =
                Minecraft.getInstance()
                        .level
                        .registryAccess()
                        .lookupOrThrow(Registries.ATTRIBUTE);
        reg.listElements().forEach(holder -> allEntries.add(holder.key().location()));
    }

    @Override
    protected void init() {
        int xButton = (width - 200) / 2;
        searchBox = new EditBox(font, xButton, 20, 200, 20, Component.literal("Search"));
        searchBox.setResponder(this::onSearchChanged);
        searchBox.setTooltip(Tooltip.create(Component.literal("Use '@modid' to search by mod Id")));
        addRenderableWidget(searchBox);

        Button closeButton = Button.builder(
                Component.literal("X"),
                b -> {
                    parent.getMinecraft().setScreen(parent);
                }
        ).bounds(20, 20, 20, 20).build();
        closeButton.setTooltip(Tooltip.create(Component.literal("Close")));
        addRenderableWidget(closeButton);

        // init also resets the filter to the full list and recreates the ten row buttons.
        viewX = (width - viewWidth) / 2;
        filteredEntries.clear();
        filteredEntries.addAll(allEntries);
        rowButtons.clear();

        for (int i = 0; i < visibleRows; i++) {
            int y = viewY + i * rowHeight;
            final int rowIndex = i;

            Button b = Button.builder(Component.literal(""), btn -> {
                // The entry is worked out at click time from the current scroll, so a row always
                // acts on the label it shows. E.g. scrollOffset 45 gives firstRow 2, and slot 3
                // picks entry 5.
                int firstRow = scrollOffset / rowHeight;
                int index = firstRow + rowIndex;

                if (index < 0 || index >= filteredEntries.size()) return;

                ResourceLocation id = filteredEntries.get(index);
                ItemState state = parent.getState();

                // A null editingEntry means add mode: the new entry starts at 1.0, ADD_VALUE, main
                // hand. Otherwise only the id of the existing entry changes.
                if (editingEntry == null) {
                    // ADD NEW ATTRIBUTE
                    state.attributes.add(new ItemState.AttributeEntry(
                            id,
                            1.0,
                            AttributeModifier.Operation.ADD_VALUE,
                            EquipmentSlotGroup.MAINHAND
                    ));
                } else {
                    // EDIT EXISTING
                    editingEntry.attributeId = id;
                }

                // The parent refreshes its section before it is shown again, so it displays the
                // change.
                parent.refreshCurrentSection();
                Minecraft.getInstance().setScreen(parent);
            }).bounds(viewX, y, viewWidth, rowHeight).build();

            rowButtons.add(b);
            addRenderableWidget(b);
        }
    }

    // "@mod [entry]" filters by namespace, "*id" matches a full id exactly
    private void onSearchChanged(String text) {
        filteredEntries.clear();
        String raw = text.toLowerCase();

        // The prefixes are tested on the untrimmed text, so a leading space turns a mod or exact
        // search into a plain substring search.
        boolean modSearch = raw.startsWith("@");
        boolean exactSearch = raw.startsWith("*");

        String query = raw.trim();
        String exactQuery = exactSearch ? query.substring(1) : query;

        String modId = null;
        String modEntry = null;
        boolean exactModOnly = false;

        if (modSearch) {
            String afterAt = raw.substring(1);
            // "@minecraft arm" splits into "minecraft" and "arm". "@minecraft " splits into
            // "minecraft" and an empty entry; every path contains the empty string, so that keeps
            // all ids in exactly that namespace.
            String[] parts = afterAt.split(" ", 2);
            modId = parts[0].trim();

            if (parts.length == 1 && raw.endsWith(" ")) {
                exactModOnly = true;
            }
            if (parts.length > 1) {
                modEntry = parts[1].trim();
                exactModOnly = true;
            }
        }

        for (ResourceLocation id : allEntries) {
            if (modSearch) {
                String namespace = id.getNamespace().toLowerCase();
                String path = id.getPath().toLowerCase();

                // Exact mode needs the namespace to equal the mod id. Without a space, "@mine"
                // keeps any namespace containing "mine", and a bare "@" keeps everything.
                if (exactModOnly) {
                    if (!namespace.equals(modId)) continue;
                    if (modEntry != null && !path.contains(modEntry)) continue;
                    filteredEntries.add(id);
                } else {
                    if (namespace.contains(modId)) {
                        filteredEntries.add(id);
                    }
                }
                continue;
            }

            // "*minecraft:generic.armor" keeps only the id that matches the text after the star,
            // ignoring case.
            if (exactSearch) {
                if (id.toString().equalsIgnoreCase(exactQuery)) {
                    filteredEntries.add(id);
                }
                continue;
            }

            if (id.toString().toLowerCase().contains(query)) {
                filteredEntries.add(id);
            }
        }

        // Back to the top, so a shorter result list never starts past its end.
        scrollOffset = 0;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // maxScroll is how far the content overflows the 200-pixel view. E.g. 25 entries give 500
        // pixels and maxScroll 300, so the last first row is 15, which shows entries 15 to 24.
        int contentHeight = filteredEntries.size() * rowHeight;
        int maxScroll = Math.max(0, contentHeight - viewHeight);

        // Each wheel step moves 12 pixels, then the offset is clamped to the range 0 to maxScroll.
        scrollOffset = (int) (scrollOffset - scrollY * 12.0);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int contentHeight = filteredEntries.size() * rowHeight;
        int maxScroll = Math.max(0, contentHeight - viewHeight);

        // Hit area for the scrollbar track, six pixels wide just right of the list. It matches the
        // geometry render draws.
        int trackX = viewX + viewWidth + 4;
        int trackY = viewY;
        int trackW = 6;
        int trackH = viewHeight;

        if (mouseX >= trackX && mouseX <= trackX + trackW &&
                mouseY >= trackY && mouseY <= trackY + trackH) {

            // The thumb scales with the share of content visible, but is never shorter than 20.
            // For 500 pixels of content: 200 / 500 * 200 = 80, and at offset 150 the thumb sits at
            // 50 + 0.5 * 120 = 110.
            int thumbH = Math.max(20, (int) ((float) viewHeight / contentHeight * trackH));
            float scrollRatio = (float) scrollOffset / maxScroll;
            int thumbY = trackY + (int) (scrollRatio * (trackH - thumbH));

            if (mouseY >= thumbY && mouseY <= thumbY + thumbH) {
                draggingScrollbar = true;
                dragStartY = (int) mouseY;
                dragStartScroll = scrollOffset;
            } else {
                // A click on the track outside the thumb jumps to that proportion. Clicking at y =
                // 150 gives (150 - 50) / 200 = 0.5, so with maxScroll 300 the offset becomes 150.
                float clickRatio = (float) (mouseY - trackY) / trackH;
                scrollOffset = (int) (clickRatio * maxScroll);
            }
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        // Other drags, such as selecting text in the search box, go to the default handling.
        if (!draggingScrollbar) return super.mouseDragged(mouseX, mouseY, button, dx, dy);

        int contentHeight = filteredEntries.size() * rowHeight;
        int trackH = viewHeight;
        int thumbH = Math.max(20, (int) ((float) viewHeight / contentHeight * trackH));
        int maxThumbMove = trackH - thumbH;
        int maxScroll = Math.max(0, contentHeight - viewHeight);

        // The thumb's travel maps to the full scroll range. With 120 pixels of travel and
        // maxScroll 300, dragging 60 pixels down adds 150 to the starting offset.
        int deltaY = (int) mouseY - dragStartY;
        float scrollRatio = (float) deltaY / maxThumbMove;
        scrollOffset = dragStartScroll + (int) (scrollRatio * maxScroll);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any release ends a thumb drag, whichever button was used.
        draggingScrollbar = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }


    @Override
    public void render(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {

        // Labels and visibility are set before super.render draws the buttons, so each frame shows
        // the current scroll and filter. Slots past the end of the list are hidden, which also
        // stops them being clicked.
        int firstRow = scrollOffset / rowHeight;

        for (int i = 0; i < visibleRows; i++) {
            int index = firstRow + i;
            Button b = rowButtons.get(i);

            if (index >= 0 && index < filteredEntries.size()) {
                b.visible = true;
                b.setMessage(Component.literal(filteredEntries.get(index).toString()));
            } else {
                b.visible = false;
            }
        }

        super.render(gfx, mouseX, mouseY, partialTick);


        int contentHeight = filteredEntries.size() * rowHeight;

        // The scrollbar is drawn only when more than ten entries overflow the view, using the same
        // thumb formula as the mouse handlers.
        if (contentHeight > viewHeight) {
            int trackX = viewX + viewWidth + 4;
            int trackY = viewY;
            int trackW = 6;
            int trackH = viewHeight;

            gfx.fill(trackX, trackY, trackX + trackW, trackY + trackH, 0xFF000000);

            int thumbH = Math.max(20, (int) ((float) viewHeight / contentHeight * trackH));
            float scrollRatio = (float) scrollOffset / (contentHeight - viewHeight);
            int thumbY = trackY + (int) (scrollRatio * (trackH - thumbH));

            gfx.fill(trackX, thumbY, trackX + trackW, thumbY + thumbH, 0xFFAAAAAA);
        }

        int x = width / 2;
        gfx.drawCenteredString(font, "Select Attribute", x, 8, 0xFFFFFF);
    }
}
