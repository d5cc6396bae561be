/*
 * Saves, reads and clears each player's remembered return lobby id, keyed by player UUID.
 */
package com.solrero.lobbymanager.storage;

import java.util.Optional;
import java.util.UUID;

public interface PlayerStateRepository {
    void saveReturnLobby(UUID playerId, String lobbyId);

    Optional<String> loadReturnLobby(UUID playerId);

    void clearReturnLobby(UUID playerId);
}
