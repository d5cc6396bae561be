/*
 * Keeps an in-memory copy of the spawn point and every lobby, loaded from a storage provider, and
 * answers queries and applies edits against that copy. Each write goes to storage first and only
 * then to the cache, so a storage call that throws leaves the cache unchanged. Lobby ids are
 * lowercased on creation and on lookup. Locations are held in serialized form and turned into live
 * Bukkit locations only when resolved. Per-player return lobbies live only in storage and are read
 * and cleared in one step when a player joins.
 */
package com.solrero.lobbymanager.service;

import com.solrero.lobbymanager.LobbyManagerPlugin;
import com.solrero.lobbymanager.config.PluginSettings;
import com.solrero.lobbymanager.model.Lobby;
import com.solrero.lobbymanager.model.SerializedLocation;
import com.solrero.lobbymanager.storage.StorageProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;

public final class LobbyService {

    private final LobbyManagerPlugin plugin;
    private StorageProvider storageProvider;
    private PluginSettings settings;
    private SerializedLocation spawn;
    /**
     * Keyed by lobby id exactly as stored; the listing methods sort their own output rather than
     * relying on this map's order.
     */
    private final Map<String, Lobby> lobbies = new LinkedHashMap<>();

    public LobbyService(LobbyManagerPlugin plugin, StorageProvider storageProvider, PluginSettings settings) {
        this.plugin = plugin;
        // The constructor delegates to reload, so the first load and later reloads run the same
        // code.
        reload(storageProvider, settings);
    }

    public void reload(StorageProvider storageProvider, PluginSettings settings) {
        this.storageProvider = storageProvider;
        this.settings = settings;
        // A null spawn means none has been saved yet; spawn() and resolveSpawnLocation turn it
        // into an empty Optional.
        this.spawn = storageProvider.spawnRepository().load().orElse(null);

        // The cache is cleared before refilling, so lobbies deleted from storage since the last
        // load do not linger.
        lobbies.clear();
        for (Lobby lobby : storageProvider.lobbyRepository().findAll()) {
            lobbies.put(lobby.id(), lobby);
        }
    }

    public Optional<SerializedLocation> spawn() {
        return Optional.ofNullable(spawn);
    }

    public void saveSpawn(Location location) {
        SerializedLocation serialized = SerializedLocation.fromLocation(location);
        storageProvider.spawnRepository().save(serialized);
        // The cache is updated only after save returns, so a failed save keeps the previous spawn.
        this.spawn = serialized;
    }

    public List<Lobby> allLobbies() {
        return lobbies.values().stream()
                .sorted(Comparator.comparing(Lobby::id))
                .toList();
    }

