/*
 * Forwards error and log messages to the owning ServerConfig's logWriter, tagging each with the
 * configured name or an empty string when no name is set.
 */
package LorneTro;

public class LogSink implements LogListener {
   private ServerConfig owner;

   public LogSink(ServerConfig caller) {
      this.owner = caller;
   }

   public void logError(Exception exception) {
      this.log("error", exception.getMessage());
   }

   public void logError(String errorMessage) {
      this.log("error", errorMessage);
   }

   public void log(String logLocation, String logText) {
      this.owner.logWriter.write(this.owner.options.name == null ? "" : this.owner.options.name, logLocation, logText);
   }
}
