/*
 * Teleports a player to the spawn location resolved by the lobby service. It first checks that the
 * sender is a player and holds the spawn permission, and it reports when no spawn can be resolved.
 */
package com.solrero.lobbymanager.command;

import com.solrero.lobbymanager.LobbyManagerPlugin;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class SpawnCommand implements CommandExecutor {
    private final LobbyManagerPlugin plugin;

    public SpawnCommand(LobbyManagerPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!plugin.messages().requirePlayer(sender)) {
            return true;
        }
        if (!sender.hasPermission("lobbymanager.spawn")) {
            plugin.messages().send(sender, "no-permission", "&cYou do not have permission to do that.");
            return true;
        }

        Player player = (Player) sender;
        // Any empty result from resolveSpawnLocation is reported to the player as "not set".
        Location spawn = plugin.lobbyService().resolveSpawnLocation().orElse(null);
        if (spawn == null) {
            plugin.messages().send(player, "spawn-not-set", "&cSpawn has not been set yet.");
            return true;
        }

        player.teleport(spawn);
        // An empty placeholder map is passed because this message has no placeholders.
        plugin.messages().send(player, "teleported-spawn", "&aTeleported to spawn.", Map.of());
        return true;
    }
}
