// Stand-in for the Bukkit API abstract class of the same name.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();
}
