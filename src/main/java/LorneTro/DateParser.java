/*
 * Turns text into a DateValue of 100-ns ticks since year 1 UTC. It tries three ISO forms in turn,
 * from offset date-time down to a bare date, and throws a SharePointException when none fits or
 * the text is null. Nanoseconds below one tick are dropped by integer division, so 150 ns adds 1
 * tick.
 */
package LorneTro;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;

public class DateParser {
   /**
    * Reads an ISO date, date-time or date-time with offset; a value without offset is UTC.
    */
   public static DateValue parse(String text) throws SharePointException {
      if (text == null) {
         throw new SharePointException("No date given.");
      }

      // A space becomes T, so a date and time separated by a space parse like the ISO T form.
      String s = text.trim().replace(' ', 'T');
      java.time.Instant instant;
      try {
         instant = OffsetDateTime.parse(s).toInstant();
      } catch (DateTimeParseException e1) {
         try {
            instant = LocalDateTime.parse(s).toInstant(ZoneOffset.UTC);
         } catch (DateTimeParseException e2) {
            try {
               instant = LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC);
            } catch (DateTimeParseException e3) {
               throw new SharePointException("'" + text + "' is not a valid date.", e3);
            }
         }
      }

      // 621355968000000000 ticks lie between 0001-01-01 and 1970-01-01.
      return new DateValue(621355968000000000L + instant.getEpochSecond() * 10000000L + instant.getNano() / 100);
   }
}
