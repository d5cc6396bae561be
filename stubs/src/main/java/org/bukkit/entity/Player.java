// Stand-in for the Bukkit/Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A player; teleports and opened inventories are printed. */
public class Player extends HumanEntity {
    private final UUID uniqueId;
    private Location location;
    private Inventory openInventory;

    public Player(String name, UUID uniqueId, Location location) {
        super(name, false);
        this.uniqueId = uniqueId;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location;
    }

    public boolean teleport(Location destination) {
        this.location = destination;
        System.out.println("[" + getName() + "] teleported to " + destination);
        return true;
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        this.openInventory = inventory;
        System.out.println("[" + getName() + "] opened \"" + ChatColor.stripColor(inventory.getTitle()) + "\"");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            String name = item == null || !item.hasItemMeta() ? "" : ChatColor.stripColor(item.getItemMeta().getDisplayName());
            // Items with a blank name (filler) are left out of the listing.
            if (item != null && !name.isBlank()) {
                System.out.println("  slot " + slot + ": " + item.getType() + " " + name);
            }
        }
    }

    public void closeInventory() {
        openInventory = null;
    }
}
