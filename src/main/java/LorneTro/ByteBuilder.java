/*
 * Stores text as bytes encoded with a named charset and returns it either as text or as byte
 * ranges.
 */
package LorneTro;

import java.io.UnsupportedEncodingException;

/**
 * Holds text as bytes in the chosen encoding.
 */
public class ByteBuilder {
   private String encoding = "UTF8";
   private byte[] data = new byte[0];

   /**
    * The stored bytes are not re-encoded here; getText decodes them with whatever encoding is
    * current.
    */
   public void setEncoding(String encoding) {
      this.encoding = encoding;
   }

   public void setText(String text) {
      try {
         // Null text is stored as zero bytes, and an unknown encoding name surfaces as
         // IllegalArgumentException.
         this.data = (text == null ? "" : text).getBytes(this.encoding);
      } catch (UnsupportedEncodingException e) {
         throw new IllegalArgumentException(e.getMessage(), e);
      }
   }

   public String getText() {
      try {
         return new String(this.data, this.encoding);
      } catch (UnsupportedEncodingException e) {
         throw new IllegalArgumentException(e.getMessage(), e);
      }
   }

   /**
    * The bytes from start up to, not including, end.
    */
   public byte[] getRange(int start, int end) {
      // start must not exceed end, and end must not exceed length(), or the array creation or copy
      // throws. Example: for "abc" in UTF8, getRange(1, 3) gives the two bytes of "bc".
      byte[] result = new byte[end - start];
      System.arraycopy(this.data, start, result, 0, result.length);
      return result;
   }

   public int length() {
      return this.data.length;
   }
}
