package LorneTro;

//*************************************************************************//
// A DER element: its tag and content bytes. Elements are appended to the
// content with addElement, and read from it in order with readSequence.
//*************************************************************************//
class DerBuffer {
	
	private byte[] bytes;
	/**
	 * 48 is 0x30, a constructed SEQUENCE.
	 */
	private int tag = 48;
	private int offset;
	private int length;
	private int position;
	
	public DerBuffer(){
		// Starts with empty content and a SEQUENCE tag.
		this(new byte[0], 48, 0, 0);
	}
	
	//*************************************************************************//
	// A buffer whose content is the given DER data.
	//*************************************************************************//
	public DerBuffer(byte[] data){
		this(data, 48, 0, data.length);
	}
	
	private DerBuffer(byte[] bytes, int tag, int offset, int length){
		this.bytes = bytes;
		this.tag = tag;
		this.offset = offset;
		this.length = length;
		this.position = offset;
	}
	
	//*************************************************************************//
	// Appends one element to the content.
	//     Parameters:  data - (byte[]) holds the element's content.
	//                  tag - (int) the element's tag.
	//                  offset, length - (int) where the content lies in data.
	//*************************************************************************//
	public void addElement(byte[] data, int tag, int offset, int length){
		byte[] header = encodeHeader(tag, length);
		// Each append copies into a new array, so from then on the buffer owns its bytes at offset
		// 0.
		byte[] grown = new byte[this.length + header.length + length];
		System.arraycopy(bytes, this.offset, grown, 0, this.length);
		System.arraycopy(header, 0, grown, this.length, header.length);
		System.arraycopy(data, offset, grown, this.length + header.length, length);
		// Keeps the read position relative to the start of the content.
		this.position = this.position - this.offset;
		this.bytes = grown;
		this.offset = 0;
		this.length = grown.length;
	}
	
	/**
	 * Short form below 128; otherwise 0x80 | byte count, then the length big-endian. For example,
	 * 300 gives 82 01 2C.
	 */
	private static byte[] encodeHeader(int tag, int length){
		if (length < 128){
			return new byte[] { (byte) tag, (byte) length };
		}
		int count = 0;
		for (int n = length; n > 0; n >>>= 8){
			count++;
		}
		byte[] header = new byte[2 + count];
		header[0] = (byte) tag;
		header[1] = (byte) (128 | count);
		for (int k = 0; k < count; k++){
			header[1 + count - k] = (byte) (length >>> (8 * k));
		}
		return header;
	}
	
	public byte[] getBytes(){
		return bytes;
	}
	
	public int getTag(){
		return tag;
	}
	
	public void setTag(int tag){
		this.tag = tag;
	}
	
	public int getOffset(){
		return offset;
	}
	
	public int getLength(){
		return length;
	}
	
	//*************************************************************************//
	// Reads the next element of the content.
	//     Returns: (DerBuffer) a buffer over the element's content, with its tag.
	//     Exceptions: EncodingException when the element is cut short.
	//*************************************************************************//
	public DerBuffer readSequence() throws EncodingException{
		int end = offset + length;
		// At least a tag byte and one length byte must remain.
		if (end - position < 2){
			throw new EncodingException(220, "Unexpected end of DER data.");
		}
		int elementTag = bytes[position] & 255;
		int size = bytes[position + 1] & 255;
		int pos = position + 2;
		if (size > 127){
			int count = size & 127;
			// More than 4 length bytes cannot fit an int.
			if (count > 4 || end - pos < count){
				throw new EncodingException(220, "Invalid DER length.");
			}
			size = 0;
			for (int k = 0; k < count; k++){
				size = (size << 8) | (bytes[pos++] & 255);
			}
		}
		// A negative size comes from a 4-byte length with its top bit set.
		if (size < 0 || end - pos < size){
			throw new EncodingException(220, "Unexpected end of DER data.");
		}
		position = pos + size;
		// The element shares this buffer's array; nothing is copied.
		return new DerBuffer(bytes, elementTag, pos, size);
	}
	
	public boolean isEnd(){
		return position >= offset + length;
	}
	
	//*************************************************************************//
	// Ends reading; content left unread is an error.
	//*************************************************************************//
	public void close() throws EncodingException{
		if (!isEnd()){
			throw new EncodingException(220, "Unexpected data after the DER elements.");
		}
	}
}
