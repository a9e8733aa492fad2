// Stand-in for the host (NeoForge), not the loader: receives one kind of payload.
package net.neoforged.neoforge.network.handling;

public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
