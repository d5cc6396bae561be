/*
 * Handles the player command that either opens the lobby selector menu or teleports straight to a
 * named lobby, and suggests lobby ids while the player types. Non-players and players without the
 * lobby permission are stopped first. With no argument, or when the direct command setting is off,
 * the menu opens instead. A named lobby must exist, must be visible unless the player holds the
 * admin permission, and must give a Location before the teleport and confirmation message.
 */
package com.solrero.lobbymanager.command;

import com.solrero.lobbymanager.LobbyManagerPlugin;
import com.solrero.lobbymanager.menu.MenuFactory;
import com.solrero.lobbymanager.model.Lobby;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class LobbyCommand implements CommandExecutor, TabCompleter {
    private final LobbyManagerPlugin plugin;
    private final MenuFactory menuFactory;

    public LobbyCommand(LobbyManagerPlugin plugin) {
        this.plugin = plugin;
        this.menuFactory = new MenuFactory(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // This runs before the permission check, so a console sender gets the requirePlayer reply
        // rather than the permission message.
        if (!plugin.messages().requirePlayer(sender)) {
            return true;
        }
        if (!sender.hasPermission("lobbymanager.lobby")) {
            plugin.messages().send(sender, "no-permission", "&cYou do not have permission to do that.");
            return true;
        }

        Player player = (Player) sender;
        if (args.length == 0) {
            player.openInventory(menuFactory.buildLobbySelector());
            return true;
        }

        // With the setting off, any argument is ignored and the menu opens as if none had been
        // given.
        if (!plugin.settings().directLobbyCommandEnabled()) {
            player.openInventory(menuFactory.buildLobbySelector());
            return true;
        }

        // Ids are lowercased with Locale.ROOT, so "Hub" and "hub" find the same lobby; tab
        // completion lowercases the same way.
        String lobbyId = args[0].toLowerCase(Locale.ROOT);
        Lobby lobby = plugin.lobbyService().findLobby(lobbyId).orElse(null);
        if (lobby == null) {
            plugin.messages().send(player, "lobby-not-found", "&cThat lobby does not exist.");
            return true;
        }
        if (!lobby.visible() && !player.hasPermission("lobbymanager.admin")) {
            plugin.messages().send(player, "lobby-hidden", "&cThat lobby is not available.");
            return true;
        }
        // A stored location that gives no Location gets the same reply as an unknown lobby, so the
        // player cannot tell the two apart.
        if (lobby.location().toLocation() == null) {
            plugin.messages().send(player, "lobby-not-found", "&cThat lobby does not exist.");
            return true;
        }
        player.teleport(lobby.location().toLocation());
        plugin.messages().send(player, "teleported-lobby", "&aTeleported to lobby &f{lobby}&a.", Map.of("lobby", lobby.displayName()));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed.
        if (args.length != 1) {
            return Collections.emptyList();
        }
        // Only visible lobbies are suggested, so admins who may teleport to hidden lobbies still
        // don't see them here. For example, "Sp" is lowercased to "sp" and would match an id such
        // as "spleef".
        return plugin.lobbyService().visibleLobbies().stream()
                .map(Lobby::id)
                .filter(id -> id.startsWith(args[0].toLowerCase(Locale.ROOT)))
                .toList();
    }
}
