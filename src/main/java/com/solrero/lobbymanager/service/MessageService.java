package com.solrero.lobbymanager.service;

import com.solrero.lobbymanager.LobbyManagerPlugin;
import com.solrero.lobbymanager.config.PluginSettings;

import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Sends the text configured under messages.KEY in config.yml, or the caller's default, behind the
 * plugin prefix.
 */
public final class MessageService {

    private static final String PREFIX = "&6LobbyManager+ &8» ";

    private final LobbyManagerPlugin plugin;
    private FileConfiguration config;

    public MessageService(LobbyManagerPlugin plugin, PluginSettings settings) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Takes the configuration the plugin holds now, so messages changed on disk apply after
     * reloadConfig.
     */
    public void reload() {
        this.config = plugin.getConfig();
    }

    public void send(CommandSender sender, String key, String defaultText) {
        send(sender, key, defaultText, Map.of());
    }

    /**
     * Each {placeholder} in the text is replaced by its value before colour codes are applied.
     */
    public void send(CommandSender sender, String key, String defaultText, Map<String, String> placeholders) {
        String text = config.getString("messages." + key, defaultText);
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            text = text.replace("{" + placeholder.getKey() + "}", placeholder.getValue());
        }
        sender.sendMessage(colorize(PREFIX + text));
    }

    public String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * True for a player; anyone else is told the command is for players only.
     */
    public boolean requirePlayer(CommandSender sender) {
        if (sender instanceof Player) {
            return true;
        }
        send(sender, "player-only", "&cOnly players can use this command.");
        return false;
    }
}
