// Stand-in for the host (Minecraft), not the game: an item component, stored on the stack as NBT
// under its id and turned into its value and back.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public record DataComponentType<T>(ResourceLocation id, Function<T, Tag> encoder, Function<Tag, T> decoder) {
}
