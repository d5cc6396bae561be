/*
 * Tracks at most one pending input prompt per player. Opening any prompt replaces that player's
 * previous one, and callers read it with get or take it with remove once it is answered.
 */
package com.solrero.lobbymanager.service;

import com.solrero.lobbymanager.LobbyManagerPlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PromptService {

    private final LobbyManagerPlugin plugin;

    public enum PromptType {
        CREATE_LOBBY,
        DISPLAY_NAME,
        ICON
    }

    /**
     * lobbyId is null for CREATE_LOBBY, which has no lobby yet, and names the target lobby for the
     * other two types.
     */
    public record PromptRequest(PromptType type, String lobbyId) {
    }

    /**
     * ConcurrentHashMap lets prompts be opened and removed from different threads without extra
     * locking.
     */
    private final Map<UUID, PromptRequest> requests = new ConcurrentHashMap<>();

    public PromptService(LobbyManagerPlugin plugin) {
        this.plugin = plugin;
    }

    public void openCreateLobbyPrompt(UUID playerId) {
        requests.put(playerId, new PromptRequest(PromptType.CREATE_LOBBY, null));
    }

    public void openDisplayNamePrompt(UUID playerId, String lobbyId) {
        requests.put(playerId, new PromptRequest(PromptType.DISPLAY_NAME, lobbyId));
    }

    public void openIconPrompt(UUID playerId, String lobbyId) {
        requests.put(playerId, new PromptRequest(PromptType.ICON, lobbyId));
    }

    /**
     * Returns null when the player has no pending prompt.
     */
    public PromptRequest remove(UUID playerId) {
        return requests.remove(playerId);
    }

    public PromptRequest get(UUID playerId) {
        return requests.get(playerId);
    }

    public boolean hasPrompt(UUID playerId) {
        return requests.containsKey(playerId);
    }
}
