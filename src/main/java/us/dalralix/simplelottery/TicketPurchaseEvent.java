/*
 * Bukkit event that describes a ticket purchase: the buyer, how many tickets, and an amount; all
 * three are set once in the constructor and are read-only afterwards.
 */
package us.dalralix.simplelottery;

import org.bukkit.OfflinePlayer;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class TicketPurchaseEvent extends Event {
    /**
     * A static list is shared across instances, matching what getHandlerList hands to Bukkit when
     * listeners register.
     */
    private static final HandlerList handlers = new HandlerList();
    private final OfflinePlayer buyer;
    private final int quantity;
    private final double amount;

    /**
     * Values are stored exactly as given, without any check on the quantity or the amount.
     */
    public TicketPurchaseEvent(OfflinePlayer buyer, int quantity, double amount) {
        this.buyer = buyer;
        this.quantity = quantity;
        this.amount = amount;
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Bukkit needs this static lookup on each event class to register and call listeners.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

    public OfflinePlayer getBuyer() {
        return buyer;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getAmount() {
        return amount;
    }
}
