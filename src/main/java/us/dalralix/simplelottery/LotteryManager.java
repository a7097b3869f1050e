/*
 * Registry of lotteries keyed by name. Adding under an existing name replaces the old lottery, and
 * looking up an unknown name returns null.
 */
package us.dalralix.simplelottery;

import java.util.HashMap;
import java.util.Map;

class LotteryManager {

  private final Map<String, Lottery> lotteries = new HashMap<>();

  private LotteryManager() {
  }

  Lottery getLottery(String name) {
    return lotteries.get(name);
  }

  void addLottery(String name, Lottery lottery) {
    lotteries.put(name, lottery);
  }

  void removeLottery(String name) {
    lotteries.remove(name);
  }

}
