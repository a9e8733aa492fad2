// Stand-in for the host (NeoForge), not the loader: the game directory (the launcher's --gameDir,
// by default the working directory) and the config directory inside it.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir = Path.of("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path gameDirectory) {
        gameDir = gameDirectory.toAbsolutePath();
    }

    public Path get() {
        return gameDir.resolve(relative);
    }
}
