package LorneTro;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * A server's settings: its options and the writer its log goes to.
 */
public class ServerConfig {
   public Options options = new Options();
   public LogWriter logWriter;

   public ServerConfig(OutputStream log) {
      this.logWriter = new LogWriter(log);
   }

   /**
    * Appends the log to the named file.
    */
   public ServerConfig(String logFile) throws FileNotFoundException {
      // Opens the file for appending, so existing content is kept; an unopenable path throws
      // FileNotFoundException.
      this(new FileOutputStream(logFile, true));
   }

   public static class Options {
      public String name;
   }

   /**
    * Writes one tab-separated line per entry: source, location, text.
    */
   public static class LogWriter {
      private final PrintStream out;

      public LogWriter(OutputStream out) {
         // Autoflush writes each line out at once, in UTF-8 whatever the platform default is.
         this.out = new PrintStream(out, true, StandardCharsets.UTF_8);
      }

      /**
       * Synchronized, so lines from concurrent writers never interleave.
       */
      public synchronized void write(String source, String location, String text) {
         this.out.println(source + "\t" + location + "\t" + text);
      }
   }
}
