/*
 * Immutable lobby entry holding an id, display name, icon material, visibility flag and stored
 * location. Each with method returns a new copy with one component replaced and the id unchanged,
 * so callers must keep the returned value.
 */
package com.solrero.lobbymanager.model;

import org.bukkit.Material;

public record Lobby(
    String id,
    String displayName,
    Material icon,
    boolean visible,
    SerializedLocation location
) {

  public Lobby withDisplayName(String newDisplayName) {
    return new Lobby(id, newDisplayName, icon, visible, location);
  }

  public Lobby withIcon(Material newIcon) {
    return new Lobby(id, displayName, newIcon, visible, location);
  }

  public Lobby withVisible(boolean newVisible) {
    return new Lobby(id, displayName, icon, newVisible, location);
  }

  public Lobby withLocation(SerializedLocation newLocation) {
    return new Lobby(id, displayName, icon, visible, newLocation);
  }
}
