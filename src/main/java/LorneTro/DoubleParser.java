package LorneTro;

public class DoubleParser {
   /**
    * True with out[0] set when the text is a number, such as "0.5", "-2" or "1e3".
    */
   public static boolean tryParse(String value, double[] out) {
      // Null gives false and leaves out untouched. out needs at least one slot.
      if (value == null) {
         return false;
      }

      try {
         // Surrounding spaces are allowed. Double.parseDouble also accepts forms like "NaN",
         // "Infinity" and "1d".
         out[0] = Double.parseDouble(value.trim());
         return true;
      } catch (NumberFormatException e) {
         return false;
      }
   }

   /**
    * Always throws; it never returns.
    */
   public static void reportInvalid(String function, String value) throws SharePointException {
      throw new SharePointException(function + ": '" + value + "' is not a valid number.");
   }
}
