// Stand-in for the Bukkit API interface of the same name.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
