package LorneTro;

/**
 * A SOAP fault that the server answered with.
 */
public class ResponseFault extends Exception {
   private final String faultCode;

   /**
    * getMessage returns the fault text, and getFaultCode returns the code given here.
    */
   public ResponseFault(String faultCode, String message) {
      super(message);
      this.faultCode = faultCode;
   }

   public String getFaultCode() {
      return this.faultCode;
   }
}
