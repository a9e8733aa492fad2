/*
 * Turns two key presses into editor sessions, driven by a per-tick handler. Ctrl plus the key
 * opens the radial menu. The bare key sends a PermissionPacket and arms ClientPermissionState,
 * which later ticks poll at most every 125 ms. Once responded and canOpen are true, the selected
 * Mode decides the next step: Item opens its editor directly, while Entity sends an
 * EntityDataSyncPacket and arms EntityComponentState, which is polled the same way until an
 * EntityEditorScreen can open. Either wait gives up with an overlay message after 10 seconds.
 */
package com.galrifen.qce.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.galrifen.qce.client.screen.EntityEditorScreen;
import com.galrifen.qce.client.screen.ItemEditorScreen;
import com.galrifen.qce.client.screen.RadialMenu;
import com.galrifen.qce.network.EntityDataSyncPacket;
import com.galrifen.qce.network.NetworkHandler;
import com.galrifen.qce.network.PermissionPacket;
import com.galrifen.qce.util.EntityUtil;
import com.galrifen.qce.util.TextUtil;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

@EventBusSubscriber(value = Dist.CLIENT)
public class ClientKeybind {
    /**
     * Both fields stay null until registerKeys runs, which is why tick checks them for null.
     */
    public static KeyMapping OPEN_EDITOR;
    public static KeyMapping CHANGE;

    /**
     * The selection is one static field shared by the whole client, not per instance, and it
     * starts at Item.
     */
    public enum Mode {
        Item, Block, Entity;
        private static Mode selected = Item;
        public static Mode get() { return selected; }
        /**
         * The selection is left unchanged here, and the index wraps; for example Entity (ordinal
         * 2) gives (2 + 1) % 3 = 0, which is Item.
         */
        public static Mode getNext() {
            Mode[] vals = Mode.values();
            return vals[(selected.ordinal() + 1) % vals.length];
        }
        /**
         * This advances the shared selection in place, using the same wrap as getNext.
         */
        public static void next() {
            Mode[] vals = Mode.values();
            selected = vals[(selected.ordinal() + 1) % vals.length];
        }
        public static void set(Mode mode) { selected = mode; }
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // Both mappings default to keypad 4. CHANGE also needs Control, so Ctrl plus the key
        // opens the radial menu and the bare key opens the editor.
        OPEN_EDITOR = new KeyMapping("Open Menu", KeyConflictContext.IN_GAME, KeyModifier.NONE, InputConstants.Type.KEYSYM, InputConstants.KEY_NUMPAD4, "Quantum's Component Editor");
        CHANGE = new KeyMapping("Change Mode (Radial)", KeyConflictContext.IN_GAME, KeyModifier.CONTROL, InputConstants.Type.KEYSYM, InputConstants.KEY_NUMPAD4, "Quantum's Component Editor");

        event.register(CHANGE);
        event.register(OPEN_EDITOR);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // CHANGE is checked first, and each branch returns, so at most one new action starts per
        // tick.
        if (CHANGE != null && CHANGE.consumeClick()) {
            Minecraft.getInstance().setScreen(new RadialMenu());
            return;
        }

        if (OPEN_EDITOR != null && OPEN_EDITOR.consumeClick()) {
            TextUtil.showOverlayMessage("Checking Permissions");
            NetworkHandler.sendToServer(new PermissionPacket(true, false, false, false, ""));
            // Clearing responded keeps a reply left over from an earlier check from opening the
            // editor. Both timestamps restart here: lastCheck drives the 125 ms throttle and
            // startTime drives the 10 second timeout.
            ClientPermissionState.waiting = true;
            ClientPermissionState.responded = false;
            ClientPermissionState.lastCheck = System.currentTimeMillis();
            ClientPermissionState.startTime = System.currentTimeMillis();
            return;
        }

        if (ClientPermissionState.waiting) {
            long now = System.currentTimeMillis();
            if (now - ClientPermissionState.lastCheck >= 125) {
                ClientPermissionState.lastCheck = now;

                // Without a reply, the wait continues until more than 10 000 ms have passed since
                // startTime, then it is dropped with a message.
                if (ClientPermissionState.responded) {
                    if (ClientPermissionState.canOpen) {
                        ClientPermissionState.waiting = false;

                        switch (Mode.get()) { // Open Gui/Send Packet
                            case Mode.Item: {
                                Minecraft.getInstance().setScreen(new ItemEditorScreen());
                                break;
                            }
                            case Mode.Entity: {
                                Player player = Minecraft.getInstance().player;
                                assert player != null;
                                // The entity is chosen when permission arrives, not when the key
                                // was pressed, so it is whatever the player is looking at by then.
                                Entity target = EntityUtil.getLookedAtEntity(player);
                                if (target != null) {
                                    EntityComponentState.waiting = true;
                                    EntityComponentState.responded = false;
                                    EntityComponentState.lastCheck = System.currentTimeMillis();
                                    EntityComponentState.startTime = System.currentTimeMillis();
                                    EntityComponentState.target = target;
                                    // EntityEditorScreen loads its tag from
                                    // EntityComponentState.data, so the wait below opens the
                                    // screen only after responded turns true.
                                    NetworkHandler.sendToServer(new EntityDataSyncPacket(target.getId(), new CompoundTag(), true));
                                } else {
                                    TextUtil.showOverlayMessage("No Entity Found");
                                }
                                break;
                            }
                            case Mode.Block: {

                            }
                        }

                        // Returning here puts off the first entity poll until the next tick.
                        return;
                    } else {
                        // A denial clears waiting, so polling stops and the reason is shown once.
                        ClientPermissionState.waiting = false;
                        TextUtil.showOverlayMessage("No Permission: " + ClientPermissionState.reason);
                        return;
                    }

                } else if (now - ClientPermissionState.startTime > 10_000) {
                    ClientPermissionState.waiting = false;
                    TextUtil.showOverlayMessage("No Response | ClientPermissionState");
                }
            }
        }

        // This wait runs on its own, apart from the permission wait. Returning during the 125 ms
        // throttle simply ends this tick's work.
        if (EntityComponentState.waiting) {
            long now = System.currentTimeMillis();
            if (now - EntityComponentState.lastCheck < 125) {
                return;
            }
            EntityComponentState.lastCheck = now;

            if (EntityComponentState.responded) {
                // The screen is built before target is cleared, because the constructor takes the
                // entity from it.
                EntityEditorScreen screen = new EntityEditorScreen(EntityComponentState.target);
                EntityComponentState.waiting = false;
                EntityComponentState.target = null;
                Minecraft.getInstance().setScreen(screen);
            } else if (now - EntityComponentState.startTime > 10_000) {
                EntityComponentState.waiting = false;
                TextUtil.showOverlayMessage("No Response | EntityComponentState");
            }
        }
    }


}
