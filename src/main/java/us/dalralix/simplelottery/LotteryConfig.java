/*
 * Immutable holder for settings passed to its constructor. These are the tax toggle, the tax
 * percentage and the receiving account, the ticket price, a maximum ticket count, and the
 * automatic draw toggle with its threshold. Each getter returns its field unchanged.
 */
package us.dalralix.simplelottery;

import org.bukkit.OfflinePlayer;

/**
 * Holds all read-only configuration information.
 */
public class LotteryConfig {

  private final boolean taxEnabled;
  private final double taxPercent;
  private final OfflinePlayer taxAccount;
  private final double ticketPrice;
  private final int ticketsMax;
  private final boolean drawAutoEnabled;
  private final int drawAutoThreshold;

  /**
   * Stores every value exactly as given, with no range or null checks. Callers must supply a
   * sensible percentage, price, maximum and threshold.
   */
  public LotteryConfig(boolean taxEnabled, double taxPercent, OfflinePlayer taxAccount,
      double ticketPrice, int ticketsMax, boolean drawAutoEnabled, int drawAutoThreshold) {
    this.taxEnabled = taxEnabled;
    this.taxPercent = taxPercent;
    this.taxAccount = taxAccount;
    this.ticketPrice = ticketPrice;
    this.ticketsMax = ticketsMax;
    this.drawAutoEnabled = drawAutoEnabled;
    this.drawAutoThreshold = drawAutoThreshold;
  }

  public boolean isTaxEnabled() {
    return taxEnabled;
  }

  public double getTaxPercent() {
    return taxPercent;
  }

  public OfflinePlayer getTaxAccount() {
    return taxAccount;
  }

  public double getTicketPrice() {
    return ticketPrice;
  }

  public int getTicketsMax() {
    return ticketsMax;
  }

  public boolean isDrawAutoEnabled() {
    return drawAutoEnabled;
  }

  public int getDrawAutoThreshold() {
    return drawAutoThreshold;
  }

}
