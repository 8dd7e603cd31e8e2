package LorneTro;

/**
 * Base of the signers: the key sizes they accept and the size of the current key.
 */
public abstract class AbstractSigner {
   protected KeySizeRange[] keySizeRanges;
   protected int keyBits;

   public AbstractSigner() {
      // Starts with no accepted key sizes and a key of zero bits.
      this.keySizeRanges = new KeySizeRange[0];
      this.keyBits = 0;
   }
}
