/*
 * Turns plugin settings into JDBC connection details: a MySQL-style server URL with credentials,
 * or a SQLite file URL with no credentials.
 */
package com.solrero.lobbymanager.storage.jdbc;

import com.solrero.lobbymanager.LobbyManagerPlugin;
import com.solrero.lobbymanager.config.PluginSettings;

import java.nio.file.Path;
import java.util.Locale;

public record DatabaseConfig(String type, String jdbcUrl, String username, String password, Path sqlitePath) {

    public static DatabaseConfig fromSettings(final LobbyManagerPlugin plugin, final PluginSettings settings) {
        final String normalizedType = settings.storageType().toLowerCase(Locale.ROOT);
        // The type is lowercased with Locale.ROOT, so "MariaDB" also matches; any other value,
        // typos included, falls through to SQLite.
        if ("mysql".equals(normalizedType) || "mariadb".equals(normalizedType)) {
            // Parameters are joined directly after the database name, so a query string needs its
            // own leading '?'.
            final String jdbcUrl = "jdbc:mysql://" + settings.mysqlHost() + ":" + settings.mysqlPort()
                    + "/" + settings.mysqlDatabase() + settings.mysqlParameters();
            return new DatabaseConfig(normalizedType, jdbcUrl, settings.mysqlUsername(), settings.mysqlPassword(), null);
        }

        final Path sqlitePath = plugin.getDataFolder().toPath().resolve(settings.sqliteFile());
        final String jdbcUrl = "jdbc:sqlite:" + sqlitePath;
        return new DatabaseConfig("sqlite", jdbcUrl, null, null, sqlitePath);
    }
}
