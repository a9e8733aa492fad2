// Stand-in for the host (Minecraft), not the game: what the crosshair is on.
package net.minecraft.world.phys;

public abstract class HitResult {
}
