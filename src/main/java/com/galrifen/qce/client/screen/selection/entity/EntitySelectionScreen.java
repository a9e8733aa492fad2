/*
 * Lists every entity type id from the client level's registry and lets the player pick one for the
 * parent EntityEditorScreen. The search box narrows allEntries into filteredEntries. render
 * relabels a fixed pool of row buttons from the entries at the current scroll position, so a
 * clicked row resolves its entry from scrollOffset at click time. The mouse wheel, clicks on the
 * scrollbar track and dragging its thumb each keep scrollOffset between zero and the overflow
 * height. Picking a row writes the id into the parent's state, refreshes the parent and reopens
 * it.
 */
package com.galrifen.qce.client.screen.selection.entity;

import com.galrifen.qce.client.screen.EntityEditorScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.NotNull;

public class EntitySelectionScreen extends Screen {

    private final EntityEditorScreen parent;

    private final List<ResourceLocation> allEntries = new ArrayList<>();
    private final List<ResourceLocation> filteredEntries = new ArrayList<>();

    private EditBox searchBox;
    private Button name;
    private Button icon;
    private boolean icons = true;
    private boolean names = true;

    private int scrollOffset = 0;

    /**
     * Overwritten in init to centre the list; the row bounds, the scrollbar hit test and the
     * scrollbar drawing all use it.
     */
    private int viewX = 80;
    private final int viewY = 50;
    private final int viewWidth = 300;
    private final int viewHeight = 200;
    private final int rowHeight = 20;
    /**
     * Ten rows of 20 pixels fill the 200-pixel view, and this is also the size of the button pool.
     */
    private final int visibleRows = viewHeight / rowHeight;

    private final List<Button> rowButtons = new ArrayList<>();

    /**
     * dragStartY and dragStartScroll anchor a thumb drag, so each mouseDragged works from where
     * the drag began rather than adding up small steps.
     */
    private boolean draggingScrollbar = false;
    private int dragStartY;
    private int dragStartScroll;

    public EntitySelectionScreen(EntityEditorScreen parent) {
        super(Component.literal("Select Entity"));
        this.parent = parent;

        // Reads the registry through the client level, so the screen can only be constructed while
        // a level is loaded.
        HolderLookup.RegistryLookup<EntityType<?>> reg =
                Minecraft.getInstance().level.registryAccess()
                        .lookupOrThrow(Registries.ENTITY_TYPE);

        reg.listElements().forEach(holder -> allEntries.add(holder.key().location()));
    }

    @Override
    protected void init() {
        this.clearWidgets();
        rowButtons.clear();

        int xButton = (width - 200) / 2;

        searchBox = new EditBox(font, xButton, 20, 200, 20, Component.literal("Search"));
        searchBox.setResponder(this::onSearchChanged);
        searchBox.setTooltip(Tooltip.create(Component.literal("Use '@modid' to search by mod Id")));
        this.addRenderableWidget(searchBox);


        name = new Button.Builder(
                Component.literal("Id"),
                b1 -> {
                    names = !names;
                }
        ).bounds(xButton - 50, 20, 40, 20).build();
        this.addRenderableWidget(name);

        icon = new Button.Builder(
                Component.literal("Icon"),
                b1 -> {
                    icons = !icons;
                }

        ).bounds(xButton + 210, 20, 40, 20).build();
        this.addRenderableWidget(icon);


        Button closeButton = Button.builder(
                Component.literal("X"),
                b1 -> {
                    parent.getMinecraft().setScreen(parent);
                }
        ).bounds(20, 20, 20, 20).build();
        closeButton.setTooltip(Tooltip.create(Component.literal("Close")));
        this.addRenderableWidget(closeButton);
        // Must be set before the row buttons are built, since their bounds use it.
        viewX = (width - viewWidth) / 2;

        // The search box is recreated empty on every init, so the filter is reset to the full list
        // to match it.
        filteredEntries.clear();
        filteredEntries.addAll(allEntries);

        // Fixed pool of row buttons; their labels follow the scroll position in render
        for (int i = 0; i < visibleRows; i++) {
            int y = viewY + i * rowHeight;
            int rowIndex = i;

            Button b = Button.builder(
                    Component.literal(""),
                    btn -> {
                        // Worked out at click time, so one button selects different entries as the
                        // list scrolls; with scrollOffset 45, firstRow is 2 and the top button
                        // picks entry 2.
                        int firstRow = scrollOffset / rowHeight;
                        int index = firstRow + rowIndex;

                        // The bound check keeps a row past the end of the filtered list from
                        // indexing out of range.
                        if (index >= 0 && index < filteredEntries.size()) {
                            ResourceLocation id = filteredEntries.get(index);

                            parent.getState().entityId = id;

                            parent.refreshCurrentSection();
                            Minecraft.getInstance().setScreen(parent);
                        }
                    }
            )
            .bounds(viewX, y, viewWidth, rowHeight)
            .build();

            rowButtons.add(b);
            this.addRenderableWidget(b);
        }

        // Back to the top, because the list has just been reset.
        scrollOffset = 0;
    }

