// Stand-in for the host (NeoForge), not the loader: sends payloads between the client and the
// integrated server. Each payload is encoded to bytes with its registered codec, decoded on the
// other side and handed to the handler there.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Works only with an integrated server, finding the ServerPlayer whose client is the local
     * player; NeoForge sends over the connection to any server.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        ServerPlayer player = server.getPlayers().stream()
                .filter(p -> p.client == Minecraft.getInstance().player).findFirst().orElseThrow();
        deliver(payload, true, player, server::execute);
        for (CustomPacketPayload next : payloads) deliver(next, true, player, server::execute);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(payload, false, player.client, Minecraft.getInstance()::execute);
        for (CustomPacketPayload next : payloads) deliver(next, false, player.client, Minecraft.getInstance()::execute);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload, boolean toServer, Player receiver, Consumer<Runnable> mainThread) {
        NetworkRegistry.Registration registration = NetworkRegistry.get(payload.type().id());
        if (toServer ? !registration.toServer() : !registration.toClient()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent to the " + (toServer ? "server" : "client"));
        }
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registration.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(receiver.level().registryAccess());
        codec.encode(buf, payload);
        // The payload is decoded right after encoding, and the handler is then called at once on
        // the sending thread; NeoForge runs it on the receiving side's main thread by default.
        CustomPacketPayload received = codec.decode(buf);
        IPayloadContext context = new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                mainThread.accept(() -> {
                    task.run();
                    done.complete(null);
                });
                return done;
            }
        };
        ((IPayloadHandler<CustomPacketPayload>) registration.handler()).handle(received, context);
    }
}
