// Stand-in for the Bukkit/Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit;

import java.util.List;
import java.util.Set;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final List<World> worlds;
    private final Set<String> defaultPermissions;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    /** defaultPermissions: the permissions every player has, not only operators. */
    public Server(List<World> worlds, Set<String> defaultPermissions) {
        this.worlds = worlds;
        this.defaultPermissions = defaultPermissions;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public World getWorld(String name) {
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    public Set<String> getDefaultPermissions() {
        return defaultPermissions;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
