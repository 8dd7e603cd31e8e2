package LorneTro;

/**
 * The parts of an RSA key as unsigned big-endian bytes; unknown parts stay null.
 */
public class RsaKeyParts {
   /**
    * RsaKeyHolder requires only the modulus; the rest may stay null.
    */
   public byte[] modulus;
   public byte[] exponent;
   public byte[] d;
   public byte[] p;
   public byte[] q;
   public byte[] dp;
   public byte[] dq;
   public byte[] inverseQ;
}
