package com.solrero.lobbymanager.model;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * A location stored by world name, so it can be saved while its world is not loaded.
 */
public record SerializedLocation(String world, double x, double y, double z, float yaw, float pitch) {

  public static SerializedLocation fromLocation(Location location) {
    return new SerializedLocation(location.getWorld().getName(), location.getX(), location.getY(), location.getZ(),
        location.getYaw(), location.getPitch());
  }

  /**
   * Null when the world is not loaded.
   */
  public Location toLocation() {
    World loadedWorld = Bukkit.getWorld(world);
    return loadedWorld == null ? null : new Location(loadedWorld, x, y, z, yaw, pitch);
  }
}
