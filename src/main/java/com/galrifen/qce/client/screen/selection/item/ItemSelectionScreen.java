/*
 * Lets the user pick an item id from the client's item registry and writes the choice back into
 * the parent editor's state. The constructor gathers every registered item id once; the search
 * box's responder rebuilds filteredEntries from that list, and scrollOffset, a pixel offset into
 * the filtered list, decides which entry each of the ten fixed row buttons shows. render relabels
 * those buttons every frame and draws the scrollbar, while the mouse handlers move scrollOffset by
 * wheel, track click or thumb drag. Clicking a filled row stores its id and returns to the parent.
 */
package com.galrifen.qce.client.screen.selection.item;

import com.galrifen.qce.client.screen.ItemEditorScreen;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class ItemSelectionScreen extends Screen {

    private final ItemEditorScreen parent;

    /**
     * Every item id, filled once in the constructor; filteredEntries is the subset the rows and
     * scrollbar work from.
     */
    private final List<ResourceLocation> allEntries = new ArrayList<>();
    private final List<ResourceLocation> filteredEntries = new ArrayList<>();

    private EditBox searchBox;
    private Button name, icon;
    private boolean icons;
    private boolean names;

    /**
     * Measured in pixels, not rows, so a wheel step of 12 can leave it between rows; rows snap to
     * scrollOffset / rowHeight.
     */
    private int scrollOffset = 0;
    private int viewX = 80;
    private final int viewY = 50;
    private final int viewWidth = 300;
    private final int viewHeight = 200;
    private final int rowHeight = 20;
    /**
     * Ten rows of 20 pixels fill viewHeight exactly, which is why the row count and the scroll
     * math agree.
     */
    private final int visibleRows = 10;

    private final List<Button> rowButtons = new ArrayList<>();

    private boolean draggingScrollbar = false;
    private int dragStartY;
    private int dragStartScroll;


    public ItemSelectionScreen(ItemEditorScreen parent) {
        super(Component.literal("Select Item"));
        this.icons = true;
        this.names = true;
        this.parent = parent;

        // Reads the registry through the client's current level, so a world must be loaded when
        // this screen is built.
        HolderLookup.RegistryLookup<Item> reg =
                Minecraft.getInstance().level.registryAccess().lookupOrThrow(Registries.ITEM);

        reg.listElements().forEach(holder -> allEntries.add(holder.key().location()));
    }

    @Override
    protected void init() {
        clearWidgets();
        rowButtons.clear();

        // Search box is 200 wide and centered; the Id and Icon toggles sit 10 pixels to its left
        // and right.
        int xButton = (width - 200) / 2;
        this.searchBox = new EditBox(font, xButton, 20, 200, 20, Component.literal("Search"));
        this.searchBox.setResponder(this::onSearchChanged);
        this.searchBox.setTooltip(Tooltip.create(Component.literal("Use '@modid' to search by mod Id")));
        addRenderableWidget(searchBox);

        this.name = new Button.Builder(Component.literal("Id"), b -> names = !names)
                .bounds(xButton - 50, 20, 40, 20).build();
        addRenderableWidget(name);

        this.icon = new Button.Builder(Component.literal("Icon"), b -> icons = !icons)
                .bounds(xButton + 200 + 10, 20, 40, 20).build();
        addRenderableWidget(icon);

        Button closeButton = Button.builder(Component.literal("X"), b ->
                        parent.getMinecraft().setScreen(parent))
                .bounds(20, 20, 20, 20).build();
        closeButton.setTooltip(Tooltip.create(Component.literal("Close")));
        addRenderableWidget(closeButton);

        // Recomputed here, before the row buttons are built, so the list is centered for the
        // current screen width.
        this.viewX = (width - this.viewWidth) / 2;

        // The rebuilt search box starts empty, so the list is reset to show every id.
        filteredEntries.clear();
        filteredEntries.addAll(allEntries);

        for (int i = 0; i < visibleRows; i++) {
            int y = viewY + i * rowHeight;
            int rowIndex = i;

            // The click reads scrollOffset at click time, so the same button picks whatever entry
            // is currently shown in its slot; clicks on empty slots do nothing.
            Button b = Button.builder(Component.literal(""), btn -> {
                        int firstRow = scrollOffset / rowHeight;
                        int index = firstRow + rowIndex;
                        if (index >= 0 && index < filteredEntries.size()) {
                            ResourceLocation id = filteredEntries.get(index);
                            parent.getState().itemId = id;
                            parent.refreshCurrentSection();
                            Minecraft.getInstance().setScreen(parent);
                        }
                    })
                    .bounds(viewX, y, viewWidth, rowHeight)
                    .build();
            rowButtons.add(b);

            addRenderableWidget(b);
        }
        scrollOffset = 0;
    }

    private void onSearchChanged(String text) {
        filteredEntries.clear();

        // Syntax: '@mod' matches namespaces containing mod, '@mod ' or '@mod text' needs the
        // namespace to equal mod (and the path to contain text), '*id' needs the full id to match,
        // anything else is a substring match on the full id.
        String raw = text.toLowerCase();
        boolean modSearch = raw.startsWith("@");
        boolean exactSearch = raw.startsWith("*");

        String query = raw.trim();
        String exactQuery = exactSearch ? query.substring(1) : query;

        String modId = null;
        String modEntry = null;
        boolean exactModOnly = false;

        if (modSearch) {
            String afterAt = raw.substring(1);
            String[] parts = afterAt.split(" ", 2);
            modId = parts[0].trim();

            if (parts.length == 1 && raw.endsWith(" ")) {
                exactModOnly = true;
            }

            // With split limit 2 a trailing space still yields a second part: '@minecraft ' gives
            // parts ["minecraft", ""], so modEntry is empty, every path contains it, and only the
            // namespace must be equal.
            if (parts.length > 1) {
                modEntry = parts[1].trim();
                exactModOnly = true;
            }
        }

        for (ResourceLocation id : allEntries) {

            if (modSearch) {
                String namespace = id.getNamespace().toLowerCase();
                String path = id.getPath().toLowerCase();

                if (exactModOnly) {
                    if (namespace.equals(modId) && (modEntry == null || path.contains(modEntry))) {
                        filteredEntries.add(id);
                    }
                } else {
                    if (namespace.contains(modId)) {
                        filteredEntries.add(id);
                    }
                }
                continue;
            }

            if (exactSearch) {
                if (id.toString().equalsIgnoreCase(exactQuery)) {
                    filteredEntries.add(id);
                }
                continue;
            }

            // An empty query is contained in every id, so clearing the box shows the full list
            // again.
            if (id.toString().toLowerCase().contains(query)) {
                filteredEntries.add(id);
            }
        }

        // Reset so a shorter result list never starts scrolled past its end.
        scrollOffset = 0;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int contentHeight = filteredEntries.size() * rowHeight;
        int maxScroll = Math.max(0, contentHeight - viewHeight);

        // Each wheel notch moves 12 pixels; clamping keeps the offset within 0 and the last full
        // page.
        scrollOffset = (int) (scrollOffset - scrollY * 12);
        scrollOffset = Math.clamp(scrollOffset, 0, maxScroll);
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int contentHeight = filteredEntries.size() * rowHeight;
        int maxScroll = Math.max(0, contentHeight - viewHeight);

        // Without overflow no scrollbar is drawn, and returning here also keeps maxScroll above
        // zero for the division below.
        if (contentHeight <= viewHeight) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        int trackX = viewX + viewWidth + 4;
        int trackY = viewY;
        int trackW = 6;
        int trackH = viewHeight;

        if (mouseX >= trackX && mouseX <= trackX + trackW &&
                mouseY >= trackY && mouseY <= trackY + trackH) {

            // Thumb length is the visible fraction of the track, at least 20: 50 entries give 1000
            // pixels of content, maxScroll 800 and a thumb of 200 / 1000 * 200 = 40.
            int thumbH = Math.max(20, (int) ((float) viewHeight / contentHeight * trackH));
            float scrollRatio = (float) scrollOffset / maxScroll;
            int thumbY = trackY + (int) (scrollRatio * (trackH - thumbH));

            if (mouseY >= thumbY && mouseY <= thumbY + thumbH) {
                draggingScrollbar = true;
                dragStartY = (int) mouseY;
                dragStartScroll = scrollOffset;
            } else {
                // A track click jumps proportionally: clicking 100 pixels into the 200-pixel track
                // sets scrollOffset to 0.5 * 800 = 400, showing entry 20 first.
                float clickRatio = (float) (mouseY - trackY) / trackH;
                scrollOffset = (int) (clickRatio * maxScroll);
            }
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        if (!draggingScrollbar) return super.mouseDragged(mouseX, mouseY, button, dx, dy);

        int contentHeight = filteredEntries.size() * rowHeight;
        int trackH = viewHeight;
        int thumbH = Math.max(20, (int) ((float) viewHeight / contentHeight * trackH));
        int maxThumbMove = trackH - thumbH;
        int maxScroll = Math.max(0, contentHeight - viewHeight);

        // Movement is measured from the press point, not per event, so rounding does not
        // accumulate: with a 40-pixel thumb the thumb can travel 160, and dragging 80 adds 0.5 *
        // 800 = 400.
        int deltaY = (int) mouseY - dragStartY;
        float scrollRatio = (float) deltaY / maxThumbMove;
        this.scrollOffset = dragStartScroll + (int) (scrollRatio * maxScroll);

        this.scrollOffset = Math.clamp(scrollOffset, 0, maxScroll);

        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Ends any thumb drag on any button release, so later drags fall through to the widgets.
        draggingScrollbar = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void render(@NotNull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.render(gfx, mouseX, mouseY, partialTick);

        int firstRow = scrollOffset / rowHeight;

        for (int i = 0; i < visibleRows; i++) {
            int index = firstRow + i;
            Button b = rowButtons.get(i);

            // Grey text marks the Icon toggle as on.
            this.icon.setFGColor(icons ? 0x555555 : 0xFFFFFF);

            this.name.setTooltip(Tooltip.create(Component.literal(names ? "Show Ids" : "Show Names")));
            this.name.setMessage(Component.literal(names ? "Id" : "Name"));

            if (index >= 0 && index < filteredEntries.size()) {
                b.visible = true;

                // A fresh stack per row is built just to read the display name and draw the icon.
                Item item = BuiltInRegistries.ITEM.get(filteredEntries.get(index));
                ItemStack stack = new ItemStack(item);

                String displayName = stack.getHoverName().getString();

                String bareName = displayName.replace("[", "").replace("]", "");

                // Names mode shows the item's name with its tooltip giving the id; id mode shows
                // the id and clears the tooltip.
                b.setMessage(names ? Component.literal(bareName) : Component.literal(filteredEntries.get(index).toString()));

                if (names) b.setTooltip(Tooltip.create(Component.literal(filteredEntries.get(index).toString())));
                else b.setTooltip(null);


                if (icons) {
                    // Icon sits 280 pixels into the 300-wide row, at its right end.
                    gfx.renderItem(stack, b.getX() + 280, b.getY() + 2);
                }

            } else {
                b.visible = false;
            }
        }


        int contentHeight = filteredEntries.size() * rowHeight;
        if (contentHeight > viewHeight) {
            int trackX = viewX + viewWidth + 4;
            int trackY = viewY;
            int trackW = 6;
            int trackH = viewHeight;

            gfx.fill(trackX, trackY, trackX + trackW, trackY + trackH, 0xFF000000);

            int thumbH = Math.max(20, (int) ((float) viewHeight / contentHeight * trackH));
            // Safe to divide here because this branch only runs when content exceeds the view.
            float scrollRatio = (float) scrollOffset / (contentHeight - viewHeight);
            int thumbY = trackY + (int) (scrollRatio * (trackH - thumbH));

            gfx.fill(trackX, thumbY, trackX + trackW, thumbY + thumbH, 0xFFAAAAAA);
        }


        int x = this.width / 2;
        gfx.drawCenteredString(this.font, "Select Item", x, 8, 0xFFFFFF);
    }
}
