/*
 * Checks the tab-separated line LogSink writes: server name, location, then message. logError uses
 * error as the location, and a null name leaves the first field empty; carriage returns are
 * removed so either line ending passes.
 */
package LorneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class LogSinkTest {
   @Test
   void logSinkWritesTheServerNameLocationAndMessage() {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ServerConfig config = new ServerConfig(out);
      config.options.name = "srv";
      new LogSink(config).logError(new Exception("disk full"));
      config.options.name = null;
      new LogSink(config).log("startup", "ready");
      assertEquals("srv\terror\tdisk full\n\tstartup\tready\n", out.toString(StandardCharsets.UTF_8).replace("\r", ""));
   }
}
