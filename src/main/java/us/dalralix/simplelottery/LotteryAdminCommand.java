/*
 * Handles an admin command whose first argument selects draw, count or remove, and each acts on
 * the plugin's current lottery. The sender must hold lottery.admin. A missing or unknown
 * subcommand returns false, so Bukkit shows the command's usage text.
 */
package us.dalralix.simplelottery;

import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

class LotteryAdminCommand implements CommandExecutor {

  private final SimpleLottery sl;

  public LotteryAdminCommand(SimpleLottery sl) {
    this.sl = sl;
  }

  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    if (!sender.hasPermission("lottery.admin")) {
      sender.sendMessage(sl.getPrefix() + sl.getMessage(SLMessage.PLAYER_PERMISSION_INSUFFICIENT));
      return true;
    }
    if (args.length < 1) {
      return false;
    }
    Lottery lottery = sl.getLottery();
    switch (args[0].toLowerCase()) {
      case "draw":
        // Only a false result from drawTicket produces this notice. A successful draw sends
        // nothing from here.
        if (!sl.drawTicket()) {
          sender.sendMessage(sl.getPrefix() + "Not enough tickets have been drawn.");
        }
        break;
      case "count":
        sender.sendMessage(sl.getPrefix() + "Tickets sold: " + lottery.getTicketCount());
        // Lists each player's ticket count. The stored UUID is turned into a display name through
        // the server's offline player lookup.
        for (Map.Entry<UUID, Integer> p : lottery.getPlayerTickets().entrySet()) {
          sender.sendMessage(
              sl.getServer().getOfflinePlayer(p.getKey()).getName() + ": " + p.getValue());
        }
        break;
      case "remove":
        if (args.length >= 2) {
          // Resolves the player by the name in the second argument. removeAllTickets returns how
          // many tickets it deleted, so zero means the player held none.
          OfflinePlayer p = sl.getServer().getOfflinePlayer(args[1]);
          if (lottery.removeAllTickets(p) > 0) {
            sender.sendMessage(sl.getPrefix() + "Tickets were removed for " + p.getName() + ".");
          } else {
            sender.sendMessage(sl.getPrefix() + "No tickets were removed.");
          }
        } else {
          sender.sendMessage(sl.getPrefix() + "Specify a player.");
        }
        break;
      default:
        return false;
    }
    return true;
  }

}
