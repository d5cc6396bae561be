// Stand-in for the Bukkit/Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit.inventory.meta;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    private String displayName;
    private List<String> lore;
    private final Set<ItemFlag> itemFlags = EnumSet.noneOf(ItemFlag.class);
    private final PersistentDataContainer persistentDataContainer = new PersistentDataContainer();

    public ItemMeta copy() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.lore = lore;
        copy.itemFlags.addAll(itemFlags);
        copy.persistentDataContainer.putAll(persistentDataContainer);
        return copy;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    /**
     * Flags are only stored and copied here; Bukkit's ItemMeta also reads them back through
     * hasItemFlag and getItemFlags.
     */
    public void addItemFlags(ItemFlag... flags) {
        itemFlags.addAll(List.of(flags));
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentDataContainer;
    }
}
