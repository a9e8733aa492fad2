package com.galrifen.qce.client;

/**
 * A further client-only class for this mod id, with no body; not an entry point.
 */
public class SNBTClient {
}
