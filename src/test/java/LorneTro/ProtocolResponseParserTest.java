/*
 * Drives ProtocolResponseParser with hex-written input and checks the listener callbacks, in
 * order, as text kept by Recorder. JUnit makes a new test instance for each test, so every test
 * gets its own recorder, in-memory connection and parser. Outgoing calls are checked by reading
 * back the bytes gathered in the connection.
 */
package LorneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import org.junit.jupiter.api.Test;

class ProtocolResponseParserTest {
   /**
    * Records each callback as text.
    */
   static class Recorder implements ProtocolListener {
      final List<String> events = new ArrayList<>();

      public void dataReceived(byte[] data) { events.add("data " + HexFormat.of().formatHex(data)); }
      public void blockReceived(byte[] data) { events.add("block " + HexFormat.of().formatHex(data)); }
      public void byteReceived(int b) { events.add("byte " + b); }
      public void doReceived(int code) { events.add("do " + code); }
      public void dontReceived(int code) { events.add("dont " + code); }
      public void willReceived(int code) { events.add("will " + code); }
      public void wontReceived(int code) { events.add("wont " + code); }
      public void errorMessageReceived(int code, String message) { events.add("error " + code + " " + message); }
      public void eventReceived(String message, int channel, String session) { events.add("event " + message); }
      public void statusReceived(int code, String message) { events.add("status " + code); }
      public void messageReceived(int code, String message) { events.add("message " + code); }
      public void completed() { events.add("completed"); }
   }

   private final Recorder recorder = new Recorder();
   private final ByteArrayOutputStream connection = new ByteArrayOutputStream();
   private final ProtocolResponseParser parser = new ProtocolResponseParser(recorder, connection);

   private static byte[] hex(String text) {
      return HexFormat.of().parseHex(text);
   }

   @Test
   void decodesDataCodesAndBlocks() {
      // Traced: 68 69 is data, ff ff collapses to one ff, and 78 ends the data. Then ff fb 01, ff
      // fd 03, ff fc 01 and ff fe 01 give will, do, wont and dont. ff f1 reaches byteReceived as
      // -15, the signed value of 0xF1. ff fa 18 01 ff f0 wraps the block 18 01.
      parser.processInput(hex("6869ffff78" + "fffb01fffd03fffc01fffe01fff1" + "fffa1801fff0"), true);
      assertEquals(List.of("data 6869ff78", "will 1", "do 3", "wont 1", "dont 1", "byte -15", "block 1801"), recorder.events);
   }

   @Test
   void aBlockSplitOverTwoReadsArrivesWhole() {
      // The block opens in one call and closes in the next, so the parser must keep its partial
      // state between calls.
      parser.processInput(hex("fffa18"), false);
      parser.processInput(hex("01fff0"), false);
      assertEquals(List.of("block 1801"), recorder.events);
   }

   @Test
   void aBadBlockEndIsReportedAsAnError() {
      // Inside the block, ff followed by 41 does not end it as ff f0 does, so error 4001 is
      // reported instead.
      parser.processInput(hex("fffa01ff41"), false);
      assertEquals(List.of("error 4001 Invalid server response."), recorder.events);
   }

   @Test
   void whilePausedTheRestIsData() {
      parser.processInput(hex("41"), false);
      // Bytes read before pausing are decoded, but once paused even ff fb 01 passes through
      // unchanged as data.
      parser.setPaused(true);
      parser.processInput(hex("fffb01"), false);
      assertEquals(List.of("data 41", "data fffb01"), recorder.events);
   }

   @Test
   void sendsCodesTextAndData() throws Exception {
      parser.sendDo(1);
      parser.sendByte(241);
      parser.sendText("ls");
      byte[] data = new byte[100];
      for(int i = 0; i < data.length; ++i) {
         data[i] = (byte)i;
      }

      parser.writeAll(data);
      parser.flush(true);
      parser.onComplete();
      // Bytes 0 to 99 contain no ff, so they appear verbatim after fffd01, fff1 and 6c73, the
      // ASCII of "ls". The read-back comes after flush(true).
      assertEquals("fffd01" + "fff1" + "6c73" + HexFormat.of().formatHex(data), HexFormat.of().formatHex(connection.toByteArray()));
      assertEquals(List.of("completed"), recorder.events);
   }
}
