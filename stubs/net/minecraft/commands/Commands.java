// Stand-in for the host (Minecraft), not the game: the named permission levels.
package net.minecraft.commands;

public final class Commands {
    public static final int LEVEL_OWNERS = 4;

    private Commands() {
    }
}
