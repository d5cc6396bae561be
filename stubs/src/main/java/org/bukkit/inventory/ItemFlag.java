// Stand-in for the Bukkit/Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES
}
