/*
 * Checks screen details: a selection screen draws its dark background fill once per frame; vault
 * and backup lists cope with item entries that lack components or carry unreadable ones; clicking
 * each radial label sets its mode while a right click does nothing; the item search handles its @,
 * @ with entry, star and plain forms; and the trim preview prunes level-zero enchantments from the
 * editor's state. frame renders the current screen into a fresh GuiGraphics so tests can read its
 * draw ops, and listed scrolls until a page repeats.
 */
package com.galrifen.qce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import com.galrifen.qce.client.ClientKeybind;
import com.galrifen.qce.client.screen.ItemEditorScreen;
import com.galrifen.qce.client.screen.RadialMenu;
import com.galrifen.qce.client.screen.other.item.Backups;
import com.galrifen.qce.client.screen.selection.item.EnchantmentSelectionScreen;
import com.galrifen.qce.client.screen.selection.item.ItemSelectionScreen;
import com.galrifen.qce.config.ClientConfig;
import com.galrifen.qce.util.ItemState;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.resources.ResourceLocation;

/** The background, faulty vault and backup entries, the radial menu's wedges, the item selection's search modes and the trim preview. */
class ScreenRulesTest extends WorldTest {
    private GuiGraphics frame() {
        // A new GuiGraphics per call keeps only this render's ops; the mouse is at (0, 0) with no
        // partial tick.
        GuiGraphics graphics = new GuiGraphics();
        host.minecraft.screen.render(graphics, 0, 0, 0);
        return graphics;
    }

    @Test
    void aFrameDrawsTheBackgroundOnce() throws Exception {
        pressEditorKey();
        host.click(30, 110); // Enchantments tab
        click(widget("Add Enchant"));
        assertInstanceOf(EnchantmentSelectionScreen.class, host.minecraft.screen);
        // Counts fill ops in colour 0xC0101010; more than one would mean the background was drawn
        // twice in the frame.
        assertEquals(1, frame().getOps().stream().filter(op -> op.kind().equals("fill") && op.color() == 0xC0101010).count());
    }

    @Test
    void itemEntriesWithoutReadableComponentsBreakNeitherTheVaultNorTheBackups() throws Exception {
        // Entries 1 and 2 have no components key and entry 3 has a component the editor cannot
        // read; each must still list and, when clicked, leave the screen open.
        String apple = "\"item\":\"minecraft:apple\",\"count\":1}";
        Files.writeString(ClientConfig.VAULT_ITEM_DIR.resolve("1.json"), "{" + apple);
        Files.writeString(ClientConfig.BACKUP_ITEM_DIR.resolve("2.json"), "{" + apple);
        Files.writeString(ClientConfig.BACKUP_ITEM_DIR.resolve("3.json"), "{\"components\":{\"x\":[1,\"a\"]}," + apple);
        pressEditorKey();
        click(widget("Vault"));
        widget("minecraft:apple");
        click(widget("Close"));
        click(widget("Backups"));
        // Rendering first labels the rows so the apple rows can be found; clicking each must keep
        // the Backups screen open.
        frame();
        for (AbstractWidget row : widgets("minecraft:apple")) click(row);
        assertInstanceOf(Backups.class, host.minecraft.screen);
    }

    private void openRadial() throws InterruptedException {
        host.key(324, true);
        host.tick(1);
        assertInstanceOf(RadialMenu.class, host.minecraft.screen);
    }

    @Test
    void aClickOnAWedgeLabelSetsThatMode() throws Exception {
        for (String label : new String[]{"Block", "Entity", "Item"}) {
            openRadial();
            GuiGraphics.Op op = frame().getOps().stream().filter(o -> o.text().equals(label)).findFirst().orElseThrow();
            // Clicks three pixels per character in from where the label was drawn, half its text
            // width, and four pixels down, so the click lands inside the label.
            host.click(op.x() + label.length() * 3, op.y() + 4);
            assertEquals(label, ClientKeybind.Mode.get().name());
            assertEquals("Editor Mode Set To: " + label, host.minecraft.gui.getOverlayMessage().getString());
            assertNull(host.minecraft.screen);
        }
    }

