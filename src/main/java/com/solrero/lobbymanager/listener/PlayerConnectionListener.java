/*
 * Sends joining players to a destination chosen by the lobby service, and records on quit which
 * lobby they should return to. On join the saved return lobby is looked up at once, and the
 * teleport runs on the next tick through the scheduler. If the saved lobby exists but its location
 * cannot be resolved, the player is told they were sent to spawn. On quit the nearest lobby in the
 * player's world is stored, or the record is cleared when there is none.
 */
package com.solrero.lobbymanager.listener;

import com.solrero.lobbymanager.LobbyManagerPlugin;
import com.solrero.lobbymanager.model.Lobby;

import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class PlayerConnectionListener implements Listener {
    private final LobbyManagerPlugin plugin;

    public PlayerConnectionListener(LobbyManagerPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // A saved id with no matching lobby gives an empty result, so such players get no fallback
        // message.
        Optional<Lobby> preferredLobby = plugin.storage().playerStateRepository().loadReturnLobby(player.getUniqueId())
                .flatMap(plugin.lobbyService()::findLobby);

        plugin.getServer().getScheduler().runTask(plugin, () -> {
            Location destination = plugin.lobbyService().joinDestination(player).orElse(null);
            // When the service offers no destination, the player stays where they joined and no
            // message is sent.
            if (destination == null) {
                return;
            }
            player.teleport(destination);
            // The fallback message needs both a saved lobby that still exists and an empty result
            // from resolving its location.
            if (preferredLobby.isPresent() && plugin.lobbyService().resolveLobbyLocation(preferredLobby.get().id()).isEmpty()) {
                plugin.messages().send(player, "spawn-fallback", "&eSaved lobby was unavailable, so you were sent to spawn.");
            }
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        Location location = player.getLocation();
        // Only lobbies in the player's current world are considered, so quitting in another world
        // clears the saved return lobby.
        Optional<Lobby> lobby = plugin.lobbyService().nearestLobbyInWorld(location);
        lobby.ifPresentOrElse(
                value -> plugin.lobbyService().markReturnLobby(player.getUniqueId(), value.id()),
                () -> plugin.lobbyService().clearReturnLobby(player.getUniqueId())
        );
    }
}
