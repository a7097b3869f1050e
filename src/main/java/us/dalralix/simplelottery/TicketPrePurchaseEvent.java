/*
 * Bukkit event fired before money is taken for lottery tickets, carrying the buyer, the ticket
 * quantity and the total price. A listener that cancels it stops the purchase and may set a
 * message for the buyer to receive in place of the default.
 */
package us.dalralix.simplelottery;

import org.bukkit.OfflinePlayer;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class TicketPrePurchaseEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    private final OfflinePlayer buyer;
    private final int quantity;
    private final double amount;
    private boolean cancelled;
    /**
     * Sent to the buyer unchanged when set; null means the plugin's localized cancel message is
     * used.
     */
    private String cancelMessage;

    public TicketPrePurchaseEvent(OfflinePlayer buyer, int quantity, double amount) {
        this.buyer = buyer;
        this.quantity = quantity;
        this.amount = amount;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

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