    // "@modid [entry]" filters by namespace, "*id" matches the full id exactly
    private void onSearchChanged(String text) {
        filteredEntries.clear();

        String raw = text.toLowerCase();

        // Both prefixes are tested on the untrimmed text, so a leading space turns either one into
        // a plain substring search.
        boolean modSearch = raw.startsWith("@");
        boolean exactSearch = raw.startsWith("*");

        String query = raw.trim();
        String exactQuery = exactSearch ? query.substring(1) : query;

        String modId = null;
        String modEntry = null;
        boolean exactModOnly = false;

        if (modSearch) {
            String afterAt = raw.substring(1);
            // A limit of 2 keeps everything after the first space as the path filter: '@minecraft
            // zom' gives namespace 'minecraft' and filter 'zom', and '@minecraft ' gives an empty
            // filter, which matches every path in that exact namespace.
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

        for (var id : allEntries) {

            if (modSearch) {
                String namespace = id.getNamespace().toLowerCase();
                String path = id.getPath().toLowerCase();

                // Without a space, only part of the namespace must match, so '@mine' lists every
                // id whose namespace contains 'mine'.
                if (exactModOnly) {
                    if (namespace.equals(modId) &&
                            (modEntry == null || path.contains(modEntry))) {
                        filteredEntries.add(id);
                    }
                } else {
                    if (namespace.contains(modId)) {
                        filteredEntries.add(id);
                    }
                }

            } else if (exactSearch) {

                // Compares the whole 'namespace:path' id ignoring case, so '*minecraft:zombie'
                // matches only that id.
                if (id.toString().equalsIgnoreCase(exactQuery)) {
                    filteredEntries.add(id);
                }

            } else {

                // An empty query is contained in every id, so clearing the box lists everything
                // again.
                if (id.toString().toLowerCase().contains(query)) {
                    filteredEntries.add(id);
                }
            }
        }

        // Scroll returns to the top because the old offset may exceed the new, shorter list.
        scrollOffset = 0;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int contentHeight = filteredEntries.size() * rowHeight;
        // When the list fits the view, maxScroll is zero and the offset stays pinned at 0.
        int maxScroll = Math.max(0, contentHeight - viewHeight);

        // Each wheel step moves 12 pixels; a positive scrollY lowers the offset toward the top.
        scrollOffset -= scrollY * 12;
        scrollOffset = Math.clamp(scrollOffset, 0, maxScroll);

        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {

        int contentHeight = filteredEntries.size() * rowHeight;
        int maxScroll = Math.max(0, contentHeight - viewHeight);

        // Without overflow no scrollbar is drawn, and skipping the track logic also avoids
        // dividing by a zero maxScroll.
        if (contentHeight <= viewHeight) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        int trackX = viewX + viewWidth + 4;
        int trackY = viewY;
        int trackW = 6;
        int trackH = viewHeight;

        if (mouseX >= trackX && mouseX <= trackX + trackW &&
                mouseY >= trackY && mouseY <= trackY + trackH) {

            // Thumb size and position repeat the formulas in render so hits line up with what is
            // drawn; with 30 entries the content is 600 pixels, the thumb is 66 pixels tall, and
            // at scrollOffset 200 it starts at 50 + 67 = 117.
            int thumbH = Math.max(20, (int) ((float) viewHeight / contentHeight * trackH));
            float scrollRatio = (float) scrollOffset / maxScroll;
            int thumbY = trackY + (int) (scrollRatio * (trackH - thumbH));

            if (mouseY >= thumbY && mouseY <= thumbY + thumbH) {

                draggingScrollbar = true;
                dragStartY = (int) mouseY;
                dragStartScroll = scrollOffset;

            } else {

                // A click on the bare track jumps proportionally: y = 150 on the 50 to 250 track
                // gives ratio 0.5 and, with a maxScroll of 400, an offset of 200.
                float clickRatio = (float) (mouseY - trackY) / trackH;
                scrollOffset = (int) (clickRatio * maxScroll);
            }

            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {

        if (!draggingScrollbar) {
            return super.mouseDragged(mouseX, mouseY, button, dx, dy);
        }

        int contentHeight = filteredEntries.size() * rowHeight;
        int trackH = viewHeight;
        int thumbH = Math.max(20, (int) ((float) viewHeight / contentHeight * trackH));
        int maxThumbMove = trackH - thumbH;
        int maxScroll = Math.max(0, contentHeight - viewHeight);

        // Thumb travel maps linearly onto the scroll range: dragging 67 pixels over 134 pixels of
        // travel is half, which adds 200 of a 400-pixel maxScroll to the offset the drag started
        // from.
        int deltaY = (int) mouseY - dragStartY;
        float scrollRatio = (float) deltaY / maxThumbMove;

        scrollOffset = dragStartScroll + (int) (scrollRatio * maxScroll);
        scrollOffset = Math.clamp(scrollOffset, 0, maxScroll);

        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any mouse release ends a drag, even one outside the scrollbar.
        draggingScrollbar = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void render(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {

        super.render(gfx, mouseX, mouseY, partialTick);

        // Offsets that are not multiples of 20 round down, so rows shift by whole entries rather
        // than by pixels.
        int firstRow = scrollOffset / rowHeight;

        for (int i = 0; i < visibleRows; i++) {
            int index = firstRow + i;
            Button b = rowButtons.get(i);

            icon.setFGColor(icons ? 0x555555 : 0xFFFFFF);
            name.setTooltip(Tooltip.create(Component.literal(names ? "Show Ids" : "Show Names")));
            // The label names the mode a click switches to: it reads 'Id' while display names are
            // shown.
            name.setMessage(Component.literal(names ? "Id" : "Name"));

            if (index >= 0 && index < filteredEntries.size()) {
                b.visible = true;

                EntityType<?> ent = BuiltInRegistries.ENTITY_TYPE.get(filteredEntries.get(index));
                String displayName = ent.getDescription().getString();

                // Square brackets are stripped from the display name before it is shown.
                String bareName = displayName.replace("[", "").replace("]", "");

                b.setMessage(names ? Component.literal(bareName) : Component.literal(filteredEntries.get(index).toString()));

                // While names are shown, the full id stays reachable as a tooltip.
                if(names) {
                    b.setTooltip(Tooltip.create(Component.literal(filteredEntries.get(index).toString())));
                }else{
                    b.setTooltip(null);
                }

                if (icons) {

                }
            } else {
                // Unused pool buttons are hidden, so a short result list shows no blank rows.
                b.visible = false;
            }
        }

        int contentHeight = filteredEntries.size() * rowHeight;
        int maxScroll = contentHeight - viewHeight;

        // Drawn only with overflow, so maxScroll is positive and the ratio below never divides by
        // zero.
        if (contentHeight > viewHeight) {

            int trackX = viewX + viewWidth + 4;
            int trackY = viewY;
            int trackW = 6;
            int trackH = viewHeight;

            gfx.fill(trackX, trackY, trackX + trackW, trackY + trackH, 0xFF000000);

            int thumbH = Math.max(20, (int) ((float) viewHeight / contentHeight * trackH));
            float scrollRatio = (float) scrollOffset / maxScroll;
            int thumbY = trackY + (int) (scrollRatio * (trackH - thumbH));

            gfx.fill(trackX, thumbY, trackX + trackW, thumbY + thumbH, 0xFFAAAAAA);
        }
        int x = width / 2;

        gfx.drawCenteredString(font, "Select Entity", x, 8, 0xFFFFFF);
    }
}
