package com.galrifen.qce.client;

import com.galrifen.qce.SNBTEditor;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;

/**
 * A further client-only entry class for this mod id, with no body.
 */
@Mod(value = SNBTEditor.MODID, dist = Dist.CLIENT)
public class SNBTClient {
}
