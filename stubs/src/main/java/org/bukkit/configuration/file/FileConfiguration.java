// Stand-in for the Bukkit/Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A YAML file's values, looked up by dotted path such as "storage.type". */
public class FileConfiguration {
    private final Map<?, ?> root;

    public FileConfiguration(Map<?, ?> root) {
        this.root = root == null ? Map.of() : root;
    }

    public static FileConfiguration load(Reader reader) {
        return new FileConfiguration(new Yaml().load(reader));
    }

    public static FileConfiguration load(Path file) {
        if (!Files.exists(file)) {
            return new FileConfiguration(null);
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            return load(reader);
        } catch (IOException exception) {
            // A read error throws here, whereas Bukkit's YamlConfiguration.loadConfiguration logs
            // it and returns an empty configuration.
            throw new IllegalStateException("Cannot read " + file, exception);
        }
    }

    public Object get(String path) {
        Object value = root;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) {
                return null;
            }
            value = map.get(part);
        }
        return value;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : String.valueOf(value);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }
}
