/*
 * Reads config.yml through the plugin's getConfig into one field per setting and hands each back
 * through a getter. Each key has a default that is used when the key is absent. The constructor
 * runs reload once. Later reload calls copy whatever configuration the plugin holds at that
 * moment, so reloadConfig must run first for changes on disk to show. The storage values decide
 * which database is used and where it is.
 */
package com.solrero.lobbymanager.config;

import com.solrero.lobbymanager.LobbyManagerPlugin;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Values read from config.yml. They are read again only by reload, after the plugin has reread
 * the file.
 */
public final class PluginSettings {

    /**
     * Kept so that each reload asks the plugin for its current configuration, rather than reusing
     * one read once.
     */
    private final LobbyManagerPlugin plugin;
    private boolean directLobbyCommandEnabled;
    private String lobbyTitle;
    private String adminTitle;
    private String editorTitle;
    private Material defaultIcon;
    /**
     * Kept with the case the file uses, for example "MySQL"; the default is "sqlite".
     */
    private String storageType;
    private String mysqlHost;
    private int mysqlPort;
    private String mysqlDatabase;
    /**
     * Always either empty or starting with "?", as reload enforces.
     */
    private String mysqlParameters;
    private String mysqlUsername;
    private String mysqlPassword;
    private String sqliteFile;

    public PluginSettings(LobbyManagerPlugin plugin) {
        this.plugin = plugin;
        // Filling the fields here means every getter has a value right after construction.
        reload();
    }

    public void reload() {
        FileConfiguration config = plugin.getConfig();
        // Only a YAML boolean is taken, so a number such as 1 gives the default true.
        directLobbyCommandEnabled = config.getBoolean("lobby-command.direct-teleport", true);
        lobbyTitle = config.getString("menus.lobby-title", "&8Select a Lobby");
        adminTitle = config.getString("menus.admin-title", "&8LobbyManager+ Admin");
        editorTitle = config.getString("menus.editor-title", "&8Edit: {name}");
        // An icon name that matches no Material falls back to COMPASS, as stored icons do.
        Material icon = Material.matchMaterial(config.getString("menus.default-icon", "COMPASS"));
        // For example, grass_block resolves to GRASS_BLOCK, while no_such_item gives null and so
        // COMPASS.
        defaultIcon = icon != null ? icon : Material.COMPASS;
        storageType = config.getString("storage.type", "sqlite");
        sqliteFile = config.getString("storage.sqlite.file", "lobbymanager.db");
        mysqlHost = config.getString("storage.mysql.host", "localhost");
        // A port that is not a number, such as "abc", gives 3306.
        mysqlPort = config.getInt("storage.mysql.port", 3306);
        mysqlDatabase = config.getString("storage.mysql.database", "lobbymanager");
        // DatabaseConfig appends this straight after the database name.
        String parameters = config.getString("storage.mysql.parameters", "");
        // For example, "useSSL=false" becomes "?useSSL=false", "?a=b" is kept as is, and an empty
        // value stays empty so no lone "?" is appended.
        mysqlParameters = parameters.isEmpty() || parameters.startsWith("?") ? parameters : "?" + parameters;
        mysqlUsername = config.getString("storage.mysql.username", "lobbymanager");
        mysqlPassword = config.getString("storage.mysql.password", "lobbymanager");
    }

    public boolean directLobbyCommandEnabled() {
        return directLobbyCommandEnabled;
    }

    public String lobbyTitle() {
        return lobbyTitle;
    }

    public String adminTitle() {
        return adminTitle;
    }

    /**
     * Holds {name}, which MenuFactory replaces with the lobby's display name.
     */
    public String editorTitle() {
        return editorTitle;
    }

    public Material defaultIcon() {
        return defaultIcon;
    }

    public String storageType() {
        return storageType;
    }

    public String mysqlHost() {
        return mysqlHost;
    }

    public int mysqlPort() {
        return mysqlPort;
    }

    public String mysqlDatabase() {
        return mysqlDatabase;
    }

    public String mysqlParameters() {
        return mysqlParameters;
    }

    public String mysqlUsername() {
        return mysqlUsername;
    }

    public String mysqlPassword() {
        return mysqlPassword;
    }

    public String sqliteFile() {
        return sqliteFile;
    }
}
