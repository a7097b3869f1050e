/*
 * Ticket lottery that stores one list element per ticket, so a draw is a uniform pick and each
 * player's odds equal their share of entries. getPlayerTickets builds a UUID-to-count map and
 * caches it. Every mutating call clears cacheValid, so stale counts are not served. The UUID
 * overloads convert through Bukkit's offline player lookup and delegate to the OfflinePlayer
 * versions.
 */
package us.dalralix.simplelottery;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

@Deprecated
public class LotteryImpl implements Lottery {
  private final List<OfflinePlayer> tickets = new ArrayList<OfflinePlayer>();
  /**
   * Null until getPlayerTickets first runs. It is read only while cacheValid is true.
   */
  private Map<UUID, Integer> cache;
  private boolean cacheValid;
  private double ticketCost;
  private final Random random;

  public LotteryImpl(double ticketCost) {
    this.ticketCost = ticketCost;
    random = new SecureRandom();
  }

  @Override
  public double getTicketCost() {
    return ticketCost;
  }

  @Override
  public void setTicketCost(double ticketCost) {
    this.ticketCost = ticketCost;
  }

  /**
   * @return the count of tickets sold
   */
  @Override
  public int getTicketCount() {
    return tickets.size();
  }

  @Override
  public OfflinePlayer draw() {
    // Picks an index in [0, size). With three tickets, nextInt(3) returning 2 selects the third
    // entry. With no tickets, nextInt(0) throws IllegalArgumentException.
    return tickets.get(random.nextInt(tickets.size()));
  }

  @Override
  public void reset() {
    cacheValid = false;
    tickets.clear();
  }

  @Override
  public void addTicket(OfflinePlayer player) {
    cacheValid = false;
    tickets.add(player);
  }

  @Override
  public void addTicket(OfflinePlayer player, int count) {
    cacheValid = false;
    for (int i = 0; i < count; i++) {
      tickets.add(player);
    }
  }

  @Override
  public boolean removeTicket(OfflinePlayer player) {
    cacheValid = false;
    // List.remove drops only the first element equal to player.
    if (tickets.remove(player)) {
      return true;
    }
    return false;
  }

  @Override
  public int removeAllTickets(OfflinePlayer player) {
    cacheValid = false;
    int removed = 0;
    // Each pass removes one occurrence and the loop stops when none remain, so a player holding 4
    // tickets yields 4.
    while (tickets.remove(player)) {
      removed++;
    }
    return removed;
  }

  /**
   * @param player the player to lookup
   * @return the number of tickets the player has purchased
   */
  @Override
  public int getTicketCount(OfflinePlayer player) {
    // Cached counts are keyed by UUID, and a player missing from the map holds no tickets.
    if (cacheValid) {
      Integer count = cache.get(player.getUniqueId());
      if (count == null) {
        return 0;
      }
      return count;
    }
    int count = 0;
    // Without a valid cache, tickets are counted by comparing UUIDs rather than OfflinePlayer
    // instances.
    for (OfflinePlayer p : tickets) {
      if (p.getUniqueId().equals(player.getUniqueId())) {
        count++;
      }
    }
    return count;
  }

  /**
   * Returns a map that represents the tickets of this Lottery. The key of the Map represents the
   * UUID of the Player, and the Integer represents the amount of tickets that Player has.
   *
   * @return a snapshot Map representing the tickets this Lottery owns
   */
  @Override
  public Map<UUID, Integer> getPlayerTickets() {
    if (cacheValid) {
      return Collections.unmodifiableMap(cache);
    }
    HashMap<UUID, Integer> map = new HashMap<UUID, Integer>();
    for (OfflinePlayer p : tickets) {
      if (map.containsKey(p.getUniqueId())) {
        map.put(p.getUniqueId(), map.get(p.getUniqueId()) + 1);
      } else {
        map.put(p.getUniqueId(), 1);
      }
    }
    // The cache keeps its own copy, so changes a caller makes to the returned map do not alter
    // cached counts.
    cache = new HashMap<>(map);
    cacheValid = true;
    return map;
  }

  @Override
  public void addTicket(UUID player) {
    addTicket(Bukkit.getOfflinePlayer(player));
  }

  @Override
  public void addTicket(UUID player, int count) {
    addTicket(Bukkit.getOfflinePlayer(player), count);
  }

  @Override
  public boolean removeTicket(UUID player) {
    return removeTicket(Bukkit.getOfflinePlayer(player));
  }

  @Override
  public int removeAllTickets(UUID player) {
    return removeAllTickets(Bukkit.getOfflinePlayer(player));
  }

  @Override
  public int getTicketCount(UUID player) {
    return getTicketCount(Bukkit.getOfflinePlayer(player));
  }

}
