/*
 * Helpers for key sizes and big-integer bytes: they check a bit count against ranges, report the
 * legal ranges, and strip BigInteger's sign byte.
 */
package LorneTro;

import java.math.BigInteger;

public class KeyUtil {
   public static boolean isLegalKeySize(KeySizeRange[] ranges, int bits) {
      for(KeySizeRange range : ranges) {
         // A skip of 0 allows only min. Otherwise the size must be min plus a multiple of skip:
         // min 512 with skip 64 accepts 576 but not 600.
         if (bits >= range.min && bits <= range.max && (range.skip == 0 ? bits == range.min : (bits - range.min) % range.skip == 0)) {
            return true;
         }
      }

      return false;
   }

   public static void reportIllegalKeySize(KeySizeRange[] ranges) throws CryptoException {
      String legal = "";
      for(KeySizeRange range : ranges) {
         legal = legal + (legal.length() > 0 ? ", " : "") + range.min + "-" + range.max + " bits in steps of " + range.skip;
      }

      throw new CryptoException("Illegal key size. Legal sizes: " + legal + ".");
   }

   /**
    * The magnitude without the sign byte that BigInteger.toByteArray may add.
    */
   public static byte[] toUnsignedBytes(BigInteger value) {
      byte[] bytes = value.toByteArray();
      if (bytes.length > 1 && bytes[0] == 0) {
         byte[] result = new byte[bytes.length - 1];
         System.arraycopy(bytes, 1, result, 0, result.length);
         return result;
      } else {
         return bytes;
      }
   }
}
