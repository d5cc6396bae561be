// Stand-in for the Bukkit/Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit.command;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

/** The console, or the base of a player. Messages are printed with the receiver's name in front. */
public class CommandSender {
    private final String name;
    private boolean op;

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Operators have every permission; others have those plugin.yml gives to everyone. */
    public boolean hasPermission(String permission) {
        return op || Bukkit.getServer().getDefaultPermissions().contains(permission);
    }

    public void sendMessage(String message) {
        for (String line : message.split("\n")) {
            System.out.println("[" + name + "] " + ChatColor.stripColor(line));
        }
    }
}
