/*
 * Admin command with four subcommands: save the main spawn, reload plugin state, print a status
 * summary, and open the admin panel. The admin permission is checked before any subcommand. The
 * first argument is then lowercased and matched, and no argument or an unknown one prints the
 * usage lines. Setspawn and admin need a player sender, while reload and info also work from the
 * console. Every path returns true, so Bukkit never shows the command's registered usage text.
 */
package com.solrero.lobbymanager.command;

import com.solrero.lobbymanager.LobbyManagerPlugin;
import com.solrero.lobbymanager.menu.MenuFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class LobbyManagerCommand implements CommandExecutor, TabCompleter {
    private final LobbyManagerPlugin plugin;
    private final MenuFactory menuFactory;

    public LobbyManagerCommand(LobbyManagerPlugin plugin) {
        this.plugin = plugin;
        this.menuFactory = new MenuFactory(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission is checked before the argument count, so even the usage lines are hidden
        // from senders without admin rights.
        if (!sender.hasPermission("lobbymanager.admin")) {
            plugin.messages().send(sender, "no-permission", "&cYou do not have permission to do that.");
            return true;
        }

        if (args.length == 0) {
            sendUsage(sender);
            return true;
        }

        // Locale.ROOT lowercasing lets "SetSpawn" or "RELOAD" match the lowercase case labels.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "setspawn" -> {
                if (!plugin.messages().requirePlayer(sender)) {
                    return true;
                }
                Player player = (Player) sender;
                // The admin's current position at the moment of the command is what gets saved.
                plugin.lobbyService().saveSpawn(player.getLocation());
                plugin.messages().send(player, "spawn-saved", "&aSpawn location saved.");
            }
            case "reload" -> {
                plugin.reloadPluginState();
                // The confirmation is sent after reloadPluginState returns, to whichever sender
                // ran the command, player or console.
                plugin.messages().send(sender, "config-reloaded", "&aLobbyManager+ configuration reloaded.");
            }
            // Three lines are joined with \n into one message. "Spawn set" prints true or false. The
            // storage description is left out of colorize, as a JDBC URL may hold "&".
            case "info" -> sender.sendMessage(plugin.messages().colorize("&6LobbyManager+ &8» &fStorage: &e")
                    + plugin.lobbyService().storageDescription() + plugin.messages().colorize(
                            "\n&6LobbyManager+ &8» &fSpawn set: &e" + plugin.lobbyService().spawn().isPresent()
                            + "\n&6LobbyManager+ &8» &fLobbies: &e" + plugin.lobbyService().allLobbies().size()
            ));
            case "admin" -> {
                if (!plugin.messages().requirePlayer(sender)) {
                    return true;
                }
                Player player = (Player) sender;
                player.openInventory(menuFactory.buildAdminPanel());
            }
            default -> sendUsage(sender);
        }
        return true;
    }

    /**
     * Each line is colorized and sent as its own message. The four entries match the switch cases
     * above and the tab completion list below.
     */
    private void sendUsage(CommandSender sender) {
        sender.sendMessage(plugin.messages().colorize("&6LobbyManager+ &8» &f/lm setspawn &7- Save the main spawn"));
        sender.sendMessage(plugin.messages().colorize("&6LobbyManager+ &8» &f/lm reload &7- Reload config and storage"));
        sender.sendMessage(plugin.messages().colorize("&6LobbyManager+ &8» &f/lm info &7- View plugin status"));
        sender.sendMessage(plugin.messages().colorize("&6LobbyManager+ &8» &f/lm admin &7- Open the admin GUI"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed.
        if (args.length != 1) {
            return Collections.emptyList();
        }
        // Offers subcommands that start with the lowercased input, so "re" gives only "reload".
        // The admin permission is not checked here.
        return Arrays.asList("setspawn", "reload", "info", "admin").stream()
                .filter(value -> value.startsWith(args[0].toLowerCase(Locale.ROOT)))
                .toList();
    }
}
