/*
 * Hashes data with RIPEMD-160 through the Bouncy Castle digest and overrides computeHash.
 */
package LorneTro;

import org.bouncycastle.crypto.digests.RIPEMD160Digest;

public class Ripemd160Hash extends HashAlgorithm {
   public Ripemd160Hash() {
      super("RIPEMD160");
   }

   @Override
   public byte[] computeHash(byte[] data) {
      // A new digest per call keeps calls independent, and the result array is sized from the
      // digest, 20 bytes.
      RIPEMD160Digest digest = new RIPEMD160Digest();
      byte[] result = new byte[digest.getDigestSize()];
      digest.update(data, 0, data.length);
      digest.doFinal(result, 0);
      return result;
   }
}
