// Stand-in for the host (Minecraft), not the game: a kind of entity, registered under its id.
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", "Armor Stand", ArmorStand::new);
    public static final EntityType<LivingEntity> ZOMBIE = register("zombie", "Zombie", LivingEntity::new);
    static {
        register("villager", "Villager", LivingEntity::new);
        register("pig", "Pig", LivingEntity::new);
        register("cow", "Cow", LivingEntity::new);
        register("skeleton", "Skeleton", LivingEntity::new);
        register("item_frame", "Item Frame", Entity::new);
    }
    public static final EntityType<Entity> PLAYER = register("player", "Player", (type, level) -> null);

    private final BiFunction<EntityType<T>, Level, T> factory;
    private final String name;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory, String name) {
        this.factory = factory;
        this.name = name;
    }

    private static <T extends Entity> EntityType<T> register(String id, String name, BiFunction<EntityType<T>, Level, T> factory) {
        EntityType<T> type = new EntityType<>(factory, name);
        BuiltInRegistries.ENTITY_TYPE.register(id, type);
        return type;
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public Component getDescription() {
        // Gives literal English text, where Minecraft returns a translatable component keyed by
        // the type's description id.
        return Component.literal(name);
    }

    public T create(Level level) {
        return factory.apply(this, level);
    }

    /** Creates the entity that the tag's id names, loads the tag into it and hands it on. */
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, Function<Entity, Entity> onLoaded) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ENTITY_TYPE.keySet().contains(id)) return null;
        Entity entity = BuiltInRegistries.ENTITY_TYPE.get(id).create(level);
        if (entity == null) return null;
        // Passengers are not loaded or mounted, unlike in Minecraft; a Passengers list just stays
        // in the entity's kept data.
        entity.load(tag);
        return onLoaded.apply(entity);
    }
}
