// Stand-in for the Bukkit/Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class HumanEntity extends CommandSender {
    public HumanEntity(String name, boolean op) {
        super(name, op);
    }
}
