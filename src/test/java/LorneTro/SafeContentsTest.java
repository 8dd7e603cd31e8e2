/*
 * Reads a DER-encoded SafeContents resource, checks its bags and writes it back through DerBuffer
 * to compare bytes. The tests cover an exact round trip, appending a bag, an item that is not a
 * SafeBag and truncated input.
 */
package LorneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class SafeContentsTest {
   private static byte[] file() throws Exception {
      return SafeContentsTest.class.getResourceAsStream("/certs/safecontents.der").readAllBytes();
   }

   private static byte[] written(SafeContents contents) throws Exception {
      DerBuffer out = new DerBuffer();
      contents.writeTo(out);
      // The encoding is taken from getOffset() for getLength() bytes of the backing array, so only
      // that range is compared.
      return Arrays.copyOfRange(out.getBytes(), out.getOffset(), out.getOffset() + out.getLength());
   }

   @Test
   void readsTheBagsAndWritesTheSameBytes() throws Exception {
      SafeContents contents = new SafeContents();
      contents.readFrom(new DerBuffer(file()));
      assertEquals(2, contents.items.size());
      assertArrayEquals(file(), written(contents));
   }

   @Test
   void anAddedBagIsWrittenLast() throws Exception {
      SafeContents contents = new SafeContents();
      contents.readFrom(new DerBuffer(file()));
      SafeContents again = new SafeContents();
      again.readFrom(new DerBuffer(file()));
      // The bag comes from a second parse, so it is a separate object from the two already held.
      contents.addItem((SafeBag)again.items.get(0));
      SafeContents read = new SafeContents();
      read.readFrom(new DerBuffer(written(contents)));
      assertEquals(3, read.items.size());
      // Each one-bag set is encoded on its own, so equal bytes mean the third bag read back
      // encodes exactly as the bag that was added.
      SafeContents first = new SafeContents();
      first.addItem((SafeBag)again.items.get(0));
      SafeContents last = new SafeContents();
      last.addItem((SafeBag)read.items.get(2));
      assertArrayEquals(written(first), written(last));
   }

   @Test
   void anItemThatIsNoBagIsRefused() {
      SafeContents contents = new SafeContents();
      contents.items.add("not a bag");
      EncodingException e = assertThrows(EncodingException.class, () -> contents.writeTo(new DerBuffer()));
      assertEquals(222, e.getCode());
   }

   @Test
   void truncatedDataIsRefused() throws Exception {
      byte[] data = file();
      assertThrows(EncodingException.class, () -> new SafeContents().readFrom(new DerBuffer(Arrays.copyOf(data, data.length - 10))));
   }
}
