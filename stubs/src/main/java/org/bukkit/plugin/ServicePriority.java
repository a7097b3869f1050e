// Stand-in for the Bukkit API enum of the same name.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
