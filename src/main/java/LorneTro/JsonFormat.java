/*
 * Converts string input into pieces of JSON text: a date string becomes a \/Date(n)\/ literal, a
 * boolean-like string becomes true or false, and any text can be escaped for use inside a JSON
 * string. Each method is static and independent, and a parse failure falls back to a fixed output
 * instead of throwing.
 */
package LorneTro;

class JsonFormat {
   /**
    * Subtracted from the parsed tick count before dividing by 10000, so a date whose ticks equal
    * this constant yields \/Date(0)\/, and one with 10000 more ticks yields \/Date(1)\/.
    */
   private static final long epochTicks = 621355968000000000L;
   public static final String VERSION_1_0 = "1.0";
   public static final String VERSION_2_0 = "2.0";
   public static final String VERSION_3_0 = "3.0";
   public static String contentType = "application/json";

   public static String toJsonDate(String d) {
      long millis = 0L;

      try {
         DateValue dt = DateParser.parse(d);
         long ticks = dt.getTicks();
         // Any parse or conversion failure leaves millis at 0, so bad input produces \/Date(0)\/
         // rather than an exception.
         millis = (ticks - epochTicks) / 10000L;
      } catch (Exception ignored) {
      }

      return "\\/Date(" + millis + ")\\/";
   }

   public static String toJsonBoolean(String b) {
      try {
         // A string that StringUtils.toBoolean rejects by throwing also gives "false".
         return StringUtils.toBoolean(b, false) ? "true" : "false";
      } catch (Exception e) {
         return "false";
      }
   }

   public static String escapeJson(String val) {
      String ret = "";

      // val must be non-null; e.g. a"b becomes a\"b, and a slash is written as \/ to match the
      // date literal form.
      for(int i = 0; i < val.length(); ++i) {
         char ch = val.charAt(i);
         if (ch == '"') {
            ret = ret + "\\\"";
         } else if (ch == '\n') {
            ret = ret + "\\n";
         } else if (ch == '\r') {
            ret = ret + "\\r";
         } else if (ch == '\t') {
            ret = ret + "\\t";
         } else if (ch == '\b') {
            ret = ret + "\\b";
         } else if (ch == '\f') {
            ret = ret + "\\f";
         } else if (ch == '/') {
            ret = ret + "\\/";
         } else if (ch == '\\') {
            ret = ret + "\\\\";
         } else {
            ret = ret + ch;
         }
      }

      return ret;
   }
}
