// Stand-in for the host (Minecraft), not the game: a named key binding that counts its presses
// until the mod consumes them.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private final String name;
    private final KeyConflictContext context;
    private final KeyModifier modifier;
    private final InputConstants.Key key;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, KeyModifier modifier, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.context = context;
        this.modifier = modifier;
        this.key = type.getOrCreate(keyCode);
        this.category = category;
    }

    /** Makes the mapping pressable, as the game does with the mappings registered at startup. */
    public static void register(KeyMapping mapping) {
        REGISTERED.add(mapping);
    }

    public static List<KeyMapping> getRegistered() {
        return REGISTERED;
    }

    /** A key press: clicks the registered mappings bound to the key whose modifier is the one held. */
    public static void click(InputConstants.Key key, KeyModifier held) {
        for (KeyMapping mapping : REGISTERED) {
            boolean contextActive = mapping.context != KeyConflictContext.IN_GAME || Minecraft.getInstance().screen == null;
            if (mapping.key.equals(key) && mapping.modifier == held && contextActive) mapping.clickCount++;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    @Override
    public String toString() {
        return category + ": " + name + " = " + (modifier == KeyModifier.NONE ? "" : modifier + "+") + key.value();
    }
}
