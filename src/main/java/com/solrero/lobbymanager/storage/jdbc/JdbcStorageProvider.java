/*
 * Backs all three repositories with one JDBC database, chosen by the URL, type and credentials in
 * the configuration. initialize creates the SQLite file's parent folder when a path is set, then
 * creates the three tables if they are missing. connection() opens a new DriverManager connection
 * on every call and the provider holds none itself, so close has nothing to release and only logs.
 */
package com.solrero.lobbymanager.storage.jdbc;

import com.solrero.lobbymanager.storage.LobbyRepository;
import com.solrero.lobbymanager.storage.PlayerStateRepository;
import com.solrero.lobbymanager.storage.SpawnRepository;
import com.solrero.lobbymanager.storage.StorageProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

public final class JdbcStorageProvider implements StorageProvider {

    private final DatabaseConfig config;
    private final Logger logger;
    private final JdbcSpawnRepository spawnRepository;
    private final JdbcLobbyRepository lobbyRepository;
    private final JdbcPlayerStateRepository playerStateRepository;

    public JdbcStorageProvider(DatabaseConfig config, Logger logger) {
        this.config = config;
        this.logger = logger;
        // Each repository is given this provider, so they all reach the database through
        // connection() and the shared config.
        this.spawnRepository = new JdbcSpawnRepository(this);
        this.lobbyRepository = new JdbcLobbyRepository(this);
        this.playerStateRepository = new JdbcPlayerStateRepository(this);
    }

    @Override
    public void initialize() {
        try {
            // Skipped when no SQLite path is configured or the path has no parent directory.
            if (config.sqlitePath() != null && config.sqlitePath().getParent() != null) {
                Files.createDirectories(config.sqlitePath().getParent());
            }
        } catch (IOException exception) {
            // The IOException is wrapped in an unchecked exception so startup fails instead of
            // continuing without a data folder.
            throw new IllegalStateException("Failed to create plugin data folder for SQLite", exception);
        }

        // try-with-resources closes the statement and the connection even when one of the CREATE
        // statements fails.
        try (Connection connection = connection();
             Statement statement = connection.createStatement()) {
            // IF NOT EXISTS lets this run on every start: existing tables and rows are kept, and
            // existing columns are not altered to match.
            statement.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS spawn_location (
                        id INTEGER PRIMARY KEY,
                        world VARCHAR(128) NOT NULL,
                        x DOUBLE NOT NULL,
                        y DOUBLE NOT NULL,
                        z DOUBLE NOT NULL,
                        yaw FLOAT NOT NULL,
                        pitch FLOAT NOT NULL
                    )
                    """);

            // The id primary key makes the database reject two rows with the same lobby id;
            // position columns mirror spawn_location.
            statement.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS lobbies (
                        id VARCHAR(64) PRIMARY KEY,
                        display_name VARCHAR(128) NOT NULL,
                        icon VARCHAR(64) NOT NULL,
                        visible BOOLEAN NOT NULL,
                        world VARCHAR(128) NOT NULL,
                        x DOUBLE NOT NULL,
                        y DOUBLE NOT NULL,
                        z DOUBLE NOT NULL,
                        yaw FLOAT NOT NULL,
                        pitch FLOAT NOT NULL
                    )
                    """);

            // return_lobby_id is nullable, so a player row can exist with no return lobby;
            // VARCHAR(36) fits the standard hyphenated UUID string.
            statement.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS player_state (
                        player_uuid VARCHAR(36) PRIMARY KEY,
                        return_lobby_id VARCHAR(64) NULL
                    )
                    """);
        } catch (SQLException exception) {
            throw new IllegalStateException("Failed to initialize LobbyManager+ database", exception);
        }
    }

    /**
     * Package-private so the repositories can use it; each caller must close the returned
     * connection. A null username opens with the URL alone, otherwise the username and password
     * are passed too.
     */
    Connection connection() throws SQLException {
        if (config.username() == null) {
            return DriverManager.getConnection(config.jdbcUrl());
        }
        return DriverManager.getConnection(config.jdbcUrl(), config.username(), config.password());
    }

    boolean usesSqlite() {
        // Matches the configured type case-insensitively, so "SQLite" also counts.
        return "sqlite".equalsIgnoreCase(config.type());
    }

    @Override
    public void close() {
        logger.info("Closed LobbyManager+ storage provider: " + description());
    }

    @Override
    public SpawnRepository spawnRepository() {
        return spawnRepository;
    }

    @Override
    public LobbyRepository lobbyRepository() {
        return lobbyRepository;
    }

    @Override
    public PlayerStateRepository playerStateRepository() {
        return playerStateRepository;
    }

    @Override
    public String description() {
        // Gives the type followed by the JDBC URL in parentheses; close logs this same string.
        return config.type() + " (" + config.jdbcUrl() + ")";
    }
}
