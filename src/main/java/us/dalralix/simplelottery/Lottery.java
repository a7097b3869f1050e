/*
 * Declares the operations of a ticket lottery: a per-ticket cost, adding and removing tickets by
 * player UUID or OfflinePlayer, per-player and total counts, a random draw, a reset, and a
 * UUID-to-count map.
 */
package us.dalralix.simplelottery;

import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

public interface Lottery {

  double getTicketCost();

  void setTicketCost(double ticketCost);

  int getTicketCount();

  OfflinePlayer draw();

  void reset();

  void addTicket(UUID player);

  void addTicket(OfflinePlayer player);

  void addTicket(UUID player, int count);

  void addTicket(OfflinePlayer player, int count);

  boolean removeTicket(UUID player);

  boolean removeTicket(OfflinePlayer player);

  int removeAllTickets(UUID player);

  int removeAllTickets(OfflinePlayer player);

  int getTicketCount(UUID player);

  int getTicketCount(OfflinePlayer player);

  Map<UUID, Integer> getPlayerTickets();

}