    public List<Lobby> visibleLobbies() {
        return lobbies.values().stream()
                .filter(Lobby::visible)
                .sorted(Comparator.comparing(Lobby::displayName, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    public Optional<Lobby> findLobby(String id) {
        // The argument is lowercased with Locale.ROOT, so "Main" finds the lobby stored under
        // "main"; a null id throws.
        return Optional.ofNullable(lobbies.get(id.toLowerCase(Locale.ROOT)));
    }

    public Lobby createLobby(String id) {
        // Lowercases and then trims, so " Arena " becomes "arena".
        String normalizedId = normalizeId(id);
        // New lobbies start at the spawn of the first world in the server's list; getFirst throws
        // if that list is empty.
        World defaultWorld = plugin.getServer().getWorlds().getFirst();
        Lobby lobby = new Lobby(
                normalizedId,
                prettifyName(normalizedId),
                settings.defaultIcon(),
                true,
                SerializedLocation.fromLocation(defaultWorld.getSpawnLocation())
        );
        storageProvider.lobbyRepository().save(lobby);
        // put replaces any cached lobby with the same id.
        lobbies.put(normalizedId, lobby);
        return lobby;
    }

    public void saveLobby(Lobby lobby) {
        storageProvider.lobbyRepository().save(lobby);
        lobbies.put(lobby.id(), lobby);
    }

    public void deleteLobby(String id) {
        storageProvider.lobbyRepository().delete(id);
        // The id is used as given, without normalizeId.
        lobbies.remove(id);
    }

    public boolean isValidLobbyId(String value) {
        // Accepts one or more lowercase ASCII letters, digits, underscores or hyphens, so an empty
        // string, uppercase letters or spaces fail; null returns false.
        return value != null && value.matches("[a-z0-9_-]+");
    }

    public String normalizeId(String value) {
        return value.toLowerCase(Locale.ROOT).trim();
    }

    public String prettifyName(String id) {
        // Both separators become spaces before splitting, so "spawn_hub-2" becomes the parts
        // "spawn", "hub" and "2", which join as "Spawn Hub 2".
        String[] parts = id.replace('-', ' ').replace('_', ' ').split("\\s+");
        List<String> words = new ArrayList<>();
        for (String part : parts) {
            // A leading separator yields an empty first part, as in "-pvp" giving "" and "pvp";
            // skipping it produces "Pvp".
            if (part.isBlank()) {
                continue;
            }
            words.add(part.substring(0, 1).toUpperCase(Locale.ROOT) + part.substring(1).toLowerCase(Locale.ROOT));
        }
        return String.join(" ", words);
    }

    public Optional<Location> resolveSpawnLocation() {
        // Empty both when no spawn is stored and when toLocation returns null.
        return spawn == null ? Optional.empty() : Optional.ofNullable(spawn.toLocation());
    }

    public Optional<Location> resolveLobbyLocation(String id) {
        return findLobby(id).map(Lobby::location).map(SerializedLocation::toLocation);
    }

    public Optional<Lobby> nearestLobbyInWorld(Location location) {
        // Only lobbies whose stored world name matches case-insensitively are compared. Squared
        // distance keeps the same order as true distance without a square root. A lobby whose
        // location does not resolve scores Double.MAX_VALUE, so it ranks after any lobby that does
        // resolve.
        return lobbies.values().stream()
                .filter(lobby -> lobby.location().world().equalsIgnoreCase(location.getWorld().getName()))
                .min(Comparator.comparingDouble(lobby -> lobby.location().toLocation() == null
                        ? Double.MAX_VALUE
                        : lobby.location().toLocation().distanceSquared(location)));
    }

    public void markReturnLobby(UUID playerId, String lobbyId) {
        storageProvider.playerStateRepository().saveReturnLobby(playerId, lobbyId);
    }

    public Optional<Lobby> consumeReturnLobby(UUID playerId) {
        Optional<String> lobbyId = storageProvider.playerStateRepository().loadReturnLobby(playerId);
        // The stored value is cleared whether or not the lobby still exists, so a return target is
        // used at most once.
        storageProvider.playerStateRepository().clearReturnLobby(playerId);
        return lobbyId.flatMap(this::findLobby);
    }

    public void clearReturnLobby(UUID playerId) {
        storageProvider.playerStateRepository().clearReturnLobby(playerId);
    }

    public String storageDescription() {
        return storageProvider.description();
    }

    public Material defaultIcon() {
        return settings.defaultIcon();
    }

    public Lobby updateLobbyLocation(String lobbyId, Location location) {
        // orElseThrow throws NoSuchElementException for an unknown id; saveLobby then writes to
        // storage and the cache.
        Lobby updated = findLobby(lobbyId).orElseThrow().withLocation(SerializedLocation.fromLocation(location));
        saveLobby(updated);
        return updated;
    }

    public Lobby updateDisplayName(String lobbyId, String displayName) {
        Lobby updated = findLobby(lobbyId).orElseThrow().withDisplayName(displayName);
        saveLobby(updated);
        return updated;
    }

    public Lobby updateIcon(String lobbyId, Material icon) {
        Lobby updated = findLobby(lobbyId).orElseThrow().withIcon(icon);
        saveLobby(updated);
        return updated;
    }

    public Lobby toggleVisibility(String lobbyId) {
        Lobby updated = findLobby(lobbyId).orElseThrow();
        // The flag is read from the cached lobby, so calling this twice restores the original
        // visibility.
        updated = updated.withVisible(!updated.visible());
        saveLobby(updated);
        return updated;
    }

    public Optional<Location> joinDestination(Player player) {
        Optional<Lobby> returnLobby = consumeReturnLobby(player.getUniqueId());
        if (returnLobby.isPresent()) {
            // If there is no return lobby, or its location resolves to null, this falls back to
            // the spawn; the stored return lobby has already been cleared either way.
            Location location = returnLobby.get().location().toLocation();
            if (location != null) {
                return Optional.of(location);
            }
        }
        return resolveSpawnLocation();
    }
}
