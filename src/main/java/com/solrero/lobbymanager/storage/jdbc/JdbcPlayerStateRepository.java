/*
 * Remembers, for each player UUID, which lobby id that player should return to, with one row per
 * player in the player_state table. saveReturnLobby upserts that row, loadReturnLobby reads it
 * back, and clearReturnLobby deletes it. Each call opens and closes its own connection from
 * JdbcStorageProvider and rethrows SQLException as IllegalStateException.
 */
package com.solrero.lobbymanager.storage.jdbc;

import com.solrero.lobbymanager.storage.PlayerStateRepository;

import java.sql.SQLException;
import java.util.Optional;
import java.util.UUID;

public final class JdbcPlayerStateRepository implements PlayerStateRepository {

    private final JdbcStorageProvider storageProvider;

    public JdbcPlayerStateRepository(final JdbcStorageProvider storageProvider) {
        this.storageProvider = storageProvider;
    }

    @Override
    public void saveReturnLobby(final UUID playerId, final String lobbyId) {
        try (final var connection = this.storageProvider.connection();
             final var statement = connection.prepareStatement(this.saveSql())) {
            // UUIDs are stored in their canonical string form, the same form the load and clear
            // queries bind, so lookups match.
            statement.setString(1, playerId.toString());
            statement.setString(2, lobbyId);
            statement.executeUpdate();
        } catch (final SQLException exception) {
            throw new IllegalStateException("Failed to save player state", exception);
        }
    }

    private String saveSql() {
        // The dialect follows usesSqlite(): a second save for the same player replaces
        // return_lobby_id instead of failing on the player_uuid key.
        if (this.storageProvider.usesSqlite()) {
            return """
                    INSERT INTO player_state (player_uuid, return_lobby_id)
                    VALUES (?, ?)
                    ON CONFLICT(player_uuid) DO UPDATE SET
                        return_lobby_id = excluded.return_lobby_id
                    """;
        }

        return """
                INSERT INTO player_state (player_uuid, return_lobby_id)
                VALUES (?, ?)
                ON DUPLICATE KEY UPDATE
                    return_lobby_id = VALUES(return_lobby_id)
                """;
    }

    @Override
    public Optional<String> loadReturnLobby(final UUID playerId) {
        try (final var connection = this.storageProvider.connection();
             final var statement = connection.prepareStatement("""
                     SELECT return_lobby_id
                     FROM player_state
                     WHERE player_uuid = ?
                     """)) {
            statement.setString(1, playerId.toString());
            try (final var resultSet = statement.executeQuery()) {
                // No row means the player has no saved lobby.
                if (!resultSet.next()) {
                    return Optional.empty();
                }
                // ofNullable also turns a row whose return_lobby_id is NULL into an empty
                // Optional, where Optional.of would throw.
                return Optional.ofNullable(resultSet.getString("return_lobby_id"));
            }
        } catch (final SQLException exception) {
            throw new IllegalStateException("Failed to load player state", exception);
        }
    }

    @Override
    public void clearReturnLobby(final UUID playerId) {
        try (final var connection = this.storageProvider.connection();
             final var statement = connection.prepareStatement("DELETE FROM player_state WHERE player_uuid = ?")) {
            statement.setString(1, playerId.toString());
            // Clearing a player who has no row deletes nothing and does not throw.
            statement.executeUpdate();
        } catch (final SQLException exception) {
            throw new IllegalStateException("Failed to clear player state", exception);
        }
    }
}
