// Stand-in for the host (NeoForge), not the loader: what a payload handler knows of its delivery.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the ServerPlayer on the server, the LocalPlayer on the client. */
    Player player();

    /** Runs the task on the receiving side's main thread, at its next tick. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
