/*
 * Ticket lottery backed by a Guava HashMultiset of player UUIDs, where each UUID's count is its
 * number of tickets. A draw walks the entries, treats each one as a contiguous range of ticket
 * indexes, and resolves the winner through the Server. getPlayerTickets returns a fixed read-only
 * view over the same multiset. That view reflects later additions and removals without being
 * rebuilt.
 */
package us.dalralix.simplelottery;

import com.google.common.base.Function;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;

public class MultisetLotteryImpl implements Lottery {

  private final Server server;
  private final Multiset<UUID> tickets;
  private final Map<UUID, Integer> mapView;
  private double ticketCost;
  private final Random random;

  public MultisetLotteryImpl(Multiset<UUID> tickets, double ticketCost, final Server server) {
    // Copies the given multiset, so the caller's collection is not shared with this lottery.
    this.tickets = HashMultiset.create(tickets);
    this.server = server;
    this.random = new SecureRandom();
    this.ticketCost = ticketCost;
    this.mapView = Collections.unmodifiableMap(
        Maps.asMap(this.tickets.elementSet(), new Function<UUID, Integer>() {
          @Override
          public Integer apply(UUID elem) {
            return MultisetLotteryImpl.this.tickets.count(elem);
          }
        })
    );
  }

  @Override
  public double getTicketCost() {
    return ticketCost;
  }

  @Override
  public void setTicketCost(double ticketCost) {
    this.ticketCost = ticketCost;
  }

  @Override
  public int getTicketCount() {
    return tickets.size();
  }

  @Override
  public OfflinePlayer draw() {
    // Walk the entries, summing counts, until the running total passes the random ticket index
    int index = random.nextInt(tickets.size());
    int start = 0;
    for (Multiset.Entry<UUID> e : tickets.entrySet()) {
      // Take entries A=3 and B=2 with index 4. A covers 0-2, and its end of 3 is not above 4. B
      // covers 3-4, and its end of 5 is above 4, so B wins. An empty multiset makes nextInt(0)
      // throw before this loop.
      int end = start + e.getCount();
      if (end > index) {
        System.out.println(end + " is at least " + index + ", winner is " + e.getElement());
        return server.getOfflinePlayer(e.getElement());
      }
      System.out.println(end + " is less than " + index + ", continuing");
      start = end;
    }
    // Returned only if no entry's range covers the drawn index.
    return null;
  }

  @Override
  public void reset() {
    tickets.clear();
  }

  @Override
  public void addTicket(UUID uuid) {
    addTicket(uuid, 1);
  }

  @Override
  public void addTicket(OfflinePlayer player) {
    addTicket(player.getUniqueId(), 1);
  }

  @Override
  public void addTicket(UUID uuid, int count) {
    if (uuid != null) {
      // A null UUID is ignored. HashMultiset.add throws IllegalArgumentException for a negative
      // count.
      tickets.add(uuid, count);
    }
  }

  @Override
  public void addTicket(OfflinePlayer player, int count) {
    addTicket(player.getUniqueId(), count);
  }

  @Override
  public boolean removeTicket(UUID uuid) {
    return uuid != null && tickets.remove(uuid);
  }

  @Override
  public boolean removeTicket(OfflinePlayer player) {
    return removeTicket(player.getUniqueId());
  }

  @Override
  public int removeAllTickets(UUID uuid) {
    // setCount returns the previous count, which equals the number of tickets just removed.
    return tickets.setCount(uuid, 0);
  }

  @Override
  public int removeAllTickets(OfflinePlayer player) {
    return removeAllTickets(player.getUniqueId());
  }

  @Override
  public int getTicketCount(UUID uuid) {
    return uuid == null ? 0 : tickets.count(uuid);
  }

  @Override
  public int getTicketCount(OfflinePlayer player) {
    return getTicketCount(player.getUniqueId());
  }

  @Override
  public Map<UUID, Integer> getPlayerTickets() {
    return mapView;
  }

}
