/*
 * Checks the entity editor's data rules and the server's handling of entity packets through the
 * WorldTest host. open keeps the editor's state after opening it, so assertions read the id and
 * baby flag as loaded. applied clicks Apply, ticks twice and takes the first entity of the same
 * type with a higher id than the old one. Some tests send packets straight to the server with
 * PacketDistributor, skipping the screen. The Age tests cover the baby rule: a negative Age reads
 * as baby, zero or more as adult, and without Age the IsBaby byte decides.
 */
package com.galrifen.qce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.galrifen.qce.client.EntityComponentState;
import com.galrifen.qce.client.screen.EntityEditorScreen;
import com.galrifen.qce.config.ClientConfig;
import com.galrifen.qce.network.ApplyEntityPacket;
import com.galrifen.qce.network.EntityDataSyncPacket;
import com.galrifen.qce.util.EntityState;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

/** EntityEditorScreen: clean(), the id, Health and baby/Age rules; the server's checks of entity packets. */
class EntityRulesTest extends WorldTest {
    /**
     * State of the most recently opened editor, set by open.
     */
    private EntityState state;

    /** Opens the entity editor on an entity, as in Entity mode with the crosshair on it. */
    private void open(Entity entity) throws InterruptedException {
        openEntityEditorOn(entity);
        state = ((EntityEditorScreen) host.minecraft.screen).getState();
    }

    /** Applies, and returns the data of the entity the server spawned in place of the old one. */
    private CompoundTag applied(Entity old) throws InterruptedException {
        click(widget("Apply"));
        // Two ticks before searching, so the respawn has run.
        host.tick(2);
        // New entities get higher ids than older ones, so the first entity of the same type above
        // the old id is the replacement.
        for (Entity entity : host.server.overworld().getAllEntities()) {
            if (entity.getId() > old.getId() && entity.getType() == old.getType()) return entity.saveWithoutId(new CompoundTag());
        }
        throw new AssertionError("nothing respawned");
    }

    @Test
    void theNextEditorReadsItsOwnEntityAfterAnApplyFromTheComponentsTab() throws Exception {
        open(host.zombie);
        host.click(30, 170); // Components tab
        applied(host.zombie);
        open(host.villager);
        assertEquals("minecraft:villager", state.entityId.toString());
    }

    @Test
    void theServerSendsEntityDataOnlyToAPlayerWhoMayOpenTheEditor() throws Exception {
        // At op level 0 the server must not answer the data request; after op level 4, the same
        // request gets a response.
        host.op(0);
        // The flag is reset first, so a response left from an earlier test can't pass the first
        // check.
        EntityComponentState.responded = false;
        PacketDistributor.sendToServer(new EntityDataSyncPacket(host.zombie.getId(), new CompoundTag(), true));
        host.tick(2);
        assertFalse(EntityComponentState.responded);
        host.op(4);
        PacketDistributor.sendToServer(new EntityDataSyncPacket(host.zombie.getId(), new CompoundTag(), true));
        host.tick(2);
        assertTrue(EntityComponentState.responded);
    }

    @Test
    void editedDataThatDoesNotLoadLeavesTheOldEntity() throws Exception {
        // Sends the zombie's own data without an id key; since that can't load as an entity, the
        // zombie must stay.
        PacketDistributor.sendToServer(new ApplyEntityPacket(host.zombie.getId(), host.zombie.saveWithoutId(new CompoundTag())));
        host.tick(2);
        assertFalse(host.zombie.isRemoved());
    }

    @Test
    void anUnreadableIdInTheBoxKeepsTheEntitysType() throws Exception {
        open(host.zombie);
        host.click(30, 170); // Components tab
        // TagParser reads this text, but the id is not a valid resource location; switching tabs
        // must keep the zombie type.
        retypeBox("{id:\"Not An Id\",Health:20.0f}");
        host.click(30, 80); // General tab
        assertEquals("minecraft:zombie", state.entityId.toString());
    }

    @Test
    void anEntryWithoutHealthDoesNotKillTheEntity() throws Exception {
        // The entry has no Health key; applying must keep the zombie's 20.0 rather than killing
        // it.
        Files.writeString(ClientConfig.VAULT_ENTITY_DIR.resolve("1.json"), "{\"id\":\"minecraft:zombie\",\"CustomName\":\"\\\"Zed\\\"\"}");
        open(host.zombie);
        click(widget("Vault"));
        click(widget("Zed"));
        assertEquals(20.0f, applied(host.zombie).getFloat("Health"));
    }

    @Test
    void cleanTurnsTypedArraysIntoLists() throws Exception {
        // Int, byte and long arrays, including arrays nested in a list and an empty one, become
        // plain lists; the string is unchanged.
        CompoundTag tag = TagParser.parseTag("{a:[I;1,-2],b:[B;1b],c:[L;3L,4L],d:{e:[[I;5],[I;]]},f:\"x\"}");
        assertEquals(TagParser.parseTag("{a:[1,-2],b:[1b],c:[3L,4L],d:{e:[[5],[]]},f:\"x\"}"), EntityEditorScreen.clean(tag));
    }

    @Test
    void aNegativeAgeLoadsAsBaby() throws Exception {
        open(host.spawn("{id:\"minecraft:villager\",Pos:[0.0d,64.0d,0.0d],Rotation:[0.0f,0.0f],Age:-100,IsBaby:0b}"));
        assertEquals(1, state.baby);
    }

    @Test
    void anAgeOfZeroOrMoreLoadsAsAdult() throws Exception {
        open(host.spawn("{id:\"minecraft:villager\",Pos:[0.0d,64.0d,0.0d],Rotation:[0.0f,0.0f],Age:5,IsBaby:1b}"));
        assertEquals(0, state.baby);
    }

    @Test
    void withoutAgeIsBabyDecides() throws Exception {
        Entity zombie = host.spawn("{id:\"minecraft:zombie\",Pos:[0.0d,64.0d,0.0d],Rotation:[0.0f,0.0f],IsBaby:1b}");
        open(zombie);
        assertEquals(1, state.baby);
        CompoundTag data = applied(zombie);
        assertEquals(1, data.getByte("IsBaby"));
        // The zombie's data had no Age, so none is added on apply.
        assertFalse(data.contains("Age"), data.toString());
    }

    @Test
    void applyingAsAdultSetsAgeZero() throws Exception {
        Entity baby = host.spawn("{id:\"minecraft:villager\",Pos:[0.0d,64.0d,0.0d],Rotation:[0.0f,0.0f],Age:-100}");
        open(baby);
        host.click(30, 190);
        click(widget("B"));
        CompoundTag data = applied(baby);
        // An adult result writes Age 0 and IsBaby 0.
        assertEquals(0, data.getInt("Age"));
        assertEquals(0, data.getByte("IsBaby"));
    }

    @Test
    void applyingAsBabyWithAgeZeroSetsMinus24000() throws Exception {
        open(host.villager);
        host.click(30, 190);
        click(widget("B"));
        // A baby made from Age 0 gets Age -24000.
        assertEquals(-24000, applied(host.villager).getInt("Age"));
    }

    @Test
    void applyingAsBabyKeepsANegativeAge() throws Exception {
        Entity baby = host.spawn("{id:\"minecraft:villager\",Pos:[0.0d,64.0d,0.0d],Rotation:[0.0f,0.0f],Age:-100}");
        open(baby);
        // An existing negative Age is kept rather than reset to -24000.
        assertEquals(-100, applied(baby).getInt("Age"));
    }
}
