/*
 * Opens ItemEditorScreen on items given as SNBT and checks which components its state turns into.
 * It reads them either by asking the screen to rebuild its raw components or by clicking Apply and
 * reading what the server player then holds. Tests change the returned ItemState directly or drive
 * the screen with clicks and key presses, then assert on the resulting CompoundTag. Cases cover
 * styled JSON names, dropping empty or default values, enchantment levels of zero, rarity, damage,
 * fire resistance, attribute modifiers, glint, quotes in lore, and the Lore screen's Apply and
 * Cancel.
 */
package com.galrifen.qce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrifen.qce.client.screen.ItemEditorScreen;
import com.galrifen.qce.util.ItemState;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** The components ItemEditorScreen builds from its state, and what its Apply and Lore screen do with them. */
class ItemComponentRulesTest extends WorldTest {
    /**
     * The screen opened by the latest open call; built and applied both act on it, so open must
     * run first in each test.
     */
    private ItemEditorScreen editor;

    /** Puts an item given as SNBT in the hand and opens the editor on it. */
    private ItemState open(String snbt) throws Exception {
        // Parsing against the overworld's registry access resolves the ids, and orElseThrow fails
        // the test at once on SNBT the codec rejects.
        ItemStack stack = ItemStack.parse(host.server.overworld().registryAccess(), TagParser.parseTag(snbt)).orElseThrow();
        // Puts the stack in the selected hotbar slot and broadcasts the menu change before the
        // editor key is pressed.
        host.serverPlayer.getInventory().setItem(host.serverPlayer.getInventory().selected, stack);
        host.serverPlayer.containerMenu.broadcastChanges();
        pressEditorKey();
        // The cast fails the test if the key opened anything other than the item editor.
        editor = (ItemEditorScreen) host.minecraft.screen;
        return editor.getState();
    }

    private CompoundTag built() {
        // Has the screen refresh rawComponents from the edited state before it is read, so this
        // check needs no trip to the server.
        editor.updateRawComponents();
        return editor.getState().rawComponents;
    }

    /** Clicks Apply and returns the components of the item the server then has in the hand. */
    private CompoundTag applied() throws InterruptedException {
        click(widget("Apply"));
        // Waits two ticks before reading the server player's main-hand item, which Apply is
        // expected to have replaced.
        host.tick(2);
        // An item with no components is saved without a components key, and getCompound then
        // returns an empty compound, so contains checks on it read false.
        CompoundTag held = (CompoundTag) host.serverPlayer.getMainHandItem().saveOptional(host.server.overworld().registryAccess());
        return held.getCompound("components");
    }

    /**
     * Components such as custom_name are string tags holding JSON; parsing into a Gson object
     * makes comparisons ignore key order.
     */
    private static JsonObject json(CompoundTag components, String key) {
        return JsonParser.parseString(components.getString(key)).getAsJsonObject();
    }

    @Test
    void aLoadedJsonNameKeepsItsStyles() throws Exception {
        ItemState state = open("{id:\"minecraft:diamond_sword\",count:1,components:{"
                + "\"minecraft:custom_name\":'{\"text\":\"Old\",\"italic\":true,\"underlined\":true,\"obfuscated\":true,\"color\":\"gold\"}'}}");
        assertEquals("Old", state.name);
        JsonObject name = json(built(), "minecraft:custom_name");
        assertEquals(JsonParser.parseString("{\"text\":\"Old\",\"italic\":true,\"underlined\":true,\"obfuscated\":true,\"color\":\"gold\"}"), name);
    }

    @Test
    void anEmptyNameRemovesTheCustomName() throws Exception {
        ItemState state = open("{id:\"minecraft:diamond_sword\",count:1,components:{\"minecraft:custom_name\":'\"Old\"'}}");
        assertEquals("Old", state.name);
        // An empty name is expected to drop custom_name entirely rather than write an empty text
        // component.
        state.name = "";
        assertFalse(built().contains("minecraft:custom_name"));
    }

    @Test
    void enchantmentLevelsOfZeroAreDropped() throws Exception {
        ItemState state = open("{id:\"minecraft:diamond_sword\",count:1}");
        // Sharpness at level 0 should vanish from the written levels map while unbreaking at 3
        // stays.
        state.enchantments.put(ResourceLocation.parse("minecraft:sharpness"), 0);
        state.enchantments.put(ResourceLocation.parse("minecraft:unbreaking"), 3);
        assertEquals(TagParser.parseTag("{levels:{\"minecraft:unbreaking\":3}}"), applied().get("minecraft:enchantments"));
    }

    @Test
    void noEnchantmentsRemovesTheComponent() throws Exception {
        ItemState state = open("{id:\"minecraft:diamond_sword\",count:1,components:{\"minecraft:enchantments\":{levels:{\"minecraft:sharpness\":2}}}}");
        assertEquals(2, state.enchantments.get(ResourceLocation.parse("minecraft:sharpness")));
        state.enchantments.clear();
        assertFalse(built().contains("minecraft:enchantments"));
    }

    @Test
    void aRarityOtherThanTheDefaultIsWritten() throws Exception {
        open("{id:\"minecraft:diamond_sword\",count:1}");
        host.click(30, 190);
        // After clicking C, Apply writes uncommon, a rarity that differs from the sword's own
        // default and so is kept.
        click(widget("C"));
        assertEquals("uncommon", applied().getString("minecraft:rarity"));
    }

