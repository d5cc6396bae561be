package a.d;

import a.f.SerializedLocation;

import java.util.Optional;

/**
 * Holds a single spawn; load is empty when none was saved.
 */
public interface SpawnRepository {
    void save(SerializedLocation location);

    Optional<SerializedLocation> load();
}
