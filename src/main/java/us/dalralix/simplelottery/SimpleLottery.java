/*
 * Runs a server lottery in which players pay for tickets through a Vault economy and one ticket
 * holder wins the pot. onEnable hooks the economy, reads config.yml into a prefix, a message
 * formatter and a LotteryConfig, and loads saved tickets and pending winners from data.yml before
 * it builds the lottery and registers the listener, the pot timer and two commands. A purchase
 * passes from buyTicket through a cancellable pre-purchase event to doTicketPurchase, which may
 * start drawTicket. onDisable writes tickets and pending winners back to data.yml.
 */
package us.dalralix.simplelottery;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

@SuppressWarnings("unchecked")
public class SimpleLottery extends JavaPlugin implements Listener {

    private static SimpleLottery instance;

    private MessageFormatter formatter;

    private Logger log;
    private Economy econ;
    private Lottery lottery;
    private String prefix;
    private File dataFile;
    private FileConfiguration dataConfig;
    /**
     * Winners who were offline when drawn, with the amount already deposited to them; used only to
     * tell them on their next join, and saved to data.yml under their UUID.
     */
    private Map<OfflinePlayer, Double> winners;
    private boolean broadcastPurchase;
    private boolean showPot;
    /**
     * Stays false unless onEnable reaches its end, so onDisable never writes data from a plugin
     * whose lottery or data file did not load.
     */
    private boolean enabledCleanly = false;
    private ConsoleCommandSender console;
    private int potBroadcastFreq; //Minutes between auto announce of pot
    private LotteryConfig lotteryConfig;

    /**
     * Expected value of "version" in config.yml; a mismatch only prints a console warning.
     */
    private final int configVersion = 3;

    @Override
    public void onEnable() {
        // Any exception during startup is printed and the plugin disabled, which also leaves
        // enabledCleanly false.
        try {
            instance = this;
            this.log = this.getLogger();
            console = this.getServer().getConsoleSender();

            // The economy must be hooked before loadConfig, because the message formatter is built
            // with it.
            if (!this.setupEconomy()) {
                log.warning("Failed to hook economy plugin!");
                this.getServer().getPluginManager().disablePlugin(this);
                return;
            }

            this.saveDefaultConfig();
            // loadConfig must run before the lottery is built, since it supplies the ticket price
            // and the broadcast frequency; it also uses console, which is set above.
            this.loadConfig();
            this.loadData();

            // Tickets saved by the last onDisable are restored, so a running lottery survives a
            // restart.
            Multiset<UUID> tickets = loadTickets(dataConfig);
            lottery = new MultisetLotteryImpl(tickets, lotteryConfig.getTicketPrice(), this.getServer());

            this.getServer().getPluginManager().registerEvents(this, this);

            if (potBroadcastFreq > 0) {
                log.info("Recurring pot broadcast enabled.");
                // Bukkit counts 20 ticks per second, so the period is potBroadcastFreq minutes and
                // the first run comes after half of that: for 5 minutes the task first runs after
                // 3000 ticks (2.5 minutes) and then every 6000 ticks.
                new PotBroadcastTask(this, lottery, formatter).runTaskTimer(this, (potBroadcastFreq * 60 * 10), (potBroadcastFreq * 60 * 20));
            }
            this.getCommand("lottery").setExecutor(new LotteryCommand(this));
            this.getCommand("lottoadmin").setExecutor(new LotteryAdminCommand(this));
            enabledCleanly = true;
        } catch (Exception e) {
            e.printStackTrace();
            enabledCleanly = false;
            this.getServer().getPluginManager().disablePlugin(this);
        }
    }

    /**
     * Rebuilds the ticket multiset from "lottery.entries", where each key is a player UUID and
     * each value that player's ticket count; an entry "uuid: 3" adds three copies of that UUID. A
     * key that is not a valid UUID throws, which onEnable catches. With no section an empty
     * multiset is returned.
     */
    private Multiset<UUID> loadTickets(Configuration config) {
        if (config.isConfigurationSection("lottery.entries")) { //Does the section "lottery.entries" exist?
            Set<Entry<String, Object>> entries = config.getConfigurationSection("lottery.entries").getValues(false).entrySet();
            Multiset<UUID> multiset = HashMultiset.create(entries.size());
            for (Entry<String, Object> e : entries) { //"player_uuid: amount" table
                Object value = e.getValue();
                if (value instanceof Integer) { //Skip entries that aren't ticket counts
                    multiset.add(UUID.fromString(e.getKey()), (Integer) value);
                }
            }
            return multiset;
        } else {
            return HashMultiset.create();
        }
    }

    @Override
    public void onDisable() {
        if (!enabledCleanly) {
            return;
        }
        writeConfig();
    }