    @Test
    void aRightClickChangesNothing() throws Exception {
        openRadial();
        // Button 1 is a right click; the menu must stay open and the mode stay Item.
        host.minecraft.screen.mouseClicked(200, 135, 1);
        assertInstanceOf(RadialMenu.class, host.minecraft.screen);
        assertEquals(ClientKeybind.Mode.Item, ClientKeybind.Mode.get());
    }

    /** Opens the item selection from the editor, shows ids, and types the search. */
    private void search(String text) throws InterruptedException {
        // Reuses an open item selection so later searches in the same test skip reopening;
        // otherwise opens it from the editor and turns on id display.
        if (!(host.minecraft.screen instanceof ItemSelectionScreen)) {
            pressEditorKey();
            click(widget("minecraft:diamond_sword"));
            click(widget("Id"));
        }
        host.click(240, 30);
        for (int i = 0; i < 40; i++) host.key(259, false);
        host.type(text);
    }

    /** Every id the rows show, scrolling through the whole list. */
    private List<String> listed() {
        // A LinkedHashSet keeps rows in first-seen order and drops rows repeated on overlapping
        // pages.
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        List<String> last = null;
        while (true) {
            frame();
            List<String> page = new ArrayList<>();
            for (GuiEventListener child : host.minecraft.screen.children()) {
                // Rows are the visible buttons 300 wide; other buttons are left out.
                if (child instanceof Button row && row.getWidth() == 300 && row.visible) page.add(row.getMessage().getString());
            }
            // Stops when a scroll shows the same rows as the last pass, the end of the list; an
            // empty list stops on the second pass, since the first compares against null.
            if (page.equals(last)) return new ArrayList<>(ids);
            ids.addAll(page);
            last = page;
            // Scrolls by -5 over (240, 150) to bring the next rows in.
            host.scroll(240, 150, -5);
        }
    }

    @Test
    void atModIdMatchesNamespacesContainingIt() throws Exception {
        search("");
        List<String> all = listed();
        // With an empty search every row is a minecraft id, and more than 20 are listed.
        assertTrue(all.size() > 20 && all.stream().allMatch(id -> id.startsWith("minecraft:")), all.toString());
        // @craft matches any namespace containing craft, so it lists the same rows as no search.
        search("@craft");
        assertEquals(all, listed());
    }

    @Test
    void atModIdAndEntryMatchesThatNamespaceAndPartOfThePath() throws Exception {
        search("@minecraft sword");
        assertEquals(List.of("minecraft:diamond_sword", "minecraft:netherite_sword"), listed());
        // With an entry after the @ term the namespace must match whole, so mine lists nothing.
        search("@mine sword");
        assertEquals(List.of(), listed());
    }

    @Test
    void starMatchesTheWholeIdOnly() throws Exception {
        // Star matching ignores case but needs the whole id, so diamond alone matches nothing.
        search("*Minecraft:Diamond");
        assertEquals(List.of("minecraft:diamond"), listed());
        search("*diamond");
        assertEquals(List.of(), listed());
    }

    @Test
    void plainTextMatchesAnyPartOfTheId() throws Exception {
        search("Craft:Diamond");
        // Plain text matches anywhere in the id regardless of case.
        assertEquals(List.of("minecraft:diamond", "minecraft:diamond_sword"), listed());
    }

    @Test
    void theTrimPreviewDropsEnchantmentsOfLevelZero() throws Exception {
        host.give("minecraft:iron_chestplate", 1);
        pressEditorKey();
        ItemState state = ((ItemEditorScreen) host.minecraft.screen).getState();
        // Drawing the trim preview is expected to remove the level-0 sharpness from
        // state.enchantments itself, not only from the preview.
        state.enchantments.put(ResourceLocation.parse("minecraft:sharpness"), 0);
        state.enchantments.put(ResourceLocation.parse("minecraft:unbreaking"), 2);
        host.click(30, 200); // Extra tab
        click(widget("Trims"));
        drawn();
        assertEquals(Map.of(ResourceLocation.parse("minecraft:unbreaking"), 2), state.enchantments);
    }
}
