// Stand-in for the Bukkit API class of the same name. The stand-in plugin manager finds handlers
// on the registered listeners, so this list holds nothing.
package org.bukkit.event;

public class HandlerList {
}
