/*
 * Registers the four qce payloads on a registrar versioned "1" and offers typed helpers that send
 * each one to the server. The two apply packets are server-bound only. The permission and
 * entity-sync packets are registered both ways, with a single handler that branches on their
 * request flag. Marking each one optional lets a connection proceed when the other side lacks
 * these payloads.
 */
package com.galrifen.qce.network;

import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class NetworkHandler {
    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides must register the same version string for these payloads to match.
        final PayloadRegistrar registrar = event.registrar("1");

        registrar.optional().playToServer(
                ApplyItemPacket.TYPE,
                ApplyItemPacket.STREAM_CODEC,
                (payload, context) -> ApplyItemPacket.handle(payload, context)
        );

        registrar.optional().playToServer(
                ApplyEntityPacket.TYPE,
                ApplyEntityPacket.STREAM_CODEC,
                (payload, context) -> ApplyEntityPacket.handle(payload, context)
        );

        registrar.optional().playBidirectional(
                PermissionPacket.TYPE,
                PermissionPacket.STREAM_CODEC,
                (payload, context) ->
                        PermissionPacket.handle(payload, context)
        );

        registrar.optional().playBidirectional(
                EntityDataSyncPacket.TYPE,
                EntityDataSyncPacket.STREAM_CODEC,
                (payload, context) -> EntityDataSyncPacket.handle(payload, context)
        );

    }

    /**
     * The overloads are chosen by packet type, and each just forwards to PacketDistributor.
     */
    public static void sendToServer(ApplyItemPacket packet) {
        PacketDistributor.sendToServer(packet);
    }

    public static void sendToServer(ApplyEntityPacket packet) {
        PacketDistributor.sendToServer(packet);
    }

    public static void sendToServer(PermissionPacket packet) {
        PacketDistributor.sendToServer(packet);
    }

    public static void sendToServer(EntityDataSyncPacket packet) {
        PacketDistributor.sendToServer(packet);
    }

}
