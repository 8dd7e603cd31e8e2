package LorneTro;

/**
 * A point in time as 100-ns ticks since 0001-01-01 UTC.
 */
public class DateValue {
   /**
    * One second is 10000000 ticks.
    */
   private final long ticks;

   public DateValue(long ticks) {
      this.ticks = ticks;
   }

   public long getTicks() {
      return this.ticks;
   }
}
