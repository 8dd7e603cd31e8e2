/*
 * Signals a null argument and puts the argument's name in the message.
 */
package LorneTro;

public class NullArgumentException extends CryptoException {
   public NullArgumentException(String argumentName) {
      super("Argument cannot be null: " + argumentName + ".");
   }
}
