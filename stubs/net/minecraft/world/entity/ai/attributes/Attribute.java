// Stand-in for the host (Minecraft), not the game: an entity attribute such as attack damage.
package net.minecraft.world.entity.ai.attributes;

public final class Attribute {
}
