/*
 * Builds chat strings from configured message templates by replacing %placeholder% tokens with
 * names, ticket counts and amounts formatted by the Vault Economy. Templates go into an immutable
 * enum map at construction, and each token is a precompiled literal pattern. Each format method
 * replaces only the first occurrence of each token. The pot and instant-win messages get the
 * prefix prepended, while the purchase and reminder messages do not.
 */
package us.dalralix.simplelottery;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class MessageFormatter {

  private final String prefix;
  private final Map<SLMessage, String> messages;
  private final Economy economy;
  private final String ticketSingle;
  private final String ticketMultiple;
  private final Pattern placeholderBuyer;
  private final Pattern placeholderNum;
  private final Pattern placeholderTicket;
  private final Pattern placeholderPrice;
  private final Pattern placeholderAmount;
  private final Pattern placeholderWinner;
  private final Pattern placeholderPot;

  MessageFormatter(String prefix, Map<SLMessage, String> messages, Economy economy,
      String ticketSingle, String ticketMultiple) {
    this.prefix = prefix;
    // immutableEnumMap copies the entries, so later changes to the caller's map have no effect
    // here.
    this.messages = Maps.immutableEnumMap(messages);
    this.economy = economy;
    this.ticketSingle = ticketSingle;
    this.ticketMultiple = ticketMultiple;
    placeholderBuyer = Pattern.compile("%buyer%", Pattern.LITERAL);
    placeholderNum = Pattern.compile("%num%", Pattern.LITERAL);
    placeholderTicket = Pattern.compile("%ticket%", Pattern.LITERAL);
    placeholderPrice = Pattern.compile("%price%", Pattern.LITERAL);
    placeholderAmount = Pattern.compile("%amount%", Pattern.LITERAL);
    placeholderWinner = Pattern.compile("%winner%", Pattern.LITERAL);
    placeholderPot = Pattern.compile("%pot%", Pattern.LITERAL);
  }

  public String formatPotMessage(Lottery lottery) {
    String potCurrentMessage = messages.get(SLMessage.POT_CURRENT);
    // The pot is tickets sold times the current ticket cost. For example, 12 tickets at 2.5 give
    // 30.0 before economy formatting.
    double potAmount = lottery.getTicketCount() * lottery.getTicketCost();
    // quoteReplacement stops dollar signs or backslashes in the formatted text from being read as
    // group references.
    return prefix + placeholderPot.matcher(potCurrentMessage)
        .replaceFirst(Matcher.quoteReplacement(economy.format(potAmount)));
  }

  public String formatPurchaseMessage(CommandSender sender, int count, double price) {
    String msg = messages.get(SLMessage.PLAYER_TICKET_PURCHASE);
    msg = placeholderBuyer.matcher(msg).replaceFirst(Matcher.quoteReplacement(sender.getName()));
    // A decimal integer holds no dollar sign or backslash, so it is inserted without quoting.
    msg = placeholderNum.matcher(msg).replaceFirst(String.valueOf(count));
    // Counts above one use the plural word. A count of 1, 0 or less uses the singular.
    msg = placeholderTicket.matcher(msg)
        .replaceFirst(Matcher.quoteReplacement(count > 1 ? ticketMultiple : ticketSingle));
    msg = placeholderPrice.matcher(msg).replaceFirst(Matcher.quoteReplacement(economy.format(price)));
    return msg;
  }

  public String formatInstantWinMessage(OfflinePlayer winner, double playerWinnings) {
    String winMessage = messages.get(SLMessage.DRAW_WIN_INSTANT);
    winMessage = placeholderWinner.matcher(winMessage)
        .replaceFirst(Matcher.quoteReplacement(winner.getName()));
    winMessage = placeholderAmount.matcher(winMessage)
        .replaceFirst(Matcher.quoteReplacement(economy.format(playerWinnings)));
    return prefix + winMessage;
  }

  public String formatJoinWinNotification(double playerWinnings) {
    return placeholderAmount.matcher(messages.get(SLMessage.DRAW_WIN_REMINDER))
        .replaceFirst(Matcher.quoteReplacement(economy.format(playerWinnings)));
  }

  public String getMessage(SLMessage message) {
    return messages.get(message);
  }

  public String getPrefix() {
    return prefix;
  }

  public String getTicketSingle() {
    return ticketSingle;
  }

  public String getTicketMultiple() {
    return ticketMultiple;
  }

}
