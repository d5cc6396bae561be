/*
 * Persists and loads a single spawn location; load is empty when none is saved.
 */
package com.solrero.lobbymanager.storage;

import com.solrero.lobbymanager.model.SerializedLocation;

import java.util.Optional;

public interface SpawnRepository {
    void save(SerializedLocation location);

    Optional<SerializedLocation> load();
}
