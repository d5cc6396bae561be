/*
 * Keeps a single spawn location in the spawn_location table, always in the row whose id is 1. save
 * writes that row with an upsert chosen by usesSqlite(), so each call overwrites the previous
 * spawn. load reads it back or reports that it is absent. Each call gets its own connection from
 * JdbcStorageProvider, and SQL failures surface as IllegalStateException.
 */
package com.solrero.lobbymanager.storage.jdbc;

import com.solrero.lobbymanager.storage.SpawnRepository;
import com.solrero.lobbymanager.model.SerializedLocation;

import java.sql.SQLException;
import java.util.Optional;

public final class JdbcSpawnRepository implements SpawnRepository {

    private final JdbcStorageProvider storageProvider;

    public JdbcSpawnRepository(final JdbcStorageProvider storageProvider) {
        this.storageProvider = storageProvider;
    }

    @Override
    public void save(final SerializedLocation location) {
        try (final var connection = this.storageProvider.connection();
             final var statement = connection.prepareStatement(this.saveSql())) {
            // Index 1 is the world, not the id, because the id is the literal 1 in the SQL; the
            // six placeholders are world, x, y, z, yaw and pitch.
            statement.setString(1, location.world());
            statement.setDouble(2, location.x());
            statement.setDouble(3, location.y());
            statement.setDouble(4, location.z());
            statement.setFloat(5, location.yaw());
            statement.setFloat(6, location.pitch());
            statement.executeUpdate();
        } catch (final SQLException exception) {
            throw new IllegalStateException("Failed to save spawn location", exception);
        }
    }

    private String saveSql() {
        if (this.storageProvider.usesSqlite()) {
            // Fixing the id at 1 makes every save target the same row, so a new spawn replaces the
            // old one instead of adding another.
            return """
                    INSERT INTO spawn_location (id, world, x, y, z, yaw, pitch)
                    VALUES (1, ?, ?, ?, ?, ?, ?)
                    ON CONFLICT(id) DO UPDATE SET
                        world = excluded.world,
                        x = excluded.x,
                        y = excluded.y,
                        z = excluded.z,
                        yaw = excluded.yaw,
                        pitch = excluded.pitch
                    """;
        }

        // The same single-row overwrite in MySQL syntax, keyed on the id column.
        return """
                INSERT INTO spawn_location (id, world, x, y, z, yaw, pitch)
                VALUES (1, ?, ?, ?, ?, ?, ?)
                ON DUPLICATE KEY UPDATE
                    world = VALUES(world),
                    x = VALUES(x),
                    y = VALUES(y),
                    z = VALUES(z),
                    yaw = VALUES(yaw),
                    pitch = VALUES(pitch)
                """;
    }

    @Override
    public Optional<SerializedLocation> load() {
        try (final var connection = this.storageProvider.connection();
             final var statement = connection.prepareStatement(
                     "SELECT world, x, y, z, yaw, pitch FROM spawn_location WHERE id = 1")) {
            try (final var resultSet = statement.executeQuery()) {
                // Before the first save there is no row, so callers get an empty Optional.
                if (!resultSet.next()) {
                    return Optional.empty();
                }

                // yaw and pitch are read as floats, matching how save bound them.
                return Optional.of(new SerializedLocation(
                        resultSet.getString("world"),
                        resultSet.getDouble("x"),
                        resultSet.getDouble("y"),
                        resultSet.getDouble("z"),
                        resultSet.getFloat("yaw"),
                        resultSet.getFloat("pitch")
                ));
            }
        } catch (final SQLException exception) {
            throw new IllegalStateException("Failed to load spawn location", exception);
        }
    }
}
