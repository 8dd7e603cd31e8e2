/*
 * Holds a name, a kind label and text kept as UTF8 bytes in a ByteBuilder, and returns that text
 * either as a string or as a byte range.
 */
package LorneTro;

public class NamedBuffer extends BinaryBase {
   public NamedBuffer() {
      this("", "", "");
   }

   public NamedBuffer(String bufName, String bufValue) {
      this(bufName, bufValue, "");
   }

   public NamedBuffer(String bufName, String bufValue, String kind) {
      this.buffer = new ByteBuilder();
      this.name = bufName;
      // The encoding is set before the text, so the initial value is stored as UTF8.
      this.buffer.setEncoding("UTF8");
      this.buffer.setText(bufValue);
      this.kind = kind;
   }

   public String getName() {
      return this.name;
   }

   public String getText() {
      return this.buffer.getText();
   }

   /**
    * Turns start and length into the end index that getRange takes; e.g. start 2 with length 3
    * reads the range 2 to 5.
    */
   public byte[] getBytes(int start, int length) {
      return this.buffer.getRange(start, start + length);
   }

   public int getLength() {
      return this.buffer.length();
   }

   public String getKind() {
      return this.kind;
   }

   public void setName(String value) {
      this.name = value;
   }

   public void setText(String value) {
      this.buffer.setText(value);
   }

   public void setKind(String value) {
      this.kind = value;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   private String name;
   private ByteBuilder buffer;
   private String kind;
}
