// Stand-in for the Bukkit API interface of the same name.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    String getName();

    Server getServer();

    void onEnable();

    void onDisable();
}
