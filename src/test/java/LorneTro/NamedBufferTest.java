/*
 * Checks that text is held as UTF-8 bytes and that clone() gives a copy whose text follows later
 * changes to the original.
 */
package LorneTro;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NamedBufferTest {
   @Test
   void textIsHeldAsUtf8BytesAndACloneSharesThem() throws Exception {
      NamedBuffer buffer = new NamedBuffer("n", "héllo");
      // 6 bytes for 5 characters: é takes two, 0xC3 0xA9, which sit at offset 1.
      assertEquals(6, buffer.getLength());
      assertArrayEquals(new byte[]{(byte)0xC3, (byte)0xA9}, buffer.getBytes(1, 2));
      NamedBuffer copy = (NamedBuffer)buffer.clone();
      buffer.setText("changed");
      assertEquals("changed", copy.getText());
   }
}
