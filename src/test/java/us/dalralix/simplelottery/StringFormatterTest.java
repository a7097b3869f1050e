/*
 * Checks that StringFormatter fills both placeholders and keeps the text after the last one.
 */
package us.dalralix.simplelottery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringFormatterTest {

  @Test
  void splicesValuesAndKeepsTrailingText() {
    assertEquals("alice won 5.00!", new StringFormatter("%a won %b!", "%a", "%b").format("alice", "5.00"));
  }
}
