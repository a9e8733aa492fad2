/*
 * Runs three entity editor features end to end through the WorldTest host. The first opens the
 * editor on the entity under the crosshair and edits in its tabs. The second applies an edit and
 * checks both the respawned entity and the backup file. The third adds, loads and deletes entity
 * vault and backup entries. spawned finds the single new entity of a type after Apply, ignoring
 * the host's own zombie and villager.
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

import com.galrifen.qce.client.screen.EntityEditorScreen;
import com.galrifen.qce.client.screen.selection.entity.EntitySelectionScreen;
import com.galrifen.qce.config.ClientConfig;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Jobs 10 to 12: the entity editor, apply, and the entity vault and backups. */
class EntityJobsTest extends WorldTest {
    /**
     * Y coordinates of the tab buttons, clicked at x 30.
     */
    private static final int GENERAL = 80, COMPONENTS = 170, EXTRA = 200;

    @Test // job 10
    void editorOpensOnTheServersDataOfTheEntityUnderTheCrosshair() throws Exception {
        // With nothing under the crosshair, the editor stays closed and the overlay gives the
        // reason.
        openEntityEditorOn(null);
        assertNull(host.minecraft.screen);
        assertEquals("No Entity Found", host.minecraft.gui.getOverlayMessage().getString());

        openEntityEditorOn(host.zombie);
        assertInstanceOf(EntityEditorScreen.class, host.minecraft.screen);
        widget("minecraft:zombie");
        assertEquals("20.0", ((EditBox) widget("Damage")).getValue()); // the health box
        host.click(30, COMPONENTS);
        String snbt = compBox().getValue();
        // The box holds the entity's data: health and position are present, and the UUID is left
        // out.
        assertTrue(snbt.contains("Health: 20.0f") && snbt.contains("2.5d") && !snbt.contains("UUID"), snbt);
        host.click(30, EXTRA);
        host.minecraft.screen.render(new GuiGraphics(), 0, 0, 0); // the tooltips follow the state as drawn
        assertEquals("Is An Adult", widget("B").getTooltip().getMessage().getString());

        host.click(30, GENERAL);
        click(widget("minecraft:zombie"));
        assertInstanceOf(EntitySelectionScreen.class, host.minecraft.screen);
        click(widget("Search"));
        host.type("*minecraft:pig");
        host.click(240, 60); // the only row left
        // Choosing pig switches the editor's type; after the format steps and Apply, the widget
        // showing Bob must have a bold style.
        widget("minecraft:pig");
        retype(widget("Name"), "Bob");
        click(widget("Format"));
        click(widget("B"));
        click(widget("Apply"));
        assertTrue(widget("Bob").getMessage().getStyle().isBold());
        host.close();
    }

    @Test // job 11
    void applyRespawnsTheEditedEntityAndBacksUpTheOldOne() throws Exception {
        openEntityEditorOn(host.zombie);
        retype(widget("Name"), "Bob");
        retype(widget("Damage"), "5");
        click(widget("Apply"));
        // One tick lets the apply run before the overlay and the world are checked.
        host.tick(1);
        assertEquals("Applied Entity", host.minecraft.gui.getOverlayMessage().getString());
        // The old zombie is gone, and a new one stands at the original position with the edited
        // health and name.
        assertTrue(host.zombie.isRemoved());
        CompoundTag spawned = spawned("minecraft:zombie");
        assertEquals(5.0f, spawned.getFloat("Health"));
        assertEquals("\"Bob\"", spawned.getString("CustomName"));
        assertEquals("[2.5d,64.0d,0.5d]", spawned.get("Pos").toString());
        // Exactly one backup file, holding the zombie as it was before the edit, with health 20.0.
        List<Path> backups = files(ClientConfig.BACKUP_ENTITY_DIR);
        assertEquals(1, backups.size());
        String backup = Files.readString(backups.getFirst());
        assertTrue(backup.contains("\"id\": \"minecraft:zombie\"") && backup.contains("\"Health\": 20.0"), backup);

        setConfig("WhiteList = false", "WhiteList = true"); // Dev is not on the allow list
        openEntityEditorOn(host.villager);
        retype(widget("Name"), "Vic");
        click(widget("Apply"));
        host.tick(1);
        // With the allow list on, the apply is refused: the villager stays and the server sends a
        // permission message.
        assertFalse(host.villager.isRemoved());
        assertEquals("You Do Not Have The Permissions Required", host.serverPlayer.systemMessages.getLast().getString());
    }

