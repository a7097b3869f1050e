// Stand-in for the Bukkit API interface of the same name.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
}
