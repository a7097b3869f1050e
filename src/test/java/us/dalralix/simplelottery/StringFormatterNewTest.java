/*
 * Checks that StringFormatterNew fills its two placeholders in order, from plain strings or from
 * suppliers, and throws IllegalArgumentException for any other count of values, fewer or more.
 */
package us.dalralix.simplelottery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.base.Supplier;

import org.junit.jupiter.api.Test;

class StringFormatterNewTest {

  private final StringFormatterNew formatter = new StringFormatterNew("%a won %b!", "%a", "%b");

  @Test
  @SuppressWarnings("unchecked")
  void splicesValuesInOrder() {
    assertEquals("alice won 5.00!", formatter.format("alice", "5.00"));
    assertEquals("alice won 5.00!", formatter.format((Supplier<String>) () -> "alice", () -> "5.00"));
  }

  @Test
  @SuppressWarnings("unchecked")
  void refusesAWrongNumberOfValues() {
    // One value for two placeholders is too few, whichever overload receives it.
    assertThrows(IllegalArgumentException.class, () -> formatter.format("alice"));
    assertThrows(IllegalArgumentException.class, () -> formatter.format((Supplier<String>) () -> "alice"));
    Supplier<String> value = () -> "x";
    assertThrows(IllegalArgumentException.class, () -> formatter.format(value, value, value));
  }
}
