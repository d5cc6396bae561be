/*
 * Builds three chest menus: the player lobby selector, the admin panel and a per-lobby editor.
 * Every clickable item is tagged in its persistent data container with an action string, plus a
 * lobby id where one applies. Each menu gets its own holder type, so a click can be traced to its
 * menu by holder, and its tags can then be read back with actionOf and lobbyIdOf instead of
 * matching item names. Each menu is first given a glass-pane border, and lobbies are then laid
 * into the inner grid slots in list order.
 */
package com.solrero.lobbymanager.menu;

import com.solrero.lobbymanager.LobbyManagerPlugin;
import com.solrero.lobbymanager.model.Lobby;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class MenuFactory {

  /**
   * Values written under the action key and returned by actionOf. Every item in a menu carries
   * exactly one of them.
   */
  public static final String ACTION_OPEN_EDITOR = "open_editor";
  public static final String ACTION_CREATE = "create";
  public static final String ACTION_SET_LOCATION = "set_location";
  public static final String ACTION_SET_DISPLAY_NAME = "set_display_name";
  public static final String ACTION_SET_ICON = "set_icon";
  public static final String ACTION_TOGGLE_VISIBILITY = "toggle_visibility";
  public static final String ACTION_DELETE = "delete";
  public static final String ACTION_TELEPORT = "teleport";
  public static final String ACTION_BACK = "back";

  private final LobbyManagerPlugin plugin;
  /**
   * Both keys are namespaced by this plugin, so entries other plugins store in the same container
   * cannot collide with them.
   */
  private final NamespacedKey actionKey;
  private final NamespacedKey lobbyIdKey;

  public MenuFactory(LobbyManagerPlugin plugin) {
    this.plugin = plugin;
    this.actionKey = new NamespacedKey(plugin, "action");
    this.lobbyIdKey = new NamespacedKey(plugin, "lobby-id");
  }

  public Inventory buildLobbySelector() {
    LobbySelectorHolder holder = new LobbySelectorHolder();
    // Fifty-four slots make six rows. The border takes rows 0 and 5 and columns 0 and 8, leaving
    // 28 inner slots: 10-16, 19-25, 28-34 and 37-43.
    Inventory inventory = Bukkit.createInventory(holder, 54, plugin.messages().colorize(plugin.settings().lobbyTitle()));
    holder.setInventory(inventory);

    fillBorder(inventory);

    // Only visible lobbies are listed. Any after the 28th are left out, because the loop stops
    // once nextGridSlot returns -1.
    List<Lobby> lobbies = plugin.lobbyService().visibleLobbies();
    int slot = 10;
    for (Lobby lobby : lobbies) {
      inventory.setItem(slot, actionItem(
          lobby.icon(),
          lobby.displayName(),
          List.of("&7Click to teleport", "&8ID: &f" + lobby.id()),
          ACTION_TELEPORT,
          lobby.id()
      ));
      slot = nextGridSlot(slot);
      if (slot == -1) {
        break;
      }
    }

    return inventory;
  }

  public Inventory buildAdminPanel() {
    AdminPanelHolder holder = new AdminPanelHolder();
    Inventory inventory = Bukkit.createInventory(holder, 54, plugin.messages().colorize(plugin.settings().adminTitle()));
    holder.setInventory(inventory);

    fillBorder(inventory);

    // Slot 49 sits in the bottom border row, so this must run after fillBorder or the pane would
    // replace the button. With a null lobby id only the action tag is written.
    inventory.setItem(49, actionItem(
        Material.ANVIL,
        "&aCreate Lobby",
        List.of("&7Create a new named lobby", "&7using a quick chat prompt"),
        ACTION_CREATE,
        null
    ));

    // The admin view lists every lobby, hidden ones included, with the same 28-slot limit, and
    // prefixes each name with &f before colorizing.
    List<Lobby> allLobbies = plugin.lobbyService().allLobbies();
    int slot = 10;
    for (Lobby lobby : allLobbies) {
      inventory.setItem(slot, actionItem(
          lobby.icon(),
          "&f" + lobby.displayName(),
          List.of(
              "&8ID: &f" + lobby.id(),
              "&7Visible: " + (lobby.visible() ? "&aYes" : "&cNo"),
              "&eClick to manage"
          ),
          ACTION_OPEN_EDITOR,
          lobby.id()
      ));
      slot = nextGridSlot(slot);
      if (slot == -1) {
        break;
      }
    }
    return inventory;
  }

  public Inventory buildLobbyEditor(Lobby lobby) {
    LobbyEditorHolder holder = new LobbyEditorHolder(lobby.id());
    // The display name is inserted into the raw template first, so it passes through colorize
    // together with the rest of the title.
    String title = plugin.settings().editorTitle().replace("{name}", lobby.displayName());
    // Twenty-seven slots make three rows. After the border only slots 10-16 are free; the buttons
    // use all of these except 13, which stays empty.
    Inventory inventory = Bukkit.createInventory(holder, 27, plugin.messages().colorize(title));
    holder.setInventory(inventory);

    fillBorder(inventory);

    inventory.setItem(10, actionItem(
        Material.ENDER_PEARL,
        "&bSet Location",
        List.of("&7Save your current position", "&7as this lobby's teleport point"),
        ACTION_SET_LOCATION,
        lobby.id()
    ));
    inventory.setItem(11, actionItem(
        Material.NAME_TAG,
        "&eRename Display",
        List.of("&7Current: &f" + lobby.displayName(), "&7Uses chat input"),
        ACTION_SET_DISPLAY_NAME,
        lobby.id()
    ));
    inventory.setItem(12, actionItem(
        lobby.icon(),
        "&dChange Icon",
        List.of("&7Current: &f" + lobby.icon().name(), "&7Uses chat input"),
        ACTION_SET_ICON,
        lobby.id()
    ));
    // The dye mirrors the current state: lime when visible, gray when hidden.
    inventory.setItem(14, actionItem(
        lobby.visible() ? Material.LIME_DYE : Material.GRAY_DYE,
        "&aToggle Visibility",
        List.of("&7Current: " + (lobby.visible() ? "&aVisible" : "&cHidden"), "&7Hidden lobbies are removed from", "&7the player selector"),
        ACTION_TOGGLE_VISIBILITY,
        lobby.id()
    ));
    inventory.setItem(15, actionItem(
        Material.REDSTONE_TORCH,
        "&cDelete Lobby",
        List.of("&7Remove this lobby entry", "&7from storage immediately"),
        ACTION_DELETE,
        lobby.id()
    ));
    inventory.setItem(16, actionItem(
        Material.COMPASS,
        "&fBack",
        List.of("&7Return to the admin panel"),
        ACTION_BACK,
        lobby.id()
    ));

    return inventory;
  }

  /**
   * Returns null for empty slots, for items without meta, and for items whose container has no
   * action entry, such as the border panes. A null result therefore marks a click with nothing to
   * do.
   */
  public String actionOf(ItemStack itemStack) {
    if (itemStack == null || !itemStack.hasItemMeta()) {
      return null;
    }
    return itemStack.getItemMeta().getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
  }

  /**
   * Null in the same cases, and also for the Create button, which is built without a lobby id.
   */
  public String lobbyIdOf(ItemStack itemStack) {
    if (itemStack == null || !itemStack.hasItemMeta()) {
      return null;
    }
    return itemStack.getItemMeta().getPersistentDataContainer().get(lobbyIdKey, PersistentDataType.STRING);
  }

  private ItemStack actionItem(
      Material material,
      String name,
      List<String> lore,
      String action,
      String lobbyId
  ) {
    ItemStack itemStack = new ItemStack(material);
    ItemMeta itemMeta = itemStack.getItemMeta();
    itemMeta.setDisplayName(plugin.messages().colorize(name));
    itemMeta.setLore(lore.stream().map(plugin.messages()::colorize).toList());
    // Suppresses attribute lines in the tooltip, so only the name and lore appear.
    itemMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
    itemMeta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, action);
    if (lobbyId != null) {
      itemMeta.getPersistentDataContainer().set(lobbyIdKey, PersistentDataType.STRING, lobbyId);
    }
    // getItemMeta hands out a copy, so the name, lore, flags and tags take effect only once the
    // meta is written back here.
    itemStack.setItemMeta(itemMeta);
    return itemStack;
  }

  private void fillBorder(Inventory inventory) {
    // The single-space name gives the panes an almost blank tooltip instead of the default item
    // name.
    ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
    ItemMeta meta = filler.getItemMeta();
    meta.setDisplayName(" ");
    filler.setItemMeta(meta);

    for (int i = 0; i < inventory.getSize(); i++) {
      // Covers the top row, the bottom row, the left column (i % 9 == 0) and the right column (i %
      // 9 == 8). In a 27-slot menu this marks 0-9 and 17-26, leaving 10-16 free.
      if (i < 9 || i >= inventory.getSize() - 9 || i % 9 == 0 || i % 9 == 8) {
        inventory.setItem(i, filler);
      }
    }
  }

  // Advances to the next inner slot, skipping the border columns; -1 once the grid is full.
  private int nextGridSlot(int current) {
    // Tracing from 16: next is 17, a right-border cell, so it jumps by 2 to 19, the first inner
    // slot of the next row. From 43 it reaches 44, jumps to 46, crosses the limit and returns -1,
    // so at most 28 slots are filled.
    int next = current + 1;
    if (next % 9 == 8) {
      next += 2;
    }
    return next >= 44 ? -1 : next;
  }
}
