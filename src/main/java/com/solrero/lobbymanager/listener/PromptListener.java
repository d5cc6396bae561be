/*
 * Takes a player's next chat message as the answer to a pending PromptService prompt: create a
 * lobby, or change a lobby's display name or icon. The chat event is cancelled so the answer is
 * not broadcast. Because the event fires asynchronously, handling moves to the main server thread
 * through the scheduler. The pending prompt is removed first; invalid answers reopen the same
 * prompt and ask again, while "cancel" ends it. Successful changes open the lobby editor showing
 * the result.
 */
package com.solrero.lobbymanager.listener;

import com.solrero.lobbymanager.LobbyManagerPlugin;
import com.solrero.lobbymanager.menu.MenuFactory;
import com.solrero.lobbymanager.model.Lobby;
import com.solrero.lobbymanager.service.PromptService;

import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public final class PromptListener implements Listener {
    private final LobbyManagerPlugin plugin;
    private final MenuFactory menuFactory;

    public PromptListener(LobbyManagerPlugin plugin) {
        this.plugin = plugin;
        this.menuFactory = new MenuFactory(plugin);
    }

    @EventHandler
    public void onAsyncChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        PromptService.PromptRequest request = plugin.promptService().get(player.getUniqueId());
        // Players with no pending prompt chat normally.
        if (request == null) {
            return;
        }

        event.setCancelled(true);
        // The message is trimmed, so " cancel " still counts as cancel and ids or names lose stray
        // spaces.
        String message = event.getMessage().trim();
        plugin.getServer().getScheduler().runTask(plugin, () -> handlePrompt(player, request, message));
    }

    private void handlePrompt(Player player, PromptService.PromptRequest request, String message) {
        // Removal comes before validation, and each retry below opens a fresh prompt of the same
        // type.
        plugin.promptService().remove(player.getUniqueId());

        // This check comes before any prompt type is handled, so "cancel" in any case can never
        // become a lobby id, display name or icon.
        if (message.equalsIgnoreCase("cancel")) {
            plugin.messages().send(player, "action-cancelled", "&7Action cancelled.");
            return;
        }

        if (request.type() == PromptService.PromptType.CREATE_LOBBY) {
            // The id is normalised before both the validity and duplicate checks, so they test the
            // same form that createLobby receives.
            String id = plugin.lobbyService().normalizeId(message);
            if (!plugin.lobbyService().isValidLobbyId(id)) {
                plugin.promptService().openCreateLobbyPrompt(player.getUniqueId());
                plugin.messages().send(player, "invalid-name", "&cLobby ids must be lowercase letters, numbers, underscores, or hyphens.");
                plugin.messages().send(player, "type-cancel", "&7Type your response in chat or type &fcancel &7to stop.");
                return;
            }
            if (plugin.lobbyService().findLobby(id).isPresent()) {
                plugin.promptService().openCreateLobbyPrompt(player.getUniqueId());
                player.sendMessage(plugin.messages().colorize("&6LobbyManager+ &8» &cA lobby with that id already exists."));
                plugin.messages().send(player, "type-cancel", "&7Type your response in chat or type &fcancel &7to stop.");
                return;
            }

            Lobby lobby = plugin.lobbyService().createLobby(id);
            // The new lobby is placed where the player stands. It is then looked up again so the
            // editor shows that location.
            plugin.lobbyService().updateLobbyLocation(lobby.id(), player.getLocation());
            plugin.messages().send(player, "lobby-created", "&aCreated lobby &f{name}&a.", Map.of("name", lobby.id()));
            plugin.lobbyService().findLobby(lobby.id()).ifPresent(found -> player.openInventory(menuFactory.buildLobbyEditor(found)));
            return;
        }

        // For display name and icon prompts, the lobby id comes from the request. A lobby deleted
        // since the prompt opened ends the prompt with not-found and no retry.
        String lobbyId = request.lobbyId();
        Lobby lobby = plugin.lobbyService().findLobby(lobbyId).orElse(null);
        if (lobby == null) {
            plugin.messages().send(player, "lobby-not-found", "&cThat lobby does not exist.");
            return;
        }

        if (request.type() == PromptService.PromptType.DISPLAY_NAME) {
            // The trimmed chat text is passed as the new display name without further checks here.
            Lobby updated = plugin.lobbyService().updateDisplayName(lobbyId, message);
            plugin.messages().send(player, "lobby-updated", "&aUpdated lobby &f{name}&a.", Map.of("name", updated.displayName()));
            player.openInventory(menuFactory.buildLobbyEditor(updated));
            return;
        }

        if (request.type() == PromptService.PromptType.ICON) {
            // Input is uppercased before matching, so "compass" matches COMPASS. isItem rejects
            // materials that are not items.
            Material material = Material.matchMaterial(message.toUpperCase(Locale.ROOT));
            if (material == null || !material.isItem()) {
                plugin.promptService().openIconPrompt(player.getUniqueId(), lobbyId);
                plugin.messages().send(player, "invalid-material", "&cThat material is not valid.");
                plugin.messages().send(player, "type-cancel", "&7Type your response in chat or type &fcancel &7to stop.");
                return;
            }
            // If the request type matches none of the handled types, the prompt ends with no
            // reply.
            Lobby updated = plugin.lobbyService().updateIcon(lobbyId, material);
            plugin.messages().send(player, "lobby-updated", "&aUpdated lobby &f{name}&a.", Map.of("name", updated.displayName()));
            player.openInventory(menuFactory.buildLobbyEditor(updated));
        }
    }
}
