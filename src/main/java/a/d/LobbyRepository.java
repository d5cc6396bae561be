package a.d;

import a.f.Lobby;

import java.util.List;
import java.util.Optional;

/**
 * Persists lobbies keyed by their id string.
 */
public interface LobbyRepository {
    void save(Lobby lobby);

    List<Lobby> findAll();

    Optional<Lobby> findById(String lobbyId);

    void delete(String lobbyId);
}
