package com.galrifen.qce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import com.galrifen.qce.client.ClientKeybind;
import com.galrifen.qce.client.ClientPermissionState;
import com.galrifen.qce.client.EntityComponentState;
import com.galrifen.qce.client.screen.EntityEditorScreen;
import com.galrifen.qce.client.screen.ItemEditorScreen;
import com.galrifen.qce.client.screen.RadialMenu;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;

/** Jobs 2, 3, 4 and 13: the config screen, the radial menu, the permission answer and logging. */
class ModeAndPermissionJobsTest extends WorldTest {
    @BeforeEach
    void noPendingAnswers() {
        ClientPermissionState.waiting = false;
        EntityComponentState.waiting = false;
        ItemEditorScreen.compdirty = false;
        EntityEditorScreen.compdirty = false;
    }

    @Test // job 2
    void configScreenFactoryOpensTheConfigurationScreen() throws Exception {
        setConfig("\"Display Info\" = false", "\"Display Info\" = true");
        host.config();
        assertInstanceOf(ConfigurationScreen.class, host.minecraft.screen);
        assertEquals("qce Configuration", host.minecraft.screen.getTitle().getString());
        assertTrue(drawn().contains("Debug / Logging.Display Info = true"), drawn().toString());
        click(widget("Done"));
        assertNull(host.minecraft.screen);
    }

    @Test // job 3
    void ctrlKeyOpensTheRadialMenuWhoseWedgesSetTheMode() throws Exception {
        assertTrue(KeyMapping.getRegistered().containsAll(List.of(ClientKeybind.OPEN_EDITOR, ClientKeybind.CHANGE)));
        host.key(324, true);
        host.tick(1);
        assertInstanceOf(RadialMenu.class, host.minecraft.screen);
        host.click(265, 92); // up and right of the centre (240, 135): the Entity wedge
        assertNull(host.minecraft.screen);
        assertEquals(ClientKeybind.mode.Entity, ClientKeybind.mode.get());
        assertEquals("Editor Mode Set To: Entity", host.minecraft.gui.getOverlayMessage().getString());

        host.key(324, true);
        host.tick(1);
        host.click(5, 5); // outside the wheel
        assertNull(host.minecraft.screen);
        assertEquals(ClientKeybind.mode.Entity, ClientKeybind.mode.get());
    }

    @Test // job 4
    void serverAnswersTheKeysRequestFromItsConfig() throws Exception {
        host.op(0);
        pressEditorKey();
        assertNull(host.minecraft.screen);
        assertEquals("No Permission: Operator Required", host.minecraft.gui.getOverlayMessage().getString());

        host.op(4);
        setConfig("WhiteList = false", "WhiteList = true");
        pressEditorKey();
        assertInstanceOf(ItemEditorScreen.class, host.minecraft.screen);
        assertEquals("Name", textAt(120, 45)); // not on the empty allow list: name edits only
        host.close();

        setConfig("\"Full AllowList\" = []", "\"Full AllowList\" = [\"Dev\"]");
        pressEditorKey();
        assertEquals("Full", textAt(120, 45));
    }

    @Test // job 13
    void logLinesAppearOnlyWhileTheirSwitchIsOn() throws Exception {
        assertFalse(logOfInfoWarnAndError().contains("QCE |"));

        setConfig("\"Display Warnings\" = false", "\"Display Warnings\" = true");
        String warn = logOfInfoWarnAndError();
        assertTrue(warn.contains(" QCE | Warn | Empty stack! | Aborting..."), warn);
        assertFalse(warn.contains("| Info |") || warn.contains("| Error |"), warn);

        setConfig("\"Display Warnings\" = true", "\"Display Warnings\" = false");
        setConfig("\"Display Info\" = false", "\"Display Info\" = true");
        setConfig("\"Display Errors\" = false", "\"Display Errors\" = true");
        String infoAndError = logOfInfoWarnAndError();
        assertTrue(infoAndError.contains(" QCE | Info | Screen Opened"), infoAndError);
        assertTrue(infoAndError.contains(" QCE | Error | Failed to load new section"), infoAndError);
        assertFalse(infoAndError.contains("| Warn |"), infoAndError);
    }

    /** Opens the item editor (info), leaves an empty item (warn) and unreadable entity SNBT (error). */
    private String logOfInfoWarnAndError() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            ClientKeybind.mode.set(ClientKeybind.mode.Item);
            pressEditorKey();
            host.click(30, 170); // Components tab
            retypeComponents("{id:\"minecraft:air\",count:1,components:{}}");
            host.click(30, 80); // General tab: the text is read back, an empty stack
            host.close();

            ClientKeybind.mode.set(ClientKeybind.mode.Entity);
            host.look(host.zombie.getId());
            host.key(324, false);
            host.tick(8);
            host.click(30, 170); // Components tab
            retypeComponents("x");
            host.click(30, 80); // General tab: the text is read back
            host.close();
        } finally {
            System.setOut(console);
        }
        return out.toString();
    }

    private void retypeComponents(String text) {
        host.click(290, 135);
        host.key(65, true); // Ctrl+A: the typing replaces the text
        host.type(text);
    }

    private List<String> drawn() {
        GuiGraphics graphics = new GuiGraphics();
        host.minecraft.screen.render(graphics, 0, 0, 0);
        return graphics.getOps().stream().filter(op -> op.kind().equals("text")).map(GuiGraphics.Op::text).toList();
    }

    private String textAt(int x, int y) {
        GuiGraphics graphics = new GuiGraphics();
        host.minecraft.screen.render(graphics, 0, 0, 0);
        return graphics.getOps().stream().filter(op -> op.kind().equals("text") && op.x() == x && op.y() == y)
                .map(GuiGraphics.Op::text).findFirst().orElse(null);
    }
}
