// Stand-in for the host (Minecraft), not the game: the menu a player has open.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    /** Sends the changed slots to the player's client. */
    public abstract void broadcastChanges();
}
