// Stand-in for the host (Minecraft), not the game: the client's side of the player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        containerMenu = new AbstractContainerMenu() {
            @Override
            public void broadcastChanges() {
                // the client has nothing to send on
            }
        };
    }
}
