// Stand-in for the host (Minecraft), not the game: read access to registries by their keys.
package net.minecraft.core;

import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey);
    }

    interface RegistryLookup<T> {
        Stream<Holder.Reference<T>> listElements();

        Holder.Reference<T> getOrThrow(ResourceKey<T> key);
    }
}
