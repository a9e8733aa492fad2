// Stand-in for the host (Minecraft), not the game: one registry, ids to entries in the order they
// were registered, with an optional default entry for unknown ids (as the item registry has air).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements HolderLookup.RegistryLookup<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @SafeVarargs
    public final T register(String id, T value, TagKey<T>... tags) {
        ResourceLocation location = ResourceLocation.parse(id);
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, location), value, Set.of(tags));
        if (byId.putIfAbsent(location, holder) != null) {
            throw new IllegalStateException("Duplicate registration of " + location + " in " + key.location());
        }
        // A value registered under a second id just replaces its reverse mapping, whereas the
        // game's registry rejects a duplicate value.
        byValue.put(value, holder);
        return value;
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> holder = byId.get(id);
        if (holder == null && defaultId != null) holder = byId.get(defaultId);
        return holder == null ? null : holder.value();
    }

    public T get(ResourceKey<T> entryKey) {
        Holder.Reference<T> holder = byId.get(entryKey.location());
        return holder == null ? null : holder.value();
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? defaultId : holder.key().location();
    }

    public Holder.Reference<T> wrapAsHolder(T value) {
        // An unregistered value gives null here; the game's registry wraps it in a direct holder
        // instead.
        return byValue.get(value);
    }

    public Set<ResourceLocation> keySet() {
        return byId.keySet();
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return byId.values().stream();
    }

    @Override
    public Holder.Reference<T> getOrThrow(ResourceKey<T> entryKey) {
        Holder.Reference<T> holder = byId.get(entryKey.location());
        if (holder == null) throw new IllegalStateException("Missing element " + entryKey);
        return holder;
    }
}
