package us.dalralix.simplelottery;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /lottery buy &lt;amount&gt;, open to every player.
 */
class LotteryCommand implements CommandExecutor {

  private final SimpleLottery sl;

  public LotteryCommand(SimpleLottery sl) {
    this.sl = sl;
  }

  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    if (args.length < 2 || !args[0].equalsIgnoreCase("buy")) {
      // Returning false makes Bukkit show the command's usage message.
      return false;
    }
    // buyTicket charges the sender as a Player.
    if (!(sender instanceof Player)) {
      sender.sendMessage(sl.getPrefix() + "Only players can buy tickets.");
      return true;
    }
    int amount;
    try {
      amount = Integer.parseInt(args[1]);
    } catch (NumberFormatException e) {
      // buyTicket answers any amount below 1 with "Please specify a valid quantity."
      amount = 0;
    }
    sl.buyTicket(sender, amount);
    return true;
  }

}
