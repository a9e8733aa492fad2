/*
 * Walks the item editor through whole jobs on a running world: opening it on the held item,
 * applying edits the server puts in the hand, keeping the backup folder at six files, browsing and
 * loading vault and backup entries, building an item through the item, colour, enchantment,
 * attribute, lore and trim screens, and replacing the item through the Components tab's SNBT text.
 * Tabs are reached by clicking x 30 at the y values held in the constants, and widgets are found
 * by their labels. Several steps change config values or operator levels mid-test to check that
 * both the screen and the server follow them.
 */
package com.galrifen.qce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonParser;
import com.galrifen.qce.client.screen.ItemEditorScreen;
import com.galrifen.qce.client.screen.other.item.Vault;
import com.galrifen.qce.client.screen.selection.item.CustomColourSelectorScreen;
import com.galrifen.qce.client.screen.selection.item.ItemSelectionScreen;
import com.galrifen.qce.client.screen.selection.item.TrimSelectorScreen;
import com.galrifen.qce.config.ClientConfig;
import com.galrifen.qce.config.ServerConfig;
import com.galrifen.qce.network.ApplyItemPacket;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Jobs 5 to 9: the item editor, apply, vault and backups, the selection screens, the Components tab. */
class ItemEditorJobsTest extends WorldTest {
    /**
     * Y positions of the Enchantments, Attributes, Components and Extra tabs, each clicked at x
     * 30.
     */
    private static final int ENCHANTMENTS = 110, ATTRIBUTES = 140, COMPONENTS = 170, EXTRA = 200;
    /**
     * One stored entry in the vault and backup file format: components, item id and count as JSON.
     */
    private static final String STONE = "{\"components\":{},\"item\":\"minecraft:stone\",\"count\":1}";

    @Test // job 5
    void editorShowsTheHeldItemInFiveTabsWithNameOnlyLimits() throws Exception {
        host.give("minecraft:iron_pickaxe", 1);
        pressEditorKey();
        assertInstanceOf(ItemEditorScreen.class, host.minecraft.screen);
        // The text drawn at (120, 45) is the access level; Full means every tab can be edited.
        assertEquals("Full", textAt(120, 45));
        // An iron pickaxe's maximum damage of 250 is expected in the Damage box's tooltip.
        assertEquals("Max Damage: 250", widget("Damage").getTooltip().getMessage().getString());
        host.click(30, ENCHANTMENTS);
        assertTrue(widget("Add Enchant").active);
        host.click(30, ATTRIBUTES);
        assertTrue(widget("Add Attribute").active);
        host.click(30, COMPONENTS);
        // The Components tab shows the held item as SNBT, so the pickaxe's id appears in its text.
        assertTrue(compBox().getValue().contains("id: \"minecraft:iron_pickaxe\""), compBox().getValue());
        host.click(30, EXTRA);
        assertTrue(widget("Lore").active);
        assertFalse(widget("Trims").active); // a pickaxe takes no trim
        host.close();

        // With WhiteList on and the player absent from the Full allow list, the editor grants
        // name-only access, leaving only Name and Apply active.
        setConfig("WhiteList = false", "WhiteList = true");
        pressEditorKey();
        assertEquals("Name", textAt(120, 45));
        assertTrue(widget("Name").active);
        assertFalse(widget("minecraft:iron_pickaxe").active);
        assertFalse(widget("Count").active);
        assertFalse(widget("Vault").active);
        assertTrue(widget("Apply").active);
        host.click(30, ENCHANTMENTS);
        // Under name-only access Apply itself goes inactive on the Enchantments tab.
        assertFalse(widget("Apply").active);
        host.minecraft.screen.init(host.minecraft, 480, 270); // a resize keeps the tab
        assertFalse(widget("Apply").active);
        assertFalse(widget("Add Enchant").active);
        host.click(30, COMPONENTS);
        assertTrue(drawn().contains("You Do Not Have Access To This"));
        host.close();
    }

