/*
 * Client-to-server request that replaces an entity with one rebuilt from edited NBT. It carries
 * the entity's network id and the edited compound tag. The handler runs its work on the server's
 * main thread through enqueueWork. It checks full-edit permission, looks the entity up in the
 * sender's level, and swaps in whatever entity the tag loads as.
 */
package com.galrifen.qce.network;

import com.galrifen.qce.util.Logger;
import com.galrifen.qce.util.ServerPermissions;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ApplyEntityPacket(
        int entityId,
        CompoundTag data
) implements CustomPacketPayload {

    public static final Type<ApplyEntityPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("qce", "apply_entity"));

    /**
     * Encodes the id as a var-int followed by the compound tag, and decodes them in the same
     * order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ApplyEntityPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,
                    ApplyEntityPacket::entityId,
                    ByteBufCodecs.COMPOUND_TAG,
                    ApplyEntityPacket::data,
                    ApplyEntityPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    public static void handle(ApplyEntityPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // On any side where the player is not a ServerPlayer, the packet is ignored.
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }

            if (!ServerPermissions.canFullEdit(player)) {
                player.sendSystemMessage(Component.literal("You Do Not Have The Permissions Required"));
                return;
            }

            // The id is looked up only in the sender's current level. An unknown id is dropped
            // with no message.
            Entity oldEntity = player.level().getEntity(packet.entityId());
            if (oldEntity == null) return;

            // The copy keeps the packet's own tag untouched while loading.
            CompoundTag edited = packet.data().copy();

            // The old entity is discarded only once the edited data has loaded, so a failed load
            // leaves it in place.
            Entity newEntity = EntityType.loadEntityRecursive(
                    edited,
                    player.level(),
                    e -> {
                        oldEntity.discard();
                        player.level().addFreshEntity(e);
                        return e;
                    }
            );

            // A null result means the tag produced no entity. The old entity was never discarded
            // in that case, so only a log line records it.
            if (newEntity == null) {
                Logger.error("Failed to respawn entity from edited NBT");
            }

        });

    }
}
