// Stand-in for the host (Minecraft), not the game: a world's entities, by id, and its registries.
package net.minecraft.world.level;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;

public abstract class Level {
    private final RegistryAccess registryAccess;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Collection<Entity> getAllEntities() {
        return entities.values();
    }

    /**
     * Refuses with false an entity whose int id is already held; the game's server world checks by
     * UUID instead.
     */
    public boolean addFreshEntity(Entity entity) {
        return entities.putIfAbsent(entity.getId(), entity) == null;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
    }
}
