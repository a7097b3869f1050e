/*
 * Bukkit task that broadcasts the lottery's current pot to the server, using text built by the
 * MessageFormatter. When no players are online it returns early, so no message is built or sent.
 */
package us.dalralix.simplelottery;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

class PotBroadcastTask extends BukkitRunnable {

  private final JavaPlugin plugin;
  private final Lottery lottery;
  private final MessageFormatter messageFormatter;

  public PotBroadcastTask(JavaPlugin plugin, Lottery lottery, MessageFormatter messageFormatter) {
    this.plugin = plugin;
    this.lottery = lottery;
    this.messageFormatter = messageFormatter;
  }

  @Override
  public void run() {
    if (plugin.getServer().getOnlinePlayers().isEmpty()) {
      return;
    }
    String potMessage = messageFormatter.formatPotMessage(lottery);
    plugin.getServer().broadcastMessage(potMessage);
  }

}
