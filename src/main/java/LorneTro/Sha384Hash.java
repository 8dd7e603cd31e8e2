/*
 * Selects SHA-384 by passing its digest name to the HashAlgorithm constructor.
 */
package LorneTro;

public class Sha384Hash extends HashAlgorithm {
   public Sha384Hash() {
      super("SHA-384");
   }
}
