// Stand-in for the Bukkit/Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(false),
    ANVIL(true),
    BEACON(true),
    BLACK_STAINED_GLASS_PANE(true),
    COMPASS(true),
    DIAMOND(true),
    ENDER_PEARL(true),
    GRAY_DYE(true),
    GRASS_BLOCK(true),
    LIME_DYE(true),
    NAME_TAG(true),
    NETHER_STAR(true),
    REDSTONE_TORCH(true),
    WATER(false);

    private final boolean item;

    Material(boolean item) {
        this.item = item;
    }

    public boolean isItem() {
        return item;
    }

    /**
     * Matches the name case-insensitively, with spaces or hyphens read as underscores and an
     * optional "minecraft:" prefix; null when nothing matches.
     */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[ -]+", "_");
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }
}