    @Test // job 6
    void applyReplacesTheHeldItemOnTheServerAndKeepsSixBackups() throws Exception {
        // Six existing backups named 1 to 6; the apply adds one more, and 1.json, the smallest
        // time, is expected to be removed so six remain.
        for (int i = 1; i <= 6; i++) Files.writeString(ClientConfig.BACKUP_ITEM_DIR.resolve(i + ".json"), STONE);
        pressEditorKey();
        retype(widget("Name"), "Blade");
        click(widget("Apply"));
        host.tick(1);
        // A successful Apply closes the editor and reports Item Edited.
        assertNull(host.minecraft.screen);
        assertEquals("Item Edited", host.minecraft.gui.getOverlayMessage().getString());
        assertEquals("minecraft:diamond_sword", held().getString("id"));
        assertEquals("\"Blade\"", held().getCompound("components").getString("minecraft:custom_name"));
        // The client's copy of the held item must match the server's once the tick has passed.
        assertEquals(held(), host.player.getMainHandItem().saveOptional(host.minecraft.level.registryAccess()));
        List<Path> backups = files(ClientConfig.BACKUP_ITEM_DIR);
        assertEquals(6, backups.size());
        assertFalse(backups.contains(ClientConfig.BACKUP_ITEM_DIR.resolve("1.json")));
        // The last path from files holds a diamond sword entry in the indented JSON form.
        assertTrue(Files.readString(backups.getLast()).contains("\"item\": \"minecraft:diamond_sword\""));

        pressEditorKey();
        host.op(0); // the server checks the Name-edit permission again on apply
        retype(widget("Name"), "Other");
        click(widget("Apply"));
        host.tick(1);
        // At operator level 0 the server refuses the apply, so the name stays Blade and a system
        // message gives the reason.
        assertEquals("\"Blade\"", held().getCompound("components").getString("minecraft:custom_name"));
        assertEquals("You Do Not Have The Permissions Required", host.serverPlayer.systemMessages.getLast().getString());

        host.op(4);
        setConfig("WhiteList = false", "WhiteList = true"); // name-only: the server takes the name alone
        // Sends the packet without the screen, with another item id and a damage value; in
        // name-only mode the server is expected to copy only the custom name onto the held diamond
        // sword.
        PacketDistributor.sendToServer(new ApplyItemPacket(ItemStack.parse(host.server.overworld().registryAccess(),
                TagParser.parseTag("{id:\"minecraft:netherite_sword\",count:1,components:{\"minecraft:custom_name\":'\"X\"',\"minecraft:damage\":9}}")).orElseThrow()));
        host.tick(1);
        assertEquals(TagParser.parseTag("{id:\"minecraft:diamond_sword\",count:1,components:{\"minecraft:custom_name\":'\"X\"'}}"), held());
    }

    @Test // job 7
    void vaultAndBackupsListLoadAndRemoveItems() throws Exception {
        // Five stone entries fill the first vault page, so the sword added below lands alone on
        // page 2.
        for (int i = 1; i <= 5; i++) Files.writeString(ClientConfig.VAULT_ITEM_DIR.resolve(i + ".json"), STONE);
        // A backup of two apples with a JSON custom name, loaded below to check that name and
        // count reach the editor.
        Files.writeString(ClientConfig.BACKUP_ITEM_DIR.resolve("7.json"),
                "{\"components\":{\"minecraft:custom_name\":\"{\\\"text\\\":\\\"Old\\\"}\"},\"item\":\"minecraft:apple\",\"count\":2}");
        pressEditorKey();
        click(widget("Vault"));
        assertInstanceOf(Vault.class, host.minecraft.screen);
        assertEquals(5, widgets("minecraft:stone").size());
        // Add stores the editor's current item, the diamond sword in hand, as a sixth vault file.
        click(widget("Add"));
        assertEquals(6, files(ClientConfig.VAULT_ITEM_DIR).size());
        // Bare widget calls here serve as checks that a widget with that label is present.
        widget("2 / 2");
        widget("minecraft:diamond_sword");
        click(widget("<"));
        widget("1 / 2");
        click(widget(">"));
        click(widget("X")); // the sword, alone on page 2
        assertEquals(5, files(ClientConfig.VAULT_ITEM_DIR).size());
        widget("1 / 1");
        // Clicking a vault entry loads it into the editor, which then shows stone.
        click(widget("minecraft:stone"));
        assertInstanceOf(ItemEditorScreen.class, host.minecraft.screen);
        widget("minecraft:stone");

        click(widget("Backups"));
        click(widget("Old"));
        widget("minecraft:apple");
        assertEquals("Old", ((EditBox) widget("Name")).getValue());
        assertEquals("2", ((EditBox) widget("Count")).getValue());
        click(widget("Backups"));
        // X on the only backup deletes its file, leaving the folder empty and the No backups found
        // text drawn.
        click(widget("X"));
        assertTrue(files(ClientConfig.BACKUP_ITEM_DIR).isEmpty());
        assertTrue(drawn().contains("No backups found"));
    }

