/*
 * Client-to-server request that puts an edited item stack into the sender's selected hotbar slot.
 * Permission has two tiers. Players with name-edit but not full-edit rights keep the item they
 * hold and take only its custom name from the sent stack. Full-edit players get the whole sent
 * stack. Work runs on the server's main thread through enqueueWork.
 */
package com.galrifen.qce.network;

import com.galrifen.qce.util.ServerPermissions;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ApplyItemPacket(ItemStack stack) implements CustomPacketPayload {

    public static final Type<ApplyItemPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("qce", "apply_item"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ApplyItemPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ItemStack.STREAM_CODEC,
                    ApplyItemPacket::stack,
                    ApplyItemPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ApplyItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            if (!ServerPermissions.canNameEdit(player)) {
                player.sendSystemMessage(Component.literal("You Do Not Have The Permissions Required"));
                return;
            }

            // The copy leaves the decoded stack untouched.
            ItemStack stack = packet.stack().copy();
            // Name-only access renames the held item and changes nothing else.
            if (!ServerPermissions.canFullEdit(player)) {
                // For example, a player holding a diamond sword who sends a stick named "X" gets
                // back the sword named "X".
                ItemStack named = player.getMainHandItem().copy();
                named.set(DataComponents.CUSTOM_NAME, stack.get(DataComponents.CUSTOM_NAME));
                stack = named;
            }
            // The check runs after the name-only branch, so an empty main hand under name-only
            // access also ends here.
            if (stack.isEmpty()) {
                player.sendSystemMessage(Component.literal("Failed to apply item!"));
                return;
            }

            // The selected index is the main-hand hotbar slot. broadcastChanges then sends the
            // changed slot back to the client.
            player.getInventory().setItem(player.getInventory().selected, stack);
            player.containerMenu.broadcastChanges();
        });
    }
}
