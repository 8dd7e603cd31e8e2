package LorneTro;

/**
 * Key sizes from min to max bits, in steps of skip bits.
 */
public class KeySizeRange {
   public final int min;
   public final int max;
   /**
    * A skip of 0 allows min only.
    */
   public final int skip;

   public KeySizeRange(int min, int max, int skip) {
      this.min = min;
      this.max = max;
      this.skip = skip;
   }
}
