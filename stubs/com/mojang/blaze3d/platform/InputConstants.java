// Stand-in for the host (Minecraft), not the game: keyboard and mouse input codes.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_NUMPAD4 = 324;

    private InputConstants() {
    }

    public enum Type {
        KEYSYM;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
    }
}
