/*
 * Drives the plugin end to end through a StandInServer. start writes any changed settings over the
 * built config.yml, points the server's output at a shared byte buffer and loads the plugin from
 * target/classes. run then types console lines and returns only what they printed. Tests type
 * lines such as join, quit, money, balance and "as <player> <command>", and a Recorder registered
 * through listen keeps the plugin's events in the order they fire. start must come before run,
 * players or listen, because those use the server and plugin it sets.
 */
package us.dalralix.simplelottery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Each use of the plugin, run through the stand-in server, with the plugin loaded from
 * target/classes as the server loads it, and typed in as console lines.
 */
class SimpleLotteryTest {

  /**
   * JUnit makes a new empty folder for each test and it becomes the server's folder, so config.yml
   * and data.yml carry over only between starts within one test.
   */
  @TempDir
  File folder;
  private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  private StandInServer server;
  private JavaPlugin plugin;

  /**
   * Starts the server with the default config.yml, changed by the given settings.
   */
  private String start(boolean vault, Map<String, Object> settings) throws IOException {
    // With no settings nothing is written and the plugin makes its own default config.yml;
    // otherwise the built default is read, each dotted key such as tax.percentage is overwritten,
    // and the result is saved where the plugin reads its config.
    if (!settings.isEmpty()) {
      YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("target/classes/config.yml"));
      settings.forEach(config::set);
      config.save(new File(folder, "plugins/SimpleLottery/config.yml"));
    }
    bytes.reset();
    server = new StandInServer(folder, new PrintStream(bytes, true, StandardCharsets.UTF_8), vault);
    plugin = server.load(new File("target/classes"));
    return output();
  }

  /**
   * Types the lines and returns what they printed, colour codes left out.
   */
  private String run(String... lines) {
    bytes.reset();
    for (String line : lines) {
      server.line(line);
    }
    return output();
  }

  private String output() {
    // Drops each section sign with the character after it, so "§cNo" becomes "No" and expected
    // strings need no colour codes.
    return bytes.toString(StandardCharsets.UTF_8).replaceAll("\u00A7.", "");
  }

  private String players(String money) {
    return run("join alice", "join bob", "money alice " + money, "money bob " + money);
  }

  /**
   * Keeps every event of the three kinds in arrival order and answers each pre-purchase with
   * whatever cancel flag and message are set at that moment, so a test can change them between
   * lines.
   */
  public static class Recorder implements Listener {
    final List<Event> events = new ArrayList<>();
    boolean cancel;
    String cancelMessage;

    @EventHandler
    public void onPrePurchase(TicketPrePurchaseEvent e) {
      e.setCancelled(cancel);
      // While cancelMessage is still null, the plugin sends its own "Your purchase was cancelled."
      // line, as cancelledPrePurchaseMovesNoMoney shows.
      e.setCancelMessage(cancelMessage);
      events.add(e);
    }

    @EventHandler
    public void onPurchase(TicketPurchaseEvent e) {
      events.add(e);
    }

    @EventHandler
    public void onDraw(LotteryDrawEvent e) {
      events.add(e);
    }
  }

  private Recorder listen() {
    Recorder recorder = new Recorder();
    server.getPluginManager().registerEvents(recorder, plugin);
    return recorder;
  }

  @Test
  void enableWritesDefaultConfigAndRegistersCommandsAndApi() throws IOException {
    String out = start(true, Map.of());
    assertTrue(out.contains("[INFO] [SimpleLottery] Recurring pot broadcast enabled."), out);
    assertFalse(out.contains("version"), out);
    assertTrue(new File(folder, "plugins/SimpleLottery/config.yml").isFile());
    assertTrue(new File(folder, "plugins/SimpleLottery/data.yml").isFile());
    assertSame(plugin, SimpleLottery.getInstance());
    assertEquals("\u00A7cYou do not have permission to do that.", SimpleLottery.getInstance().getMessage(SLMessage.PLAYER_PERMISSION_INSUFFICIENT));
    // The console is not a Player, so buy is refused whatever the amount; count still answers,
    // with nothing sold yet.
    assertEquals("[console] [Lottery] Only players can buy tickets.\n[console] [Lottery] Tickets sold: 0\n",
        run("lottery buy 1", "lottoadmin count"));
  }

  @Test
  void configValuesOutOfRangeFallBackWithWarnings() throws IOException {
    // Every setting here is out of range, and each brings its own warning and fallback, checked
    // one at a time below.
    String out = start(true, Map.of("version", 2, "tax.enabled", true, "tax.percentage", 2.0, "ticketprice", 0,
        "autodraw.enabled", true, "autodraw.numtickets", 1));
    assertTrue(out.contains("Your config.yml is version 2 but the current version is 3."), out);
    assertTrue(out.contains("[WARNING] [SimpleLottery] Tax percentage must be between 1.0 and 0.0 if enabled. Defaulting to 10%."), out);
    assertTrue(out.contains("[WARNING] [SimpleLottery] Ticket price must be at least 0.01. Defaulting to 5."), out);
    assertTrue(out.contains("[WARNING] [SimpleLottery] Auto-draw threshold must be at least 2 if enabled. Disabling auto-draw."), out);
    players("100");
    // 10 tickets at 5.0 make a pot of 50, no auto-draw; 10% tax leaves 45.
    assertTrue(run("as alice lottery buy 10").contains("bought 10 tickets for 50.00."));
    assertTrue(run("lottoadmin draw").contains("alice won the lottery and takes home 45.00!"));

    // An empty version takes the other branch and reports that no number was found; this start
    // overwrites the earlier config.yml in the same folder.
    start(true, Map.of("version", ""));
    assertTrue(output().contains("No version number was found in config.yml."), output());
  }

  @Test
  void withoutEconomyThePluginDisablesAndSavesNothing() throws IOException {
    // With no economy, the plugin disables itself during start, refuses commands and leaves no
    // data.yml when the server stops.
    String out = start(false, Map.of());
    assertTrue(out.contains("[WARNING] [SimpleLottery] Failed to hook economy plugin!"), out);
    assertTrue(run("lottoadmin count").contains("plugin is disabled"));
    server.stop();
    assertFalse(new File(folder, "plugins/SimpleLottery/data.yml").exists());
  }

  @Test
  void buyWithdrawsAddsTicketsAndFiresEvent() throws IOException {
    start(true, Map.of());
    players("100");
    Recorder recorder = listen();
    // 3 tickets at the default price of 5.0 cost 15.00, so alice keeps 85.00 of her 100.
    assertEquals("[alice] [Lottery] alice bought 3 tickets for 15.00.\n[alice] [Lottery] The pot is now 15.00.\n",
        run("as alice lottery buy 3"));
    assertEquals("[console] alice: 85.00\n", run("balance alice"));
    assertTrue(run("lottoadmin count").contains("alice: 3"));
    // Index 1 because the pre-purchase event is recorded first, at index 0.
    TicketPurchaseEvent e = (TicketPurchaseEvent) recorder.events.get(1);
    assertEquals("alice", e.getBuyer().getName());
    assertEquals(3, e.getQuantity());
    assertEquals(15.0, e.getAmount());
  }

  @Test
  void buyRefusals() throws IOException {
    start(true, Map.of("maxticketsperplayer", 4, "broadcastpurchase", true));
    players("15");
    // A word instead of a number reaches buyTicket as 0, so both lines get the same refusal.
    assertEquals("[alice] [Lottery] Please specify a valid quantity.\n[alice] [Lottery] Please specify a valid quantity.\n",
        run("as alice lottery buy 0", "as alice lottery buy two"));
    // A missing amount and a subcommand other than buy both make the command return false, and the
    // usage is printed with its command placeholder replaced by the label.
    assertEquals("[alice] /lottery buy <amount>\n[alice] /lottery buy <amount>\n", run("as alice lottery", "as alice lottery sell 2"));
    // 4 tickets would cost 20.00 against alice's 15.00: within the cap of 4, but more than she
    // has.
    assertEquals("[alice] [Lottery] You do not have enough money.\n", run("as alice lottery buy 4"));
    // A broadcast purchase reaches bob too; 3 held plus 2 more is over the limit of 4.
    assertTrue(run("as alice lottery buy 3").contains("[bob] [Lottery] alice bought 3 tickets for 15.00."));
    assertEquals("[alice] [Lottery] You cannot hold any more tickets.\n", run("as alice lottery buy 2"));
    // The refused purchase took nothing: 15.00 less the 15.00 for the first 3 tickets leaves 0.00.
    assertEquals("[console] alice: 0.00\n", run("balance alice"));
  }

  @Test
  void cancelledPrePurchaseMovesNoMoney() throws IOException {
    start(true, Map.of());
    players("100");
    Recorder recorder = listen();
    recorder.cancel = true;
    // The default refusal carries the plugin prefix; a message set by a listener is sent exactly
    // as given, with no prefix.
    assertEquals("[alice] [Lottery] Your purchase was cancelled.\n", run("as alice lottery buy 2"));
    recorder.cancelMessage = "Not today";
    assertEquals("[alice] Not today\n", run("as alice lottery buy 2"));
    assertEquals("[console] alice: 100.00\n[console] [Lottery] Tickets sold: 0\n", run("balance alice", "lottoadmin count"));
    TicketPrePurchaseEvent e = (TicketPrePurchaseEvent) recorder.events.get(0);
    assertEquals(2, e.getQuantity());
    // The event carries the full price before any withdrawal: 2 tickets at 5.0 make 10.0.
    assertEquals(10.0, e.getAmount());
  }

  @Test
  void drawPaysWinnerLessFlooredTaxToAccount() throws IOException {
    start(true, Map.of("tax.enabled", true, "tax.percentage", 0.15, "tax.sendtoaccount", true, "tax.account", "bank"));
    players("100");
    Recorder recorder = listen();
    // A draw with a single ticket is refused; the split skips the two lines the purchase prints
    // and keeps the draw's reply.
    assertEquals("[console] [Lottery] Not enough tickets have been drawn.\n", run("as alice lottery buy 1", "lottoadmin draw").split("\n", 3)[2]);
    run("as alice lottery buy 10");
    // 11 tickets make 55.0; 15% tax is floor(8.25) = 8, the winner gets 47.
    String out = run("lottoadmin draw");
    assertTrue(out.contains("[alice] [Lottery] alice won the lottery and takes home 47.00!"), out);
    assertTrue(out.contains("[bob] [Lottery] alice won the lottery and takes home 47.00!"), out);
    assertTrue(out.contains("[console] [Lottery] alice won the lottery and takes home 47.00!"), out);
    // Alice paid 55 and won 47, so 100 - 55 + 47 = 92; bank holds the 8 of tax, and the pot is
    // back to 0.
    assertEquals("[console] alice: 92.00\n[console] bank: 8.00\n[console] [Lottery] Tickets sold: 0\n",
        run("balance alice", "balance bank", "lottoadmin count"));
    LotteryDrawEvent e = (LotteryDrawEvent) recorder.events.get(recorder.events.size() - 1);
    assertEquals("alice", e.getWinner().getName());
    assertEquals(47.0, e.getAmount());
  }

  @Test
  void taxWithoutAccountLeavesThePot() throws IOException {
    // Same pot and 15% tax as the previous test, but with tax.sendtoaccount unset, so the winner
    // still gets 47 while bank gets nothing.
    start(true, Map.of("tax.enabled", true, "tax.percentage", 0.15, "tax.account", "bank"));
    players("100");
    run("as alice lottery buy 11", "lottoadmin draw");
    assertEquals("[console] alice: 92.00\n[console] bank: 0.00\n", run("balance alice", "balance bank"));
  }

  @Test
  void autoDrawAtThreshold() throws IOException {
    start(true, Map.of("autodraw.enabled", true, "autodraw.numtickets", 3));
    players("100");
    assertTrue(run("as alice lottery buy 2").contains("The pot is now 10.00."));
    // The third ticket reaches the threshold of 3, so the draw runs inside this purchase and pays
    // out the whole 15.00.
    String out = run("as alice lottery buy 1");
    assertTrue(out.contains("[console] [Lottery] alice won the lottery and takes home 15.00!"), out);
    assertFalse(out.contains("The pot is now"), out);
    assertTrue(run("lottoadmin count").contains("Tickets sold: 0"));
  }

  @Test
  void countAndRemove() throws IOException {
    start(true, Map.of());
    players("100");
    assertEquals("[console] [Lottery] Tickets sold: 3\n[console] alice: 2\n[console] bob: 1\n",
        run("as alice lottery buy 2", "as bob lottery buy 1", "lottoadmin count").replaceAll("(?m)^\\[(alice|bob)].*\n", ""));
    assertEquals("[console] [Lottery] Tickets were removed for alice.\n[console] [Lottery] No tickets were removed.\n"
        + "[console] [Lottery] Specify a player.\n[console] [Lottery] Tickets sold: 1\n[console] bob: 1\n",
        run("lottoadmin remove alice", "lottoadmin remove alice", "lottoadmin remove", "lottoadmin count"));
  }

  @Test
  void adminNeedsPermissionAndShowsUsage() throws IOException {
    start(true, Map.of());
    run("join alice");
    // A player who only joined lacks the admin permission, so even count is refused.
    assertEquals("[alice] [Lottery] You do not have permission to do that.\n", run("as alice lottoadmin count"));
    String usage = "[console] /lottoadmin <draw|count|remove <player>>\n";
    assertEquals(usage + usage, run("lottoadmin", "lottoadmin DRAWX"));
  }

  @Test
  void potBroadcastRecursWhilePlayersAreOnline() throws IOException {
    // One minute is 1200 ticks at 20 ticks a second, so after the run at tick 600 the next falls
    // at tick 1800: 1199 silent ticks, then the broadcast.
    start(true, Map.of("pot.broadcastfrequencyminutes", 1));
    bytes.reset();
    for (int i = 0; i < 600; i++) {
      server.tick(); // first run at 600 ticks, nobody online
    }
    run("join alice");
    for (int i = 0; i < 1199; i++) {
      server.tick();
    }
    assertEquals("", output());
    server.tick();
    assertEquals("[alice] [Lottery] The pot is now 0.00.\n[console] [Lottery] The pot is now 0.00.\n", output());
  }

  @Test
  void offlineWinnerIsToldOnceOnJoinAndStateSurvivesRestart() throws IOException {
    start(true, Map.of());
    players("100");
    // Bob buys 2 and leaves, so the draw picks him while he is offline and 10.00 waits for him;
    // alice's 3 tickets then begin the next round.
    run("as bob lottery buy 2", "quit bob", "lottoadmin draw", "as alice lottery buy 3");
    // Stopping saves data.yml, where each holder's tickets sit under lottery.entries, keyed by
    // UUID.
    server.stop();
    YamlConfiguration data = YamlConfiguration.loadConfiguration(new File(folder, "plugins/SimpleLottery/data.yml"));
    assertEquals(3, data.getInt("lottery.entries." + server.getOfflinePlayer("alice").getUniqueId()));

    start(true, Map.of());
    assertEquals("[console] [Lottery] Tickets sold: 3\n[console] alice: 3\n", run("lottoadmin count"));
    assertEquals("[bob] [Lottery] You won 10.00 in the lottery while you were away!\n", run("join bob"));
    // The win is told on the first join only, so a second join prints nothing.
    assertEquals("", run("quit bob", "join bob"));
  }
}
