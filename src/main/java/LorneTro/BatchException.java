/*
 * Exception for a failed batch, built either from a message or from a response fault.
 */
package LorneTro;

public class BatchException extends SharePointException {
   public BatchException(String message) {
      super(message);
   }

   public BatchException(ResponseFault fault) {
      super(fault.getMessage(), fault);
   }
}
