/*
 * Persistence contract for lobbies keyed by id: save, list all, look one up, delete.
 */
package com.solrero.lobbymanager.storage;

import com.solrero.lobbymanager.model.Lobby;

import java.util.List;
import java.util.Optional;

public interface LobbyRepository {
    void save(Lobby lobby);

    List<Lobby> findAll();

    Optional<Lobby> findById(String lobbyId);

    void delete(String lobbyId);
}
