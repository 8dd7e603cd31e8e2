package LorneTro;

/**
 * A function was called with the wrong arguments.
 */
public class ArgumentException extends SharePointException {
   public ArgumentException(String message) {
      super(message);
   }

   /**
    * The message is prefixed with the function name, so create("f", "bad") gives "f: bad".
    */
   public static ArgumentException create(String function, String message) {
      return new ArgumentException(function + ": " + message);
   }
}
