// Stand-in for the host (NeoForge), not the loader: the registered payload kinds, by id.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec,
                               IPayloadHandler<? extends CustomPacketPayload> handler, boolean toServer, boolean toClient) {
    }

    private static final Map<ResourceLocation, Registration> PAYLOADS = new HashMap<>();

    private NetworkRegistry() {
    }

    /**
     * Keeps no version, unlike NeoForge, which compares payload versions between client and server
     * when they connect.
     */
    static void register(ResourceLocation id, Registration registration) {
        if (PAYLOADS.putIfAbsent(id, registration) != null) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
    }

    public static Registration get(ResourceLocation id) {
        Registration registration = PAYLOADS.get(id);
        if (registration == null) throw new IllegalStateException("Payload " + id + " is not registered");
        return registration;
    }

    public static Map<ResourceLocation, Registration> getPayloads() {
        return PAYLOADS;
    }
}
