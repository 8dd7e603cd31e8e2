/*
 * Copies a range of bytes between arrays with System.arraycopy, which throws on out-of-range
 * positions.
 */
package LorneTro;

public class PrimitiveArrayUtil {
   public static void copy(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
      System.arraycopy(src, srcPos, dst, dstPos, length);
   }
}
