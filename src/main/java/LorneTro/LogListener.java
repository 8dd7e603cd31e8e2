/*
 * Callbacks that take errors, as an exception or a message, and log text tagged with its location.
 */
package LorneTro;

public interface LogListener {
   void logError(Exception exception);

   void logError(String errorMessage);

   void log(String logLocation, String logText);
}
