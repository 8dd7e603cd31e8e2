package LorneTro;

public class StringUtils {
   /**
    * The default for text that is no whole number.
    */
   public static int toInt(String value, int defaultValue) {
      try {
         // Surrounding spaces are allowed, so " 42 " gives 42. Null, out-of-range text such as
         // "2147483648", or other non-numbers give the default.
         return Integer.parseInt(value.trim());
      } catch (RuntimeException e) {
         return defaultValue;
      }
   }

   /**
    * Zero for text that is no whole number.
    */
   public static int toInt(String value) {
      return toInt(value, 0);
   }

   public static double toDouble(String value, double defaultValue) {
      double[] d = new double[1];
      // The one-element array receives the value when tryParse succeeds.
      return DoubleParser.tryParse(value, d) ? d[0] : defaultValue;
   }

   /**
    * "true", "yes", "on" and "1" are true, "false", "no", "off" and "0" false, ignoring case;
    * other text gives the default.
    */
   public static boolean toBoolean(String value, boolean defaultValue) {
      // Null counts as empty text, so it gets the default.
      String v = value == null ? "" : value.trim().toLowerCase();
      if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) {
         return true;
      } else if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) {
         return false;
      } else {
         return defaultValue;
      }
   }

   public static boolean isNullOrEmpty(String value) {
      return value == null || value.length() == 0;
   }

   public static boolean isEmpty(String value) {
      return isNullOrEmpty(value);
   }

   /**
    * Splits at each occurrence of the separator, which is plain text, not a pattern.
    */
   public static String[] split(String value, String separator) {
      // Limit -1 keeps trailing empty parts, so "a,,b," gives "a", "", "b", "". A null value
      // throws.
      return value.split(java.util.regex.Pattern.quote(separator), -1);
   }

   public static String unescapeXml(String value) {
      StringBuilder sb = new StringBuilder();
      int i = 0;
      while(i < value.length()) {
         int end = value.indexOf(';', i);
         // An '&' with no later ';' is copied as is. "&;" has end == i + 1 and falls to the
         // unknown-name branch.
         if (value.charAt(i) == '&' && end > i) {
            String entity = value.substring(i + 1, end);
            if (entity.equals("amp")) {
               sb.append('&');
            } else if (entity.equals("lt")) {
               sb.append('<');
            } else if (entity.equals("gt")) {
               sb.append('>');
            } else if (entity.equals("quot")) {
               sb.append('"');
            } else if (entity.equals("apos")) {
               sb.append('\'');
            } else if (entity.startsWith("#x")) {
               // "&#x41;" gives 'A'. Digits that don't parse throw NumberFormatException, which is
               // not caught here.
               sb.appendCodePoint(Integer.parseInt(entity.substring(2), 16));
            } else if (entity.startsWith("#")) {
               sb.appendCodePoint(Integer.parseInt(entity.substring(1)));
            } else {
               // An unknown name consumes only the '&', so "&nbsp;" stays "&nbsp;" in the output.
               sb.append('&');
               ++i;
               continue;
            }

            // Skip past the ';' of the entity just decoded.
            i = end + 1;
         } else {
            sb.append(value.charAt(i++));
         }
      }

      return sb.toString();
   }

   /**
    * True when the system property LorneTro.platformHttpClient is "true".
    */
   public static boolean preferPlatformHttpClient() {
      // An absent property gives false; the comparison ignores case.
      return Boolean.getBoolean("LorneTro.platformHttpClient");
   }

   /**
    * The platform's HTTP client takes its proxy from the system settings, so the named proxy
    * inputs (proxyserver and proxyport when none are named) are cleared.
    */
   public static void applyPlatformHttpClient(RequestContext context, String[] names) {
      // An empty array clears nothing; only null picks the two proxy inputs.
      for(String name : names == null ? new String[]{"proxyserver", "proxyport"} : names) {
         context.getAttributes().set(name, null);
      }
   }

   /**
    * Copies each value of from into to; an existing value is replaced only when overwrite is set.
    */
   public static void mergeInto(DataMap from, DataMap to, boolean overwrite) {
      for(String name : from.getNames()) {
         // Without overwrite, a name that is present in to with a null value is still filled.
         if (overwrite || to.get(name) == null) {
            to.set(name, from.get(name));
         }
      }
   }

   /**
    * A column name must be set.
    */
   public static void validate(String name) throws SharePointException {
      if (isNullOrEmpty(name)) {
         throw new SharePointException("A column name is missing.");
      }
   }
}
