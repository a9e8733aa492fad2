/*
 * Checks how the server's permission answer follows server.toml switches, game mode and operator
 * level, by pressing the editor key and reading either the access level the editor draws or the
 * overlay message when it stays closed. Each case changes one config value and presses again, so
 * the order of steps within a test matters.
 */
package com.galrifen.qce;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.level.GameType;

/** ServerPermissions, driven by server.toml and the host's player. */
class PermissionRulesTest extends WorldTest {
    /** Presses the key; returns the access level the editor shows, or the overlay when it stays shut. */
    private String press() throws InterruptedException {
        pressEditorKey();
        if (host.minecraft.screen == null) return host.minecraft.gui.getOverlayMessage().getString();
        GuiGraphics graphics = new GuiGraphics();
        host.minecraft.screen.render(graphics, 0, 0, 0);
        // The level is the draw op at (120, 45); orElseThrow fails the test if the open screen
        // drew nothing there.
        String level = graphics.getOps().stream().filter(op -> op.x() == 120 && op.y() == 45).findFirst().orElseThrow().text();
        // Closing the editor lets the next press open it afresh.
        host.close();
        return level;
    }

    private void set(String key, String from, String to) throws Exception {
        setConfig(key + " = " + from, key + " = " + to);
    }

    @Test
    void creativeIsCheckedBeforeOperator() throws Exception {
        set("\"Creative Required\"", "false", "true");
        host.op(0);
        host.gamemode(GameType.SURVIVAL);
        // In survival the creative check refuses first; in creative the operator check comes next;
        // at level 4 both pass.
        assertEquals("No Permission: Creative Required", press());
        host.gamemode(GameType.CREATIVE);
        assertEquals("No Permission: Operator Required", press());
        host.op(4);
        assertEquals("Full", press());
    }

    @Test
    void allowListSwitchLimitsFullEditToItsNames() throws Exception {
        set("\"Full AllowList\"", "[]", "[\"Alex\"]");
        // Full access with only Alex listed comes from the list being ignored until WhiteList is
        // on; adding Dev then restores Full, so Dev is the host player.
        assertEquals("Full", press());
        set("WhiteList", "false", "true");
        assertEquals("Name", press());
        set("\"Full AllowList\"", "[\"Alex\"]", "[\"Alex\", \"Dev\"]");
        assertEquals("Full", press());
    }

    @Test
    void creativeSwitchesOfFullAndNameEdit() throws Exception {
        host.gamemode(GameType.SURVIVAL);
        assertEquals("Full", press());
        set("\"Full Creative\"", "false", "true");
        // With both creative switches on, a survival player loses full access first and then
        // name-only access too.
        assertEquals("Name", press());
        set("\"Name-Only Creative\"", "false", "true");
        assertEquals("None", press());
    }

    @Test
    void operatorSwitchesOfFullAndNameEdit() throws Exception {
        set("\"Op(4) Required\"", "true", "false");
        // At level 3 each switch turned off in turn lifts one requirement: None first, then
        // name-only, then full access.
        host.op(3);
        assertEquals("None", press());
        set("\"Name-Only Op\"", "true", "false");
        assertEquals("Name", press());
        set("\"Full Op\"", "true", "false");
        assertEquals("Full", press());
    }

}