    @Test // job 8
    void selectionScreensBuildTheItemTheServerGets() throws Exception {
        pressEditorKey();
        // The item button, labelled with the current id, opens the item selection.
        click(widget("minecraft:diamond_sword"));
        assertInstanceOf(ItemSelectionScreen.class, host.minecraft.screen);
        click(widget("Search"));
        // A leading star matches the whole id only, so the iron chestplate is the single row.
        host.type("*minecraft:iron_chestplate");
        drawn(); // the rows are labelled while drawing
        click(widget("Iron Chestplate"));
        widget("minecraft:iron_chestplate");

        retype(widget("Name"), "Shiny");
        // Format opens the name styling: B sets bold, Red fills the hex box, and the button after
        // Custom opens the custom colour screen.
        click(widget("Format"));
        click(widget("B"));
        click(widget("Red"));
        assertEquals("#FF0000", ((EditBox) widget("Hex")).getValue());
        click(widget("Custom"));
        click(widget("\u2699"));
        assertInstanceOf(CustomColourSelectorScreen.class, host.minecraft.screen);
        // Saves a colour named Moss from hex 4a5d23, which client.json is expected to hold
        // upper-cased.
        retype(widget("Name"), "Moss");
        click(widget("Hex"));
        host.type("4a5d23");
        click(widget("Add"));
        // The finally removes Moss even when an assertion fails, so client.json does not keep it
        // for later tests.
        try {
            assertTrue(Files.readString(ServerConfig.CONFIG_DIR.resolve("client.json")).contains("\"Moss\": \"#4A5D23\""));
            click(widget("Moss"));
            assertEquals("#4A5D23", ((EditBox) widget("Hex")).getValue());
            click(widget("Apply"));
        } finally {
            ClientConfig.removeColour("Moss");
        }
        // Back in the editor, the widget labelled Shiny is drawn in bold after the format screen's
        // Apply.
        assertTrue(widget("Shiny").getMessage().getStyle().isBold());

        host.click(30, ENCHANTMENTS);
        click(widget("Add Enchant"));
        click(widget("Search"));
        // Typing sharp filters the enchantments, and the click at (240, 60) picks the first row,
        // sharpness, which starts at level 1.
        host.type("sharp");
        host.click(240, 60);
        assertEquals("1", ((EditBox) widget("Lvl")).getValue());
        host.click(30, ATTRIBUTES);
        click(widget("Add Attribute"));
        host.click(240, 60); // the first attribute
        widget("minecraft:generic.armor");

        host.click(30, EXTRA);
        click(widget("Lore"));
        click(widget("Add Lore"));
        click(widget("Lore 1"));
        host.type("Old tale");
        click(widget("Apply"));
        click(widget("Trims"));
        assertInstanceOf(TrimSelectorScreen.class, host.minecraft.screen);
        drawn(); // the rows are labelled while drawing
        click(widget("minecraft:coast"));
        click(widget("minecraft:amethyst"));
        // The first drawn entity op's text carries the trim component built from the chosen
        // pattern and material.
        assertTrue(drawnOps("entity").getFirst().contains("\"minecraft:trim\":{material:\"minecraft:amethyst\",pattern:\"minecraft:coast\"}}"));
        click(widget("Apply"));

        // This Apply is the editor's own and sends the chestplate with every edit made above.
        click(widget("Apply"));
        host.tick(1);
        assertEquals("minecraft:iron_chestplate", held().getString("id"));
        CompoundTag components = held().getCompound("components");
        // The name keeps bold and the custom Moss colour, compared as JSON so key order does not
        // matter.
        assertEquals(JsonParser.parseString("{\"text\":\"Shiny\",\"bold\":true,\"color\":\"#4A5D23\"}"),
                JsonParser.parseString(components.getString("minecraft:custom_name")));
        assertEquals("{levels:{\"minecraft:sharpness\":1}}", components.get("minecraft:enchantments").toString());
        assertTrue(components.get("minecraft:attribute_modifiers").toString().contains("type:\"minecraft:generic.armor\""));
        assertEquals("\"Old tale\"", components.getList("minecraft:lore", 8).getString(0));
        assertEquals("{material:\"minecraft:amethyst\",pattern:\"minecraft:coast\"}", components.get("minecraft:trim").toString());
    }

    @Test // job 9
    void componentsTabTextIsEditedAndApplied() throws Exception {
        pressEditorKey();
        host.click(30, COMPONENTS);
        // The tab's text is the held item as SNBT, indented two spaces, with keys in the order
        // components, count, id.
        assertEquals("{\n  components: {},\n  count: 1,\n  id: \"minecraft:diamond_sword\"\n}", compBox().getValue());
        click(compBox());
        host.key(65, true); // Ctrl+A: the typing replaces the text
        // The new text sets damage and custom data; after Apply the held item must carry exactly
        // these two components.
        host.type("{id:\"minecraft:diamond_sword\",count:1,components:{\"minecraft:damage\":7,\"minecraft:custom_data\":{tag:1b}}}");
        click(widget("Apply"));
        host.tick(1);
        CompoundTag components = held().getCompound("components");
        assertEquals(7, components.getInt("minecraft:damage"));
        assertEquals("{tag:1b}", components.get("minecraft:custom_data").toString());
        assertEquals(2, components.getAllKeys().size());
    }
}
