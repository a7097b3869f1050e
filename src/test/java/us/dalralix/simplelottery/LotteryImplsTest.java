/*
 * Runs one scenario against both Lottery implementations, picked by the boolean parameter: tickets
 * are added, counted, removed, drawn and reset, and each step is checked against the same numbers.
 */
package us.dalralix.simplelottery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.HashMultiset;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.StandInServer;

/**
 * The rules both Lottery implementations share.
 */
class LotteryImplsTest {

  @TempDir
  File folder;

  @SuppressWarnings("deprecation")
  @ParameterizedTest
  @ValueSource(booleans = {true, false})
  void addRemoveCountAndDraw(boolean multiset) throws IOException {
    // The server's output is thrown away; it supplies players by name and UUID, and the multiset
    // implementation is handed it as well.
    StandInServer server = new StandInServer(folder, new PrintStream(PrintStream.nullOutputStream()), false);
    Lottery lottery = multiset ? new MultisetLotteryImpl(HashMultiset.create(), 2.5, server) : new LotteryImpl(2.5);
    OfflinePlayer alice = server.getOfflinePlayer("alice");
    UUID bob = server.getOfflinePlayer("bob").getUniqueId();

    lottery.addTicket(alice);
    lottery.addTicket(alice.getUniqueId(), 2);
    lottery.addTicket(bob);
    lottery.addTicket(server.getOfflinePlayer(bob), 3);
    // Alice gets 1 + 2 = 3 and bob 1 + 3 = 4, 7 in all, whether a ticket was added through the
    // player or through the UUID.
    assertEquals(Map.of(alice.getUniqueId(), 3, bob, 4), lottery.getPlayerTickets());
    assertEquals(7, lottery.getTicketCount());
    assertEquals(3, lottery.getTicketCount(alice));

    assertTrue(lottery.removeTicket(bob));
    assertEquals(3, lottery.getTicketCount(bob));
    // One removal takes bob from 4 to 3, removeAllTickets then reports all 3, and a second call
    // reports 0.
    assertEquals(3, lottery.removeAllTickets(bob));
    assertEquals(0, lottery.removeAllTickets(bob));
    assertFalse(lottery.removeTicket(server.getOfflinePlayer(bob)));
    assertEquals(Map.of(alice.getUniqueId(), 3), lottery.getPlayerTickets());

    // With alice the only holder, the draw must return that same player object.
    assertSame(alice, lottery.draw());
    lottery.reset();
    assertEquals(0, lottery.getTicketCount(alice.getUniqueId()));
    assertEquals(2.5, lottery.getTicketCost());
  }
}
