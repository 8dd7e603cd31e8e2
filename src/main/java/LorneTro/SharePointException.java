/*
 * Carries a message and optionally the underlying cause, such as the SQLException or XML error
 * that jobs wrap.
 */
package LorneTro;

/**
 * The project's checked exception.
 */
public class SharePointException extends Exception {
   public SharePointException(String message) {
      super(message);
   }

   public SharePointException(String message, Throwable cause) {
      super(message, cause);
   }
}
