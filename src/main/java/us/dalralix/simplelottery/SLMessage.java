/*
 * Keys for the configurable chat message templates, which MessageFormatter uses to look up each
 * template's text.
 */
package us.dalralix.simplelottery;

public enum SLMessage {
  PLAYER_PERMISSION_INSUFFICIENT,
  PLAYER_MONEY_INSUFFICIENT,
  PLAYER_OTHERPLUGIN_CANCELLED,
  PLAYER_TICKET_PURCHASE,
  PLAYER_TICKET_LIMITED,
  POT_CURRENT,
  DRAW_WIN_INSTANT,
  DRAW_WIN_REMINDER;
}
