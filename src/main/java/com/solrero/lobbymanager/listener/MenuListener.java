/*
 * Routes clicks in the three plugin menus, recognised by their inventory holder type, to lobby
 * actions. Every click in those menus is cancelled, then the clicked item's action tag and lobby
 * id are read through MenuFactory and dispatched. Buttons that need chat input register a prompt
 * with PromptService and close the menu so the player can type. Toggle, set-location and delete
 * reopen a freshly built menu so it shows the change. Clicks from non-players, or on items without
 * an action, do nothing beyond the cancel.
 */
package com.solrero.lobbymanager.listener;

import com.solrero.lobbymanager.LobbyManagerPlugin;
import com.solrero.lobbymanager.menu.AdminPanelHolder;
import com.solrero.lobbymanager.menu.LobbyEditorHolder;
import com.solrero.lobbymanager.menu.LobbySelectorHolder;
import com.solrero.lobbymanager.menu.MenuFactory;
import com.solrero.lobbymanager.model.Lobby;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public final class MenuListener implements Listener {
    private final LobbyManagerPlugin plugin;
    private final MenuFactory menuFactory;

    public MenuListener(LobbyManagerPlugin plugin) {
        this.plugin = plugin;
        this.menuFactory = new MenuFactory(plugin);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // getInventory gives the top inventory of the view, so clicks in the player's own
        // inventory while one of these menus is open are caught and cancelled too.
        InventoryHolder holder = event.getInventory().getHolder();
        if (!(holder instanceof LobbySelectorHolder) && !(holder instanceof AdminPanelHolder) && !(holder instanceof LobbyEditorHolder)) {
            return;
        }

        // Cancelling comes before every early return below, so empty slots, untagged items and
        // non-player clicks still cannot move items.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        ItemStack item = event.getCurrentItem();
        String action = menuFactory.actionOf(item);
        // The lobby id is read for every action, though create and back never use it.
        String value = menuFactory.lobbyIdOf(item);
        if (action == null) {
            return;
        }

        switch (action) {
            case MenuFactory.ACTION_TELEPORT -> {
                Lobby lobby = plugin.lobbyService().findLobby(value).orElse(null);
                // A missing lobby and a lobby whose location gives no Location get the same reply.
                // The menu is closed on both paths.
                if (lobby == null || lobby.location().toLocation() == null) {
                    plugin.messages().send(player, "lobby-not-found", "&cThat lobby does not exist.");
                    player.closeInventory();
                    return;
                }
                player.teleport(lobby.location().toLocation());
                plugin.messages().send(player, "teleported-lobby", "&aTeleported to lobby &f{lobby}&a.", Map.of("lobby", lobby.displayName()));
                player.closeInventory();
            }
            // If the lobby no longer exists, nothing happens and the current menu stays open.
            case MenuFactory.ACTION_OPEN_EDITOR -> plugin.lobbyService().findLobby(value).ifPresent(lobby -> player.openInventory(menuFactory.buildLobbyEditor(lobby)));
            case MenuFactory.ACTION_CREATE -> {
                plugin.promptService().openCreateLobbyPrompt(player.getUniqueId());
                plugin.messages().send(player, "prompt-create-lobby", "&eEnter a unique lobby id in chat.");
                plugin.messages().send(player, "type-cancel", "&7Type your response in chat or type &fcancel &7to stop.");
                player.closeInventory();
            }
            case MenuFactory.ACTION_BACK -> player.openInventory(menuFactory.buildAdminPanel());
            case MenuFactory.ACTION_TOGGLE_VISIBILITY -> {
                // The editor is rebuilt from the lobby that toggleVisibility returns, not from a
                // second lookup.
                Lobby updated = plugin.lobbyService().toggleVisibility(value);
                plugin.messages().send(player, "lobby-updated", "&aUpdated lobby &f{name}&a.", Map.of("name", updated.displayName()));
                player.openInventory(menuFactory.buildLobbyEditor(updated));
            }
            case MenuFactory.ACTION_SET_DISPLAY_NAME -> {
                plugin.promptService().openDisplayNamePrompt(player.getUniqueId(), value);
                plugin.messages().send(player, "prompt-display-name", "&eEnter a new display name in chat.");
                plugin.messages().send(player, "type-cancel", "&7Type your response in chat or type &fcancel &7to stop.");
                player.closeInventory();
            }
            case MenuFactory.ACTION_SET_ICON -> {
                plugin.promptService().openIconPrompt(player.getUniqueId(), value);
                plugin.messages().send(player, "prompt-icon", "&eEnter a valid Material name in chat, like &fCOMPASS&e.");
                plugin.messages().send(player, "type-cancel", "&7Type your response in chat or type &fcancel &7to stop.");
                player.closeInventory();
            }
            case MenuFactory.ACTION_SET_LOCATION -> {
                plugin.lobbyService().updateLobbyLocation(value, player.getLocation());
                // The message names the lobby by its id rather than its display name.
                plugin.messages().send(player, "lobby-updated", "&aUpdated lobby &f{name}&a.", Map.of("name", value));
                // The lobby is looked up again after the update, so the reopened editor shows the
                // new location.
                plugin.lobbyService().findLobby(value).ifPresent(lobby -> player.openInventory(menuFactory.buildLobbyEditor(lobby)));
            }
            case MenuFactory.ACTION_DELETE -> {
                // The message uses the id, because the lobby is already gone when it is sent.
                plugin.lobbyService().deleteLobby(value);
                plugin.messages().send(player, "lobby-deleted", "&cDeleted lobby &f{name}&c.", Map.of("name", value));
                player.openInventory(menuFactory.buildAdminPanel());
            }
            // Unknown action tags are ignored, and the click stays cancelled.
            default -> {
            }
        }
    }
}
