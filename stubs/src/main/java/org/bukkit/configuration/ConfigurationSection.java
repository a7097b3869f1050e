// Stand-in for the Bukkit API interface of the same name. Paths are dotted: "a.b" is key b of
// section a.
package org.bukkit.configuration;

import java.util.Map;

public interface ConfigurationSection {
    Object get(String path);

    String getString(String path);

    int getInt(String path);

    int getInt(String path, int def);

    boolean getBoolean(String path);

    double getDouble(String path);

    boolean isConfigurationSection(String path);

    ConfigurationSection getConfigurationSection(String path);

    Map<String, Object> getValues(boolean deep);

    /**
     * Sets the value at path, making the sections on the way; a null value removes it.
     */
    void set(String path, Object value);
}
