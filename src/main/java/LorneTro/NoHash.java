package LorneTro;

/**
 * Passes a value that is already hashed, such as the 36 bytes of MD5 then SHA-1, unchanged.
 */
public class NoHash extends HashAlgorithm {
   public NoHash() {
      super("NONE");
   }

   @Override
   public byte[] computeHash(byte[] data) {
      // Returns the caller's array itself, not a copy, so changing one changes both.
      return data;
   }
}
