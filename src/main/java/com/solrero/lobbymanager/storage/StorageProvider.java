/*
 * Storage backend that bundles the spawn, lobby and player-state repositories with setup, teardown
 * and a readable description.
 */
package com.solrero.lobbymanager.storage;

public interface StorageProvider {
    void initialize();

    void close();

    SpawnRepository spawnRepository();

    LobbyRepository lobbyRepository();

    PlayerStateRepository playerStateRepository();

    String description();
}
