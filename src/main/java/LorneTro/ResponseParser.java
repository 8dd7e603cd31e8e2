package LorneTro;

import java.util.Base64;

public class ResponseParser {
   /**
    * Outputs the bytes, base64-encoded, as "data" of the current row, which ends once no more
    * bytes follow. Returns whether more bytes follow.
    */
   public static boolean handleBinary(RequestContext context, byte[] buffer, boolean more) {
      // Each call overwrites "data", so only the last chunk before the push stays in the row.
      context.setOutput("data", Base64.getEncoder().encodeToString(buffer));
      if (!more) {
         context.pushOutput();
      }

      return more;
   }
}