    /**
     * Clears and rewrites both sections, so players who no longer hold tickets and winners already
     * notified drop out of the file. A failed save is only printed.
     */
    private void writeConfig() {
        dataConfig.set("lottery.entries", null); //Wipe lottery data
        for (Entry<UUID, Integer> p : lottery.getPlayerTickets().entrySet()) {
            dataConfig.set("lottery.entries." + p.getKey().toString(), p.getValue());
        }
        dataConfig.set("winners", null); //Wipe winners
        for (Entry<OfflinePlayer, Double> p : winners.entrySet()) {
            dataConfig.set("winners." + p.getKey().getUniqueId().toString(), p.getValue());
        }
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads config.yml into fields and lotteryConfig, replacing invalid values with defaults and a
     * warning. tax.percentage is a fraction, so 0.25 takes a quarter of the pot; values outside 0
     * to 1 become 0.1, and a ticket price under 0.01 becomes 5.0.
     */
    private void loadConfig() {
        FileConfiguration config = this.getConfig();
        prefix = ChatColor.translateAlternateColorCodes('&', config.getString("prefix"));

        int version = config.getInt("version", -1);
        if (version == -1) {
            console.sendMessage(prefix + ChatColor.RED + "No version number was found in config.yml. You should regenerate your config.yml.");
        } else if (version != this.configVersion) {
            console.sendMessage(prefix + ChatColor.RED + "Your config.yml is version " + version + " but the current version is " + this.configVersion + ". You should regenerate your config.yml.");
        }


        boolean taxEnabled = config.getBoolean("tax.enabled");
        OfflinePlayer taxAccount;
        if (config.getBoolean("tax.sendtoaccount")) {
            taxAccount = this.getServer().getOfflinePlayer(config.getString("tax.account"));
        } else {
            taxAccount = null; // taxAccount == null means tax will be removed from pot
        }

        double taxPercent = config.getDouble("tax.percentage");
        if (taxPercent > 1 || taxPercent < 0) {
            log.warning("Tax percentage must be between 1.0 and 0.0 if enabled. Defaulting to 10%.");
            taxPercent = 0.1;
        }
        double ticketPrice = config.getDouble("ticketprice");
        if (ticketPrice < 0.01) {
            log.warning("Ticket price must be at least 0.01. Defaulting to 5.");
            ticketPrice = 5.0;
        }
        // A value of 0 or less means no limit, since buyTicket checks the limit only when it is
        // positive.
        int ticketsMax = config.getInt("maxticketsperplayer");
        broadcastPurchase = config.getBoolean("broadcastpurchase");
        showPot = config.getBoolean("pot.showafterpurchase");
        potBroadcastFreq = config.getInt("pot.broadcastfrequencyminutes");

        String ticketSingle = config.getString("localization.single");
        String ticketMultiple = config.getString("localization.multiple");

        Map<SLMessage, String> messageMap = loadMessages();
        formatter = new MessageFormatter(prefix, messageMap, econ, ticketSingle, ticketMultiple);

        //Auto-draw config
        boolean drawAutoEnabled = config.getBoolean("autodraw.enabled");
        int drawAutoThreshold = config.getInt("autodraw.numtickets");
        // drawTicket refuses pots of fewer than two tickets, so a threshold below 2 is turned off
        // here instead of setting off failed draws.
        if (drawAutoEnabled && drawAutoThreshold < 2) {
            log.warning("Auto-draw threshold must be at least 2 if enabled. Disabling auto-draw.");
            drawAutoEnabled = false;
        }

        lotteryConfig = new LotteryConfig(taxEnabled, taxPercent, taxAccount, ticketPrice, ticketsMax, drawAutoEnabled, drawAutoThreshold);
    }

    /**
     * Returns true only when Vault is installed and an Economy service is registered with a
     * non-null provider.
     */
    private boolean setupEconomy() {
        if (this.getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }

    /**
     * Attempts to buy tickets for the given player or non-player.
     *
     * @param sender
     *         Player or non-player.
     * @param count
     *         Number of tickets to be purchased.
     * @return false if the purchase failed (insufficient funds, cancelled, etc), true otherwise.
     */
    /*package-private*/ boolean buyTicket(CommandSender sender, int count) {
        if (count < 1) { //Lazy check to make sure who knows what the console might send
            sender.sendMessage(prefix + "Please specify a valid quantity."); //Unlocalized
            return true;
        }

        // With a limit of 5, a player holding 3 who asks for 3 would reach 6 and is refused before
        // any money is checked.
        int ticketsMax = lotteryConfig.getTicketsMax();
        if (ticketsMax > 0) { //Only if a ticket limit is set, check it!
            int currentTickets = lottery.getTicketCount((Player) sender);
            if (currentTickets + count > ticketsMax) {
                sender.sendMessage(prefix + formatter.getMessage(SLMessage.PLAYER_TICKET_LIMITED));
                return true;
            }
        }

        // For example, 3 tickets at 5.0 cost 15.0, and the balance must be at least 15.0 for the
        // purchase to go on.
        double price = count * lottery.getTicketCost(); //Set the total ticket purchase price in money
        if (econ.getBalance((Player) sender) >= price) { //Can the player spend their hard-earned cash on such a wonderful lottery?!
            // Other plugins may cancel the purchase; a custom cancel message is sent as given,
            // without the prefix, otherwise the localized default is used.
            TicketPrePurchaseEvent prePurchaseEvent = new TicketPrePurchaseEvent((Player) sender, count, price);
            this.getServer().getPluginManager().callEvent(prePurchaseEvent);
            if (prePurchaseEvent.isCancelled()) {
                String cancelMessage = prePurchaseEvent.getCancelMessage();
                if (cancelMessage == null) {
                    sender.sendMessage(prefix + formatter.getMessage(SLMessage.PLAYER_OTHERPLUGIN_CANCELLED));
                } else {
                    sender.sendMessage(cancelMessage);
                }
                return false;
            } else {
                return this.doTicketPurchase(sender, count, price);
            }
        } else {
            sender.sendMessage(prefix + formatter.getMessage(SLMessage.PLAYER_MONEY_INSUFFICIENT));
        }
        return false;
    }

    /**
     * Withdraws the price first and adds tickets only if that succeeded, so a failed transaction
     * leaves the balance and the lottery unchanged and just logs the economy's error.
     */
    private boolean doTicketPurchase(CommandSender sender, int count, double price) {
        EconomyResponse response = econ.withdrawPlayer((Player) sender, price);
        if (response.transactionSuccess()) {
            lottery.addTicket((Player) sender, count);
            String purchaseMessage = formatter.formatPurchaseMessage(sender, count, price);

            if (broadcastPurchase) {
                this.getServer().broadcastMessage(prefix + purchaseMessage);
            } else {
                sender.sendMessage(prefix + purchaseMessage);
            }

            // The check runs after the new tickets are added, so the buyer's own tickets count
            // toward the threshold: with a threshold of 10 and 8 tickets in play, buying 3 makes
            // 11 and draws at once. When a draw happens the pot message is skipped.
            if (lotteryConfig.isDrawAutoEnabled() && lottery.getTicketCount() >= lotteryConfig.getDrawAutoThreshold()) {
                drawTicket(); //This draws the ticket despite the sender's permission, but I'm not sure it's a big issue
            } else if (showPot) {
                String potMessage = formatter.formatPotMessage(lottery);
                if (broadcastPurchase) {
                    for (Player p : this.getServer().getOnlinePlayers()) p.sendMessage(potMessage);
                } else {
                    sender.sendMessage(potMessage);
                }
            }
            // Fired last, after any auto-draw has already paid out and reset the lottery.
            this.getServer().getPluginManager().callEvent(new TicketPurchaseEvent((Player) sender, count, price));
            return true;
        } else {
            log.severe(response.errorMessage);
            return false;
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        // A winner found here is told the amount once and removed, so the notice is not repeated
        // and is not saved again at shutdown.
        Double winnings = winners.get(player);
        if (winnings != null) {
            String winMessage = formatter.formatJoinWinNotification(winnings);
            player.sendMessage(prefix + winMessage);
            winners.remove(player);
        }
    }

    /**
     * Manually draws a winner. Should check permission before calling this method.
     *
     * @return true if successful or false if the lottery had fewer than two tickets or the payout failed.
     */
    /*package-private*/ boolean drawTicket() { //determines winning ticket and gives money
        if (lottery.getTicketCount() <= 1) {
            return false;
        }
        OfflinePlayer winner = lottery.draw();

        // The pot is the ticket count times the ticket cost, and the tax is rounded down: a count
        // of 7 at 5.0 gives 35.0, 10% tax is floor(3.5) = 3, and the winner gets 32.0.
        double preTaxAmount = lottery.getTicketCount() * lottery.getTicketCost();
        double amountPlayer;
        double amountTax = 0;
        OfflinePlayer taxAccount = null;
        if (lotteryConfig.isTaxEnabled()) {
            amountTax = Math.floor(preTaxAmount * lotteryConfig.getTaxPercent());

            amountPlayer = preTaxAmount - amountTax;
            taxAccount = lotteryConfig.getTaxAccount();
        } else {
            amountPlayer = preTaxAmount;
        }

        // If the winner's deposit fails, the error is logged, nothing is reset and the tickets
        // stay for a later draw.
        EconomyResponse response = econ.depositPlayer(winner, amountPlayer);
        if (response.transactionSuccess()) {
            // The tax is paid only after the winner is, so a failed draw that is tried again pays
            // it once. With no tax account the tax is paid to no one and simply leaves the pot. A
            // missing account is created before the deposit.
            if (taxAccount != null) {
                if (!econ.hasAccount(taxAccount)) {
                    econ.createPlayerAccount(taxAccount);
                }
                econ.depositPlayer(taxAccount, amountTax);
            }
            String message = formatter.formatInstantWinMessage(winner, amountPlayer);
            this.getServer().broadcastMessage(message);

            // Online winners have just seen the broadcast, so only offline ones are kept for a
            // join notice.
            if (!winner.isOnline()) {
                winners.put(winner, amountPlayer);
            }
            lottery.reset();
            this.getServer().getPluginManager().callEvent(new LotteryDrawEvent(winner, amountPlayer));
            return true;
        } else {
            log.severe(response.errorMessage);
            return false;
        }
    }

    /**
     * Builds the text for each of the eight message tags from the "messages" section of
     * config.yml, translating '&' color codes.
     */
    private Map<SLMessage, String> loadMessages() { //load messages from config
        Map<SLMessage, String> m = new EnumMap<SLMessage, String>(SLMessage.class);
        ConfigurationSection s = this.getConfig().getConfigurationSection("messages");

        final class MessagePath {
            private final SLMessage slMessage;
            private final String path;

            MessagePath(SLMessage slMessage, String path) {
                this.slMessage = slMessage;
                this.path = path;
            }
        }

        MessagePath[] mps = {
                new MessagePath(SLMessage.PLAYER_TICKET_PURCHASE, "ticketpurchase.text"),
                new MessagePath(SLMessage.PLAYER_TICKET_LIMITED, "limitreached.text"),
                new MessagePath(SLMessage.POT_CURRENT, "currentpot.text"),
                new MessagePath(SLMessage.DRAW_WIN_INSTANT, "draw.text"),
                new MessagePath(SLMessage.DRAW_WIN_REMINDER, "winnotify.text"),
                new MessagePath(SLMessage.PLAYER_MONEY_INSUFFICIENT, "notenoughmoney.text"),
                new MessagePath(SLMessage.PLAYER_PERMISSION_INSUFFICIENT, "nopermission.text"),
                new MessagePath(SLMessage.PLAYER_OTHERPLUGIN_CANCELLED, "otherplugincancelled.text")
        };
        for (MessagePath mp : mps) {
            m.put(mp.slMessage, translateColor(s.getString(mp.path)));
        }

        return m;
    }

    private static String translateColor(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    /**
     * Opens data.yml in the plugin folder, which saveDefaultConfig in onEnable has already made,
     * creating an empty file if needed. Each winner key must be a UUID and each value a
     * floating-point number, because it is cast to Double; an error here reaches onEnable's
     * handler.
     */
    private void loadData() {
        dataFile = new File(this.getDataFolder(), "data.yml");
        if (!dataFile.exists() || !dataFile.isFile()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        if (dataConfig.isConfigurationSection("winners")) {
            Set<Entry<String, Object>> winnerSet = dataConfig.getConfigurationSection("winners").getValues(false).entrySet();
            winners = new HashMap<OfflinePlayer, Double>(winnerSet.size());
            for (Entry<String, Object> e : winnerSet) {
                winners.put(this.getServer().getOfflinePlayer(UUID.fromString(e.getKey())), (Double) e.getValue());
            }
        } else {
            winners = new HashMap<OfflinePlayer, Double>(); //All new data file
        }
    }

	/*
     * Below code is for API and internal use
     */

    /**
     * Returns the plugin's economy module.
     *
     * @return an instance of net.milkbowl.vault.economy.Economy, as hooked through Vault.
     */
    /*package-private*/ Economy getEcon() {
        return econ;
    }

    /**
     * Returns the plugin's lottery instance, which is mutable.
     *
     * @return a Lottery
     */
    /*package-private*/ Lottery getLottery() {
        return lottery;
    }

    /**
     * Returns an instance of the SimpleLottery plugin's main class
     */
    public static SimpleLottery getInstance() {
        return instance;
    }

    /**
     * Returns the plugin's message prefix, as set in config
     *
     * @return message prefix
     */
    /*package-private*/ String getPrefix() {
        return prefix;
    }

    /**
     * Gets an SLMessage by tag.
     *
     * @param message
     *         tag of message
     * @return Requested message, translated to chat colors
     */
    public String getMessage(SLMessage message) {
        return formatter.getMessage(message);
    }
}