    @Test // job 12
    void vaultAndBackupsLoadEntitiesAtTheTargetsOwnPlace() throws Exception {
        // Both files place the entity at 9.5,70,9.5; loading either must keep the target entity's
        // own position instead.
        String away = "\"Pos\":[9.5,70.0,9.5],\"Rotation\":[0.0,0.0]";
        Files.writeString(ClientConfig.VAULT_ENTITY_DIR.resolve("1.json"), "{\"id\":\"minecraft:villager\",\"CustomName\":\"{\\\"text\\\":\\\"Vera\\\"}\",\"Health\":20.0," + away + "}");
        Files.writeString(ClientConfig.BACKUP_ENTITY_DIR.resolve("2.json"), "{\"id\":\"minecraft:zombie\",\"Health\":7.0," + away + "}");
        openEntityEditorOn(host.zombie);

        click(widget("Vault"));
        // Add saves the current zombie as a second vault entry; the last X button then deletes it,
        // leaving only 1.json.
        click(widget("Add"));
        List<Path> vault = files(ClientConfig.VAULT_ENTITY_DIR);
        assertEquals(2, vault.size());
        assertTrue(Files.readString(vault.getLast()).contains("\"id\": \"minecraft:zombie\""));
        click(widgets("X").getLast());
        assertEquals(List.of(ClientConfig.VAULT_ENTITY_DIR.resolve("1.json")), files(ClientConfig.VAULT_ENTITY_DIR));
        click(widget("Close"));

        click(widget("Backups"));
        // Loading the backup takes its health of 7.0, while the components keep the zombie's 2.5d
        // position rather than 9.5d.
        click(widget("minecraft:zombie"));
        assertEquals("7.0", ((EditBox) widget("Damage")).getValue());
        host.click(30, COMPONENTS);
        assertTrue(compBox().getValue().contains("2.5d") && !compBox().getValue().contains("9.5d"), compBox().getValue());
        host.click(30, GENERAL);
        click(widget("Backups"));
        // This X deletes the only backup file.
        click(widget("X"));
        assertTrue(files(ClientConfig.BACKUP_ENTITY_DIR).isEmpty());
        click(widget("Close"));

        click(widget("Vault"));
        // The entry is listed by its JSON name, Vera, and switches the editor to a villager;
        // applying replaces the zombie with a villager at the zombie's position and rotation.
        click(widget("Vera"));
        widget("minecraft:villager");
        click(widget("Apply"));
        host.tick(1);
        assertTrue(host.zombie.isRemoved());
        CompoundTag spawned = spawned("minecraft:villager");
        assertTrue(spawned.getString("CustomName").contains("Vera"));
        assertEquals("[2.5d,64.0d,0.5d]", spawned.get("Pos").toString());
        assertEquals("[90.0f,0.0f]", spawned.get("Rotation").toString());
    }

    /** The data of the one entity of that type the test's apply spawned. */
    private CompoundTag spawned(String type) {
        // The host's zombie and villager are excluded, so only entities spawned during the test
        // count; any count other than one fails with the list in the message.
        List<Entity> found = host.server.overworld().getAllEntities().stream()
                .filter(e -> e != host.zombie && e != host.villager && EntityType.getKey(e.getType()).toString().equals(type)).toList();
        assertEquals(1, found.size(), found.toString());
        // saveWithoutId leaves the id key out of the returned data.
        return found.getFirst().saveWithoutId(new CompoundTag());
    }

}