    @Test
    void theDefaultRarityIsNotPinned() throws Exception {
        // A beacon's default rarity is rare, so the loaded value matches the default and Apply is
        // expected to leave the component out.
        ItemState state = open("{id:\"minecraft:beacon\",count:1,components:{\"minecraft:rarity\":\"rare\"}}");
        assertEquals("rare", state.rarity);
        assertFalse(applied().contains("minecraft:rarity"));
    }

    @Test
    void damageZeroRemovesTheComponentAndOtherDamageIsWritten() throws Exception {
        ItemState state = open("{id:\"minecraft:diamond_sword\",count:1,components:{\"minecraft:damage\":100}}");
        assertEquals(100, state.damage);
        host.click(200, 165);
        for (int i = 0; i < 3; i++) host.key(259, false);
        host.type("7");
        // Damage 7 is written, while typing 0 in its place then drops the component on Apply.
        assertEquals(7, built().getInt("minecraft:damage"));
        host.key(259, false);
        host.type("0");
        assertFalse(applied().contains("minecraft:damage"));
    }

    @Test
    void netheriteIsFireResistantUnlessSwitchedOff() throws Exception {
        // A diamond sword gets no fire_resistant, a netherite sword gets it by default, and
        // clicking F switches it off so Apply writes none.
        open("{id:\"minecraft:diamond_sword\",count:1}");
        assertFalse(built().contains("minecraft:fire_resistant"));
        // Closes the diamond sword's editor before the netherite sword is opened in its place.
        host.close();
        open("{id:\"minecraft:netherite_sword\",count:1}");
        assertTrue(built().contains("minecraft:fire_resistant"));
        host.click(30, 190);
        click(widget("F"));
        assertFalse(applied().contains("minecraft:fire_resistant"));
    }

    @Test
    void attributeModifiersAreReadByTheirType() throws Exception {
        // The modifier is given by its type id; state.attributes reads that id, and Apply writes
        // type, id and slot back unchanged.
        ItemState state = open("{id:\"minecraft:iron_chestplate\",count:1,components:{\"minecraft:attribute_modifiers\":{modifiers:["
                + "{type:\"minecraft:generic.armor\",id:\"minecraft:armor.chestplate\",amount:6.0d,operation:\"add_value\",slot:\"chest\"}]}}}");
        assertEquals("minecraft:generic.armor", state.attributes.getFirst().attributeId.toString());
        // Type 10 is the NBT compound tag, so the modifiers list is read as compounds.
        CompoundTag modifier = applied().getCompound("minecraft:attribute_modifiers").getList("modifiers", 10).getCompound(0);
        assertEquals("minecraft:generic.armor", modifier.getString("type"));
        assertEquals("minecraft:armor.chestplate", modifier.getString("id"));
        assertEquals("chest", modifier.getString("slot"));
    }

    @Test
    void glintOnIsWrittenAsTrue() throws Exception {
        ItemState state = open("{id:\"minecraft:diamond_sword\",count:1}");
        state.glint = true;
        // A true boolean component reads back as byte 1.
        assertEquals(1, built().getByte("minecraft:enchantment_glint_override"));
    }

    @Test
    void loreLinesAreJsonStrings() throws Exception {
        // The stored lore line is a JSON string with escaped quotes; state.lore is expected to
        // hold the decoded text.
        ItemState state = open("{id:\"minecraft:diamond_sword\",count:1,components:{\"minecraft:lore\":['\"Say \\\\\"hi\\\\\"\"']}}");
        assertEquals("Say \"hi\"", state.lore.getFirst());
        state.lore.add("a\"b");
        // Type 8 is the NBT string tag; the added line, holding a raw quote, must parse back as a
        // JSON string equal to a"b, so the quote is escaped when written.
        assertEquals("a\"b", JsonParser.parseString(built().getList("minecraft:lore", 8).getString(1)).getAsString());
    }

    @Test
    void loreLinesPastTheEighthSurviveTheLoreScreen() throws Exception {
        // Nine lore lines; opening the Lore screen and clicking its Apply without edits is
        // expected to keep all nine, the ninth included.
        open("{id:\"minecraft:diamond_sword\",count:1,components:{\"minecraft:lore\":['\"1\"','\"2\"','\"3\"','\"4\"','\"5\"','\"6\"','\"7\"','\"8\"','\"9\"']}}");
        host.click(30, 190);
        click(widget("Lore"));
        click(widget("Apply"));
        assertEquals(9, applied().getList("minecraft:lore", 8).size());
    }

    @Test
    void applyWithAnEmptyHandReportsTheFailure() throws Exception {
        // Air in the hand gives no valid item id, so Apply is expected to report the failure in
        // the overlay message.
        host.give("minecraft:air", 1);
        pressEditorKey();
        click(widget("Apply"));
        assertEquals("Failed Due to Invalid ItemId", host.minecraft.gui.getOverlayMessage().getString());
    }

    @Test
    void cancelOnTheLoreScreenKeepsTheLore() throws Exception {
        open("{id:\"minecraft:diamond_sword\",count:1,components:{\"minecraft:lore\":['\"Tale\"']}}");
        host.click(30, 190);
        click(widget("Lore"));
        // Edits the first line and adds another; Cancel must discard both, leaving the single Tale
        // line for Apply.
        retype(widget("Lore 1"), "Oops");
        click(widget("Add Lore"));
        click(widget("Cancel"));
        assertEquals("['\"Tale\"']", applied().get("minecraft:lore").toString());
    }
}
