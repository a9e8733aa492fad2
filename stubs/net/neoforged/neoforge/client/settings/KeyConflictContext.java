// Stand-in for the host (NeoForge), not the loader: when a key mapping may be pressed.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext {
    /** Only while no screen is open. */
    IN_GAME
}
