// Stand-in for the host (NeoForge), not the loader: a plain screen listing a mod's config entries
// and their current values, with a Done button back to the screen it was opened from.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final ModContainer mod;
    private final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " Configuration"));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> minecraft.setScreen(parent))
                .bounds((width - 100) / 2, height - 30, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int y = 10;
        for (ModConfig config : mod.getConfigs()) {
            graphics.drawString(font, config.getType() + ": " + config.getFileName(), 10, y, 0xFFFF55);
            for (ModConfigSpec.ConfigValue<?> value : config.getSpec().getValues()) {
                y += 10;
                graphics.drawString(font, String.join(".", value.getPath()) + " = " + value.get(), 20, y, 0xFFFFFF);
            }
            y += 14;
        }
    }
}
