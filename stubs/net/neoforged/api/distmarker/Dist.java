// Stand-in for the host (NeoForge), not the loader: the physical side a class is loaded on.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
