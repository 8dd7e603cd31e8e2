/*
 * Selects SHA-512 by passing its digest name to the HashAlgorithm constructor.
 */
package LorneTro;

public class Sha512Hash extends HashAlgorithm {
   public Sha512Hash() {
      super("SHA-512");
   }
}
