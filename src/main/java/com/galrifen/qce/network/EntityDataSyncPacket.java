/*
 * Two-way entity NBT fetch that shares one handler on both sides and branches on the request flag.
 * The client sends request=true with an entity id. The server, if the sender may open the editor,
 * replies with request=false and the entity's saved tag. The receiving side stores the id and a
 * copy of the tag in EntityComponentState and then sets responded. The codec writes the id, tag
 * and flag in that order and reads them back in the same order.
 */
package com.galrifen.qce.network;

import com.galrifen.qce.client.EntityComponentState;
import com.galrifen.qce.util.ServerPermissions;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record EntityDataSyncPacket(int entityId, CompoundTag data, boolean request)
        implements CustomPacketPayload {

    public static final Type<EntityDataSyncPacket> TYPE =
            new Type<>(ResourceLocation.parse("qce:entity_data_sync"));

    /**
     * A hand-written codec is used so that a null tag from readNbt can be replaced while decoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EntityDataSyncPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public @NotNull EntityDataSyncPacket decode(RegistryFriendlyByteBuf buf) {
                    int id = buf.readVarInt();

                    // The tag can come back null. It is swapped for an empty tag below, so data is
                    // never null after decoding.
                    CompoundTag tag = buf.readNbt();
                    boolean request = buf.readBoolean();

                    return new EntityDataSyncPacket(
                            id,
                            tag == null ? new CompoundTag() : tag,
                            request
                    );
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, EntityDataSyncPacket packet) {
                    buf.writeVarInt(packet.entityId());

                    buf.writeNbt(packet.data());
                    buf.writeBoolean(packet.request());
                }
            };

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(EntityDataSyncPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {

            // -------------------------
            // CLIENT sending UI request
            // -------------------------
            if (packet.request()) {
                // A sender without permission to open the editor gets no reply at all.
                if (!(ctx.player() instanceof ServerPlayer player) || !ServerPermissions.canOpenEditor(player)) {
                    return;
                }

                Entity entity = player.level().getEntity(packet.entityId());
                if (entity == null) return;

                // saveWithoutId writes the entity's data without the key that names its type.
                CompoundTag full = entity.saveWithoutId(new CompoundTag());

                PacketDistributor.sendToPlayer(
                        player,
                        new EntityDataSyncPacket(packet.entityId(), full, false)
                );

                return;
            }

            // -------------------------
            // SERVER responding to UI
            // -------------------------
            EntityComponentState.entityId = packet.entityId();
            EntityComponentState.data = packet.data().copy();
            EntityComponentState.responded = true;
        });
    }
}
