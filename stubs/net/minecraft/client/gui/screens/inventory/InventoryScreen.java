// Stand-in for the host (Minecraft), not the game: draws a living entity as a small preview on a screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class InventoryScreen {
    // Records the entity at (x, y); the scale and rotations only turn the model, which is not drawn.
    public static void renderEntityInInventory(GuiGraphics graphics, float x, float y, float scale,
                                               Vector3f translate, Quaternionf pose, Quaternionf cameraOrientation,
                                               LivingEntity entity) {
        graphics.getOps().add(new GuiGraphics.Op("entity", (int) x, (int) y, 0xFFFFFF, entity.toString()));
    }
}
