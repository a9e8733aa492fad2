// Stand-in for the host (Minecraft), not the game: the server's side of a player. Its messages are
// kept for the host to show, and its menu sends its inventory to its client player.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final List<Component> systemMessages = new ArrayList<>();
    /** The client player this player's changes reach: the stand-in's connection. */
    public LocalPlayer client;

    public ServerPlayer(ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        containerMenu = new AbstractContainerMenu() {
            @Override
            public void broadcastChanges() {
                if (client == null) return;
                client.getInventory().selected = getInventory().selected;
                for (int slot = 0; slot < getInventory().items.size(); slot++) {
                    client.getInventory().setItem(slot, getInventory().getItem(slot).copy());
                }
            }
        };
    }

    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
    }
}
