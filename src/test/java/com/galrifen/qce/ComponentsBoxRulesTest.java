/*
 * Tests the Components tab of the item and entity editors through the shared WorldTest host. It
 * covers sessions opened after Escape, vault entries loaded from that tab, what the backup
 * records, and tab clicks on text that lacks components or does not parse. Tabs are switched by
 * clicking at x 30 and the y values in the constants.
 */
package com.galrifen.qce;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.galrifen.qce.client.screen.EntityEditorScreen;
import com.galrifen.qce.config.ClientConfig;

import org.junit.jupiter.api.Test;

/**
 * The Components tab's box in both editors is reread only in its own session, never over an entry
 * just loaded, and never over the item or entity recorded for the backup.
 */
class ComponentsBoxRulesTest extends WorldTest {
    /**
     * Y coordinates of the tab buttons, clicked at x 30.
     */
    private static final int GENERAL = 80, COMPONENTS = 170;

    @Test
    void aNewItemSessionReadsTheHandAfterEscFromTheVault() throws Exception {
        // The first session is left on the Vault list with Escape; the second must show the apple
        // given in between, not the first session's sword.
        pressEditorKey();
        host.click(30, COMPONENTS);
        click(widget("Vault"));
        host.close();
        host.give("minecraft:apple", 5);
        pressEditorKey();
        widget("minecraft:apple");
    }

    @Test
    void aNewEntitySessionReadsItsEntityAfterEscFromTheBackups() throws Exception {
        openEntityEditorOn(host.zombie);
        host.click(30, COMPONENTS);
        click(widget("Backups"));
        host.close();
        openEntityEditorOn(host.villager);
        widget("minecraft:villager");
    }

    @Test
    void aVaultItemLoadedFromTheComponentsTabIsApplied() throws Exception {
        // The entry holds a diamond sword while the hand holds apples, so the held id after Apply
        // shows which one was applied; its custom name is JSON text, listed as Gem.
        Files.writeString(ClientConfig.VAULT_ITEM_DIR.resolve("1.json"),
                "{\"components\":{\"minecraft:custom_name\":\"\\\"Gem\\\"\"},\"item\":\"minecraft:diamond_sword\",\"count\":1}");
        host.give("minecraft:apple", 5);
        pressEditorKey();
        host.click(30, COMPONENTS);
        click(widget("Vault"));
        click(widget("Gem"));
        click(widget("Apply"));
        // One tick lets the apply run before the hand is read.
        host.tick(1);
        assertEquals("minecraft:diamond_sword", held().getString("id"));
    }

    @Test
    void aVaultEntityLoadedFromTheComponentsTabIsHeld() throws Exception {
        Files.writeString(ClientConfig.VAULT_ENTITY_DIR.resolve("1.json"), "{\"id\":\"minecraft:zombie\",\"CustomName\":\"\\\"Zed\\\"\"}");
        openEntityEditorOn(host.villager);
        host.click(30, COMPONENTS);
        click(widget("Vault"));
        click(widget("Zed"));
        // Choosing the zombie entry while editing the villager switches the editor's id, with no
        // Apply needed.
        assertEquals("minecraft:zombie", ((EntityEditorScreen) host.minecraft.screen).getState().entityId.toString());
    }

    @Test
    void theItemBackupHoldsTheHandNotTheBoxText() throws Exception {
        pressEditorKey();
        host.click(30, COMPONENTS);
        // The box is rewritten to a pickaxe and applied; the backup must still record the sword
        // that was in hand, not the typed text.
        retypeBox("{id:\"minecraft:iron_pickaxe\",count:3,components:{}}");
        click(widget("Apply"));
        host.tick(1);
        assertEquals("minecraft:iron_pickaxe", held().getString("id"));
        assertTrue(Files.readString(files(ClientConfig.BACKUP_ITEM_DIR).getLast()).contains("\"item\": \"minecraft:diamond_sword\""));
    }

    @Test
    void theEntityBackupHoldsTheEntityNotTheEdit() throws Exception {
        openEntityEditorOn(host.zombie);
        // The name is typed on General, and the tabs are switched so the edit passes through the
        // Components box before Apply.
        retype(widget("Name"), "Zed");
        host.click(30, COMPONENTS);
        host.click(30, GENERAL);
        click(widget("Apply"));
        host.tick(1);
        // The host's zombie has no CustomName, so its absence shows the backup recorded the entity
        // before the edit.
        assertFalse(Files.readString(files(ClientConfig.BACKUP_ENTITY_DIR).getLast()).contains("CustomName"));
    }

    @Test
    void itemTextWithoutComponentsOrUnreadableThrowsNothingOnATabClick() throws Exception {
        pressEditorKey();
        host.click(30, COMPONENTS);
        // The first text has no components key and the second is cut short; switching tabs must
        // not throw for either.
        retypeBox("{id:\"minecraft:stone\",count:2}");
        assertDoesNotThrow(() -> host.click(30, GENERAL));
        host.click(30, COMPONENTS);
        retypeBox("{id:");
        assertDoesNotThrow(() -> host.click(30, GENERAL));
    }
}
