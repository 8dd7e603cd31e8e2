/*
 * Escapes the five XML special characters to their named entities, so a<b becomes a&lt;b;
 * StringUtils.unescapeXml reverses it.
 */
package LorneTro;

public class XmlEscaper {
   public static String escape(String value) {
      StringBuilder sb = new StringBuilder();
      for(int i = 0; i < value.length(); ++i) {
         char ch = value.charAt(i);
         if (ch == '&') {
            sb.append("&amp;");
         } else if (ch == '<') {
            sb.append("&lt;");
         } else if (ch == '>') {
            sb.append("&gt;");
         } else if (ch == '"') {
            sb.append("&quot;");
         } else if (ch == '\'') {
            sb.append("&apos;");
         } else {
            sb.append(ch);
         }
      }

      return sb.toString();
   }
}
