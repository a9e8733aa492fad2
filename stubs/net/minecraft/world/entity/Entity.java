// Stand-in for the host (Minecraft), not the game: an entity with an id, a type, a position and
// the rest of the data it was loaded with, which it saves again as it was.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.Level;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private CompoundTag data = new CompoundTag();
    private boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setInvisible(boolean invisible) {
        data.putBoolean("Invisible", invisible);
    }

    public void setNoGravity(boolean noGravity) {
        data.putBoolean("NoGravity", noGravity);
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        for (String key : data.getAllKeys()) {
            tag.put(key, data.get(key).copy());
        }
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        tag.put("Pos", pos);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.put("UUID", new IntArrayTag(new int[]{(int) (uuid.getMostSignificantBits() >> 32),
                (int) uuid.getMostSignificantBits(), (int) (uuid.getLeastSignificantBits() >> 32), (int) uuid.getLeastSignificantBits()}));
        return tag;
    }

    public void load(CompoundTag tag) {
        data = tag.copy();
        ListTag pos = data.getList("Pos", 6);
        if (pos.size() == 3) {
            // Coordinates are used as read, while Minecraft's Entity.load clamps x and z and
            // throws on a non-finite position.
            setPos(((DoubleTag) pos.get(0)).getAsDouble(), ((DoubleTag) pos.get(1)).getAsDouble(), ((DoubleTag) pos.get(2)).getAsDouble());
        }
        ListTag rotation = data.getList("Rotation", 5);
        if (rotation.size() == 2) {
            // Angles are used as read, while Minecraft's load throws when either rotation is not
            // finite.
            yRot = ((FloatTag) rotation.get(0)).getAsFloat();
            xRot = ((FloatTag) rotation.get(1)).getAsFloat();
        }
        if (data.get("UUID") instanceof IntArrayTag uuidTag && uuidTag.getAsIntArray().length == 4) {
            int[] parts = uuidTag.getAsIntArray();
            uuid = new UUID((long) parts[0] << 32 | parts[1] & 0xFFFFFFFFL, (long) parts[2] << 32 | parts[3] & 0xFFFFFFFFL);
        }
        for (String key : new String[]{"id", "Pos", "Rotation", "UUID"}) {
            data.remove(key);
        }
    }

    @Override
    public String toString() {
        return EntityType.getKey(type) + "#" + id + (data.isEmpty() ? "" : " " + data);
    }
}
