/*
 * Two-way permission query that shares one handler on both sides. The client sends request=true,
 * and its other fields are not read. The server checks the sender's open, full and name-only
 * rights, then replies with request=false carrying those three flags and the reason text. The
 * receiving side copies all four into ClientPermissionState and sets responded last. The codec
 * writes the request flag, the three permission flags and then the UTF string, and reads them in
 * the same order.
 */
package com.galrifen.qce.network;

import com.galrifen.qce.client.ClientPermissionState;
import com.galrifen.qce.util.ServerPermissions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record PermissionPacket(boolean request, boolean canOpen, boolean canFull, boolean canName, String reason) implements CustomPacketPayload {

    public static final Type<PermissionPacket> TYPE =
            new Type<>(ResourceLocation.parse("qce:permissions"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PermissionPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public @NotNull PermissionPacket decode(RegistryFriendlyByteBuf buf) {
                    boolean request = buf.readBoolean();

                    boolean canOpen = buf.readBoolean();
                    boolean canFull = buf.readBoolean();
                    boolean canName = buf.readBoolean();

                    return new PermissionPacket(request, canOpen, canFull, canName, buf.readUtf());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, PermissionPacket packet) {
                    buf.writeBoolean(packet.request());

                    buf.writeBoolean(packet.canOpen());
                    buf.writeBoolean(packet.canFull());
                    buf.writeBoolean(packet.canName());
                    buf.writeUtf(packet.reason());
                }
            };


    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Work runs on the main thread through enqueueWork, and the request flag picks the branch.
     */
    public static void handle(PermissionPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // -------------------------
            // CLIENT | send Request to Server
            // -------------------------
            if (packet.request()) {

                // The request branch only acts when the sender is a ServerPlayer.
                if (!(ctx.player() instanceof ServerPlayer player)) {
                    return;
                }

                boolean canOpen = ServerPermissions.canOpenEditor(player);
                boolean canFull = ServerPermissions.canFullEdit(player);
                boolean canName = ServerPermissions.canNameEdit(player);

                // ServerPermissions.reason is read from its shared static field after all three
                // checks have run.
                PacketDistributor.sendToPlayer(
                        player,
                        new PermissionPacket(false, canOpen, canFull, canName, ServerPermissions.reason)
                );

                return;
            }

            // -------------------------
            // SERVER | Responds with packet Request
            // -------------------------
            ClientPermissionState.canOpen = packet.canOpen();
            ClientPermissionState.canFull = packet.canFull();
            ClientPermissionState.canName = packet.canName();
            ClientPermissionState.reason = packet.reason();

            // Set after the four values, so a reader that sees responded on the same thread also
            // sees the new flags and reason.
            ClientPermissionState.responded = true;
        });
    }

}
