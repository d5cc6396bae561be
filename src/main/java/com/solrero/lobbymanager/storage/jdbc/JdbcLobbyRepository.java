/*
 * Stores lobbies as rows of the lobbies table, keyed by id, using connections from the shared
 * JdbcStorageProvider. Each method opens its own connection and statement in try-with-resources.
 * Any SQLException is rethrown as an unchecked IllegalStateException, so callers never handle
 * checked SQL errors. save is an upsert whose SQL dialect depends on usesSqlite(). findAll and
 * findById both turn rows into Lobby records through mapLobby.
 */
package com.solrero.lobbymanager.storage.jdbc;

import com.solrero.lobbymanager.storage.LobbyRepository;
import com.solrero.lobbymanager.model.Lobby;
import com.solrero.lobbymanager.model.SerializedLocation;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.Material;

public final class JdbcLobbyRepository implements LobbyRepository {

    /**
     * Supplies connections and tells which SQL dialect the upserts must use.
     */
    private final JdbcStorageProvider storageProvider;

    public JdbcLobbyRepository(final JdbcStorageProvider storageProvider) {
        this.storageProvider = storageProvider;
    }

    @Override
    public void save(final Lobby lobby) {
        try (final var connection = this.storageProvider.connection();
             final var statement = connection.prepareStatement(this.saveSql())) {
            // Placeholders 1 to 10 follow the column order in saveSql, which both dialects share.
            statement.setString(1, lobby.id());
            statement.setString(2, lobby.displayName());
            // The icon is stored by its enum name, which mapLobby later resolves back with
            // Material.matchMaterial.
            statement.setString(3, lobby.icon().name());
            statement.setBoolean(4, lobby.visible());
            statement.setString(5, lobby.location().world());
            statement.setDouble(6, lobby.location().x());
            statement.setDouble(7, lobby.location().y());
            statement.setDouble(8, lobby.location().z());
            statement.setFloat(9, lobby.location().yaw());
            statement.setFloat(10, lobby.location().pitch());
            statement.executeUpdate();
        } catch (final SQLException exception) {
            // The message names the lobby id, and the SQLException is kept as the cause.
            throw new IllegalStateException("Failed to save lobby " + lobby.id(), exception);
        }
    }

    private String saveSql() {
        // SQLite does not accept ON DUPLICATE KEY, so it gets ON CONFLICT(id) with excluded.*
        // values. Both branches rely on id being a primary or unique key to detect an existing
        // lobby.
        if (this.storageProvider.usesSqlite()) {
            return """
                    INSERT INTO lobbies (id, display_name, icon, visible, world, x, y, z, yaw, pitch)
                    VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
                    ON CONFLICT(id) DO UPDATE SET
                        display_name = excluded.display_name,
                        icon = excluded.icon,
                        visible = excluded.visible,
                        world = excluded.world,
                        x = excluded.x,
                        y = excluded.y,
                        z = excluded.z,
                        yaw = excluded.yaw,
                        pitch = excluded.pitch
                    """;
        }

        // MySQL and MariaDB form: saving an existing id overwrites every column except id.
        return """
                INSERT INTO lobbies (id, display_name, icon, visible, world, x, y, z, yaw, pitch)
                VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
                ON DUPLICATE KEY UPDATE
                    display_name = VALUES(display_name),
                    icon = VALUES(icon),
                    visible = VALUES(visible),
                    world = VALUES(world),
                    x = VALUES(x),
                    y = VALUES(y),
                    z = VALUES(z),
                    yaw = VALUES(yaw),
                    pitch = VALUES(pitch)
                """;
    }

    @Override
    public List<Lobby> findAll() {
        // Rows come back sorted ascending by id under the database's collation, so the list order
        // is stable across calls.
        try (final var connection = this.storageProvider.connection();
             final var statement = connection.prepareStatement("""
                     SELECT id, display_name, icon, visible, world, x, y, z, yaw, pitch
                     FROM lobbies
                     ORDER BY id ASC
                     """)) {
            try (final var resultSet = statement.executeQuery()) {
                // An empty table yields an empty list, not an exception.
                final List<Lobby> lobbies = new ArrayList<>();
                while (resultSet.next()) {
                    lobbies.add(this.mapLobby(resultSet));
                }
                return lobbies;
            }
        } catch (final SQLException exception) {
            throw new IllegalStateException("Failed to load lobbies", exception);
        }
    }

    @Override
    public Optional<Lobby> findById(final String id) {
        try (final var connection = this.storageProvider.connection();
             final var statement = connection.prepareStatement("""
                     SELECT id, display_name, icon, visible, world, x, y, z, yaw, pitch
                     FROM lobbies
                     WHERE id = ?
                     """)) {
            statement.setString(1, id);
            try (final var resultSet = statement.executeQuery()) {
                // Only the first row is read; no row means an unknown id and an empty Optional.
                if (!resultSet.next()) {
                    return Optional.empty();
                }
                return Optional.of(this.mapLobby(resultSet));
            }
        } catch (final SQLException exception) {
            throw new IllegalStateException("Failed to load lobby " + id, exception);
        }
    }

    @Override
    public void delete(final String id) {
        try (final var connection = this.storageProvider.connection();
             final var statement = connection.prepareStatement("DELETE FROM lobbies WHERE id = ?")) {
            statement.setString(1, id);
            // Deleting an id that has no row changes zero rows and raises no error.
            statement.executeUpdate();
        } catch (final SQLException exception) {
            throw new IllegalStateException("Failed to delete lobby " + id, exception);
        }
    }

    /**
     * Reads columns by name from the current row, so the caller must already have moved the cursor
     * with next().
     */
    private Lobby mapLobby(final ResultSet resultSet) throws SQLException {
        // A stored name that matchMaterial cannot resolve, such as a misspelled or no longer
        // existing one, gives null. The lobby then falls back to a compass icon instead of failing
        // the whole load.
        final Material material = Material.matchMaterial(resultSet.getString("icon"));
        return new Lobby(
                resultSet.getString("id"),
                resultSet.getString("display_name"),
                material != null ? material : Material.COMPASS,
                resultSet.getBoolean("visible"),
                new SerializedLocation(
                        resultSet.getString("world"),
                        resultSet.getDouble("x"),
                        resultSet.getDouble("y"),
                        resultSet.getDouble("z"),
                        resultSet.getFloat("yaw"),
                        resultSet.getFloat("pitch")
                )
        );
    }
}
