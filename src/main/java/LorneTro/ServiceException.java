package LorneTro;

/**
 * Raised when a service, such as a provider's script registry, cannot be reached.
 */
public class ServiceException extends Exception {
   /**
    * Carries only a message that says which service could not be reached.
    */
   public ServiceException(String message) {
      super(message);
   }
}
