package com.galrifen.qce.client;

import com.galrifen.qce.SNBTEditor;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;

/**
 * A further client-only class for this mod id, with no body; not an entry point.
 */
public class SNBTClient {
}
