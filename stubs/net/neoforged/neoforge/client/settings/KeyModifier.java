// Stand-in for the host (NeoForge), not the loader: the modifier key a key mapping needs held.
package net.neoforged.neoforge.client.settings;

public enum KeyModifier {
    CONTROL, NONE
}
