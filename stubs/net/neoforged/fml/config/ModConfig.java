// Stand-in for the host (NeoForge), not the loader: one config file of a mod. Loading writes the
// defaults when the file is missing, reads the TOML file into the spec and posts the event.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    public enum Type {
        SERVER
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    /** The file, resolved against the config directory. */
    public Path getFullPath() {
        // Even a SERVER config sits in the config directory here; NeoForge keeps server configs in
        // each world's serverconfig folder and loads them when that world's server starts.
        return FMLPaths.CONFIGDIR.get().resolve(fileName);
    }

    public void load() {
        read();
        container.getEventBus().post(new ModConfigEvent.Loading());
    }

    public void reload() {
        read();
        container.getEventBus().post(new ModConfigEvent.Reloading());
    }

    private void read() {
        Path file = getFullPath();
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                try (Writer writer = Files.newBufferedWriter(file)) {
                    TomlFormat.instance().createWriter().write(spec.defaults(), writer);
                }
            }
            try (Reader reader = Files.newBufferedReader(file)) {
                CommentedConfig config = TomlFormat.instance().createParser().parse(reader);
                spec.acceptConfig(config);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to load config " + file, e);
        }
    }
}
