// Stand-in for the Bukkit/Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** Values stored on an item's meta by key. */
public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        values.put(key, value);
    }

    /** Null when nothing, or a value of another type, is stored under the key. */
    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        return type.cast(values.get(key));
    }

    public void putAll(PersistentDataContainer other) {
        values.putAll(other.values);
    }
}
