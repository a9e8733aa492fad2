// Stand-in for the host (Minecraft), not the game: the client's view of the world. In this single
// process it sees the server world's entities, as the game's client would after they are synced.
package net.minecraft.client.multiplayer;

import java.util.Collection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.registryAccess());
        this.server = server;
    }

    @Override
    public Entity getEntity(int id) {
        return server.getEntity(id);
    }

    @Override
    public Collection<Entity> getAllEntities() {
        return server.getAllEntities();
    }
}
