/*
 * Checks the SIN and decimal-format functions and the JsonFormat helpers on ordinary and malformed
 * input.
 */
package LorneTro;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FunctionsTest {
   @Test
   void sinOfANumber() throws Exception {
      assertEquals("0.479425538604203", new SinFunction().invoke(new String[]{"0.5"}));
   }

   @Test
   void sinRejectsAWrongArgumentCountAndANonNumber() {
      assertThrows(ArgumentException.class, () -> new SinFunction().invoke(new String[0]));
      SharePointException e = assertThrows(SharePointException.class, () -> new SinFunction().invoke(new String[]{"abc"}));
      assertTrue(e.getMessage().contains("SIN") && e.getMessage().contains("abc"));
   }

   @Test
   void decimalFormatsWithThePrecisionGiven() throws Exception {
      // Two places rounds .5678 up to .57 and groups the thousands with a comma.
      assertEquals("1,234.57", new DecimalFormatFunction().format("1234.5678", new String[]{"2"}));
   }

   @Test
   void decimalDefaultsToTwoPlacesAndZeroForNoNumber() throws Exception {
      assertEquals("2.50", new DecimalFormatFunction().format("2.5", null));
      // Text that is no number formats as zero at the requested places, and a precision that is no
      // number falls back to two.
      assertEquals("0.0", new DecimalFormatFunction().format("abc", new String[]{"1"}));
      assertEquals("3.00", new DecimalFormatFunction().format("3", new String[]{"x"}));
   }

   @Test
   void jsonDatesBooleansAndEscapes() {
      assertEquals("\\/Date(86400000)\\/", JsonFormat.toJsonDate("1970-01-02"));
      // One day is 86400000 ms; adding 1 h 1 min 1 s, which is 3661000 ms, gives 90061000, read as
      // UTC.
      assertEquals("\\/Date(90061000)\\/", JsonFormat.toJsonDate("1970-01-02T01:01:01Z"));
      assertEquals("true", JsonFormat.toJsonBoolean("TRUE"));
      assertEquals("false", JsonFormat.toJsonBoolean("maybe"));
      // Quote, slash, backslash and newline each gain a backslash, and the newline becomes n.
      assertEquals("a\\\"b\\/c\\\\d\\n", JsonFormat.escapeJson("a\"b/c\\d\n"));
   }

   @Test
   void anUnparsableDateIsTheEpoch() {
      assertEquals("\\/Date(0)\\/", JsonFormat.toJsonDate("garbage"));
   }
}
