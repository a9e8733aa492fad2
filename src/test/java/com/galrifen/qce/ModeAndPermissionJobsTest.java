/*
 * Checks three jobs end to end: the config screen factory opens NeoForge's configuration screen
 * showing a changed value; a key opens the radial menu, where a wedge click sets and announces the
 * editor mode and a click outside closes it unchanged; and the server refuses or grants the editor
 * by the player's operator level.
 */
package com.galrifen.qce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galrifen.qce.client.ClientKeybind;
import com.galrifen.qce.client.screen.ItemEditorScreen;
import com.galrifen.qce.client.screen.RadialMenu;

import org.junit.jupiter.api.Test;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;

/** Jobs 2, 3 and 4: the config screen, the radial menu and the permission answer (job 13: LoggerRulesTest). */
class ModeAndPermissionJobsTest extends WorldTest {
    @Test // job 2
    void configScreenFactoryOpensTheConfigurationScreen() throws Exception {
        setConfig("\"Display Info\" = false", "\"Display Info\" = true");
        host.config();
        assertInstanceOf(ConfigurationScreen.class, host.minecraft.screen);
        // The config screen lists the logging switch under its section with the value just set.
        assertTrue(drawn().contains("Debug / Logging.Display Info = true"), drawn().toString());
    }

    @Test // job 3
    void ctrlKeyOpensTheRadialMenuWhoseWedgesSetTheMode() throws Exception {
        assertTrue(KeyMapping.getRegistered().containsAll(List.of(ClientKeybind.OPEN_EDITOR, ClientKeybind.CHANGE)));
        // The menu is checked only after a tick has passed.
        host.key(324, true);
        host.tick(1);
        assertInstanceOf(RadialMenu.class, host.minecraft.screen);
        host.click(265, 92); // up and right of the centre (240, 135): the Entity wedge
        assertNull(host.minecraft.screen);
        assertEquals(ClientKeybind.Mode.Entity, ClientKeybind.Mode.get());
        assertEquals("Editor Mode Set To: Entity", host.minecraft.gui.getOverlayMessage().getString());

        host.key(324, true);
        host.tick(1);
        host.click(5, 5); // outside the wheel
        assertNull(host.minecraft.screen);
        // A click outside the wheel closes it and leaves the Entity mode set above.
        assertEquals(ClientKeybind.Mode.Entity, ClientKeybind.Mode.get());
    }

    @Test // job 4
    void serverAnswersTheKeysRequestFromItsConfig() throws Exception {
        // At level 0 the server's answer keeps the editor shut and names the operator requirement
        // in the overlay.
        host.op(0);
        pressEditorKey();
        assertNull(host.minecraft.screen);
        assertEquals("No Permission: Operator Required", host.minecraft.gui.getOverlayMessage().getString());

        host.op(4);
        pressEditorKey();
        assertInstanceOf(ItemEditorScreen.class, host.minecraft.screen);
        assertEquals("Full", textAt(120, 45));
    }

}
