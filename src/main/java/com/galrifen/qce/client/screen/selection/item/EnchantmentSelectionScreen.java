/*
 * Lists every enchantment in the loaded level's registry so the user can pick one for the parent
 * ItemEditorScreen's item state. A pick either adds the enchantment at level 1 or puts it in place
 * of editingId, keeping that level. The full list is read once in the constructor; the search
 * box's responder narrows it into filteredEntries and resets the scroll. init builds a fixed pool
 * of ten row buttons, and render relabels or hides them each frame from the scroll offset, so
 * scrolling never rebuilds widgets. The mouse wheel, clicks on the scrollbar track and dragging
 * its thumb all move the offset, clamped to the filtered content height.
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
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

public class EnchantmentSelectionScreen extends Screen {

    private final ItemEditorScreen parent;
    private final ResourceLocation editingId;

    /**
     * Every registry key, read once. filteredEntries is rebuilt from it on each search change and
     * reset to all of it in init.
     */
    private final List<ResourceLocation> allEntries = new ArrayList<>();
    private final List<ResourceLocation> filteredEntries = new ArrayList<>();

    private EditBox searchBox;
    /**
     * Pixel offset into the filtered list. The scroll handlers keep it between 0 and the content
     * height minus viewHeight.
     */
    private int scrollOffset = 0;
    
    /**
     * Recomputed in init to centre the 300-pixel list on the current width.
     */
    private int viewX = 80;  
    private final int viewY = 50;
    private final int viewWidth = 300;
    private final int viewHeight = 200;
    private final int rowHeight = 20;
    /**
     * 200 / 20 gives ten rows, which is also the number of row buttons.
     */
    private final int visibleRows = viewHeight / rowHeight;

    private final List<Button> rowButtons = new ArrayList<>();

    public EnchantmentSelectionScreen(ItemEditorScreen parent, ResourceLocation editingId) {
        super(Component.literal("Select Enchantment"));
        this.parent = parent;
        this.editingId = editingId;

        // Needs a loaded client level, and lookupOrThrow throws if the enchantment registry cannot
        // be found.
        var reg = Minecraft.getInstance().level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        reg.listElements().forEach(holder -> allEntries.add(holder.key().location()));
    }

    @Override
    protected void init() {
        int xButton = (this.width - 200) / 2;

        searchBox = new EditBox(this.font, xButton, 20, 200, 20, Component.literal("Search"));
        searchBox.setResponder(this::onSearchChanged);
        searchBox.setTooltip(Tooltip.create(Component.literal("Use '@modid' to search by mod Id")));
        this.addRenderableWidget(searchBox);

        Button closeButton = Button.builder(Component.literal("X"), b -> {
            parent.getMinecraft().setScreen(parent);
        })
                .bounds(20, 20, 20, 20)
                .build();

        closeButton.setTooltip(Tooltip.create(Component.literal("Close")));

        this.addRenderableWidget(closeButton);

        viewX = (this.width - viewWidth) / 2;

        // A fresh init shows the whole list again, matching the new empty search box.
        this.filteredEntries.clear();
        this.filteredEntries.addAll(this.allEntries);
        rowButtons.clear();
        
        for (int i = 0; i < visibleRows; i++) {
            int y = viewY + i * rowHeight;
            final int rowIndex = i;
            Button b = Button.builder(Component.literal(""), btn -> {
                // Rows snap to whole entries. With scrollOffset 45 the first row is entry 2, so
                // row 3 picks entry 5.
                int firstRow = scrollOffset / rowHeight;
                int index = firstRow + rowIndex; // map visual row to filtered index

                // An index outside the filtered list leaves the item state unchanged.
                if (index < 0 || index >= filteredEntries.size()) return;

                ResourceLocation id = filteredEntries.get(index);
                ItemState state = parent.getState();

                if (editingId == null) {
                    // Adding a new enchantment
                    state.enchantments.put(id, 1);
                } else {
                    // Editing existing one, preserve its level
                    int level = state.enchantments.getOrDefault(editingId, 1);
                    // The old key is removed before the new one is put, so choosing the same
                    // enchantment again keeps it with its level.
                    state.enchantments.remove(editingId);
                    state.enchantments.put(id, level);
                }

                // The parent refreshes its section before it is shown again, so the change is
                // visible.
                parent.refreshCurrentSection();
                Minecraft.getInstance().setScreen(parent);
            })

            .bounds(viewX, y, viewWidth, rowHeight)
            .build();
            
            rowButtons.add(b);
            this.addRenderableWidget(b);
        }
    }

    private void onSearchChanged(String text)
    {
        this.filteredEntries.clear();

        // Prefixes are checked on the untrimmed lower-case text, so a leading space turns off '@'
        // and '*' handling.
        String raw = text.toLowerCase();
        boolean modSearch = raw.startsWith("@");
        boolean exactSearch = raw.startsWith("*");

        String query = raw.trim();
        // A leading '*' means an exact, case-insensitive match on the full id, e.g.
        // '*minecraft:sharpness'.
        String exactQuery = exactSearch ? query.substring(1) : query;

        String modId = null;
        String modEntry = null;
        boolean exactModOnly = false;

        if (modSearch) {
            String afterAt = raw.substring(1);
            // The text after '@' splits at the first space into a mod id and an optional path
            // filter.
            String[] parts = afterAt.split(" ", 2);

            modId = parts[0].trim();

            // '@mine' matches any namespace containing 'mine'. A trailing space or a second word,
            // as in '@minecraft sharp', requires the namespace to equal 'minecraft' and the path
            // to contain 'sharp'.
            if (parts.length == 1 && raw.endsWith(" ")) {
                exactModOnly = true;
            }

            if (parts.length > 1) {
                modEntry = parts[1].trim();
                exactModOnly = true;
            }
        }

        for (ResourceLocation id : this.allEntries) {

            if (modSearch) {
                String namespace = id.getNamespace().toLowerCase();
                String path = id.getPath().toLowerCase();

                if (exactModOnly) {
                    if (!namespace.equals(modId)) continue;
                    // An empty path filter, as left by a trailing space, matches every path
                    // because contains("") is true.
                    if (modEntry != null && !path.contains(modEntry)) continue;

                    this.filteredEntries.add(id);
                } else {
                    if (!namespace.contains(modId)) continue;

                    this.filteredEntries.add(id);
                }

                continue;
            }

            if (exactSearch) {
                if (id.toString().equalsIgnoreCase(exactQuery)) {
                    this.filteredEntries.add(id);
                }
                continue;
            }

            // Without a prefix, the query matches anywhere in 'namespace:path'.
            if (id.toString().toLowerCase().contains(query)) {
                this.filteredEntries.add(id);
            }
        }

        // Returns to the top so the first rows show the new matches.
        this.scrollOffset = 0;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int contentHeight = this.filteredEntries.size() * rowHeight;
        // For example, 25 entries give 500 pixels of content and a maximum offset of 300. With ten
        // or fewer entries the offset stays 0.
        int maxScroll = Math.max(0, contentHeight - viewHeight);

        // Each wheel notch moves 12 pixels, and a positive scrollY (scrolling up) lowers the
        // offset. The compound assignment truncates the result to int.
        scrollOffset -= scrollY * 12;
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        return true;
    }

    private boolean draggingScrollbar = false;
    private int dragStartY;
    private int dragStartScroll;

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int contentHeight = this.filteredEntries.size() * rowHeight;
        int maxScroll = Math.max(0, contentHeight - viewHeight);

        // The track sits 4 pixels right of the list, is 6 pixels wide and is as tall as the view,
        // matching where render draws it.
        int trackX = viewX + viewWidth + 4;
        int trackY = viewY;
        int trackW = 6;
        int trackH = viewHeight;

        if (mouseX >= trackX && mouseX <= trackX + trackW &&
                mouseY >= trackY && mouseY <= trackY + trackH) {

            // Thumb height is the visible share of the track, at least 20. With 500 pixels of
            // content it is 200 / 500 × 200 = 80.
            int thumbH = Math.max(20, (int)((float)viewHeight / contentHeight * trackH));
            float scrollRatio = (float) scrollOffset / maxScroll;
            int thumbY = trackY + (int)(scrollRatio * (trackH - thumbH));

            if (mouseY >= thumbY && mouseY <= thumbY + thumbH) {
                draggingScrollbar = true;
                dragStartY = (int) mouseY;
                dragStartScroll = scrollOffset;
            } else {
                // A click outside the thumb jumps in proportion to its place on the track. A click
                // 100 pixels down gives 0.5 × 300 = 150.
                float clickRatio = (float)(mouseY - trackY) / trackH;
                scrollOffset = (int)(clickRatio * maxScroll);
            }
            // Clicks anywhere in the track area are consumed here and not passed to super.
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        if (!draggingScrollbar) return super.mouseDragged(mouseX, mouseY, button, dx, dy);

        int contentHeight = this.filteredEntries.size() * rowHeight;
        int trackH = viewHeight;
        int thumbH = Math.max(20, (int)((float)viewHeight / contentHeight * trackH));

        int maxThumbMove = trackH - thumbH;
        int maxScroll = Math.max(0, contentHeight - viewHeight);

        int deltaY = (int)mouseY - dragStartY;
        // Thumb travel maps to the scroll range. An 80-pixel thumb can move 120 pixels, so
        // dragging 60 pixels adds 0.5 × 300 = 150 to the offset held when the drag began.
        float scrollRatio = (float) deltaY / maxThumbMove;
        scrollOffset = dragStartScroll + (int)(scrollRatio * maxScroll);

        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any release ends a drag, wherever the pointer is.
        draggingScrollbar = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void render(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {

        // Labels and visibility are set before super.render, so the buttons draw the entries for
        // this frame's offset. Rows past the end of the list are hidden.
        int firstRow = scrollOffset / rowHeight;

        for (int i = 0; i < visibleRows; i++) {
            int index = firstRow + i;
            Button b = rowButtons.get(i);

            if (index < 0 || index >= this.filteredEntries.size()) {
                b.visible = false;
            } else {
                b.visible = true;
                b.setMessage(Component.literal(this.filteredEntries.get(index).toString()));
            }
        }

        super.render(gfx, mouseX, mouseY, partialTick);

        int contentHeight = this.filteredEntries.size() * rowHeight;

        if (contentHeight > viewHeight) {
            int trackX = viewX + viewWidth + 4;
            int trackY = viewY;
            int trackW = 6;
            int trackH = viewHeight;

            gfx.fill(trackX, trackY, trackX + trackW, trackY + trackH, 0xFF000000);

            int thumbH = Math.max(20, (int)((float)viewHeight / contentHeight * trackH));
            // Uses the same thumb formula as mouseClicked, so the drawn thumb sits where clicks
            // test for it.
            float scrollRatio = (float) scrollOffset / (contentHeight - viewHeight);
            int thumbY = trackY + (int)(scrollRatio * (trackH - thumbH));

            gfx.fill(trackX, thumbY, trackX + trackW, thumbY + thumbH, 0xFFAAAAAA);
        }

        int x = this.width / 2;

        gfx.drawCenteredString(font, "Select Enchantment", x, 8, 0xFFFFFF);
    }
}
