/*
 * Bukkit event that carries a lottery draw's winner and the amount paired with them; both values
 * are fixed when the event is built and only read afterwards.
 */
package us.dalralix.simplelottery;

import org.bukkit.OfflinePlayer;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class LotteryDrawEvent extends Event {
    /**
     * A single list is shared by every instance, because Bukkit finds this event's listeners
     * through the static getHandlerList, so both accessors must return this same object.
     */
    private static final HandlerList handlers = new HandlerList();
    private final OfflinePlayer winner;
    private final double amount;

    public LotteryDrawEvent(OfflinePlayer winner, double amount) {
        this.winner = winner;
        this.amount = amount;
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public OfflinePlayer getWinner() {
        return winner;
    }

    public double getAmount() {
        return amount;
    }
}
