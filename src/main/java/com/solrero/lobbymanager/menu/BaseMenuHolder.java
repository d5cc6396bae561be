package com.solrero.lobbymanager.menu;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Common holder of the plugin's menus. The inventory is set right after it is created.
 */
public abstract class BaseMenuHolder implements InventoryHolder {

  private Inventory inventory;

  public void setInventory(Inventory inventory) {
    this.inventory = inventory;
  }

  @Override
  public Inventory getInventory() {
    return inventory;
  }
}
