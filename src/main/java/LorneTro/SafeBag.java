/*
 * Reads and writes one bag as DER through DerBuffer and keeps bagId, bagValue and attributes as
 * raw elements. readFrom fills these fields from a sequence and checks their tags. writeTo puts
 * them back in the same order inside a new sequence, so a bag that was read can be written out
 * again.
 */
package LorneTro;

//*************************************************************************//
// One PKCS#12 SafeBag: bagId, [0] bagValue and the optional bagAttributes.
//*************************************************************************//
class SafeBag extends BaseContents {
	
	private boolean nested = true;
	private DerBuffer bagId = null;
	private DerBuffer bagValue = null;
	private DerBuffer attributes = null;
	
	public SafeBag(){
		// 48 is 0x30, the DER SEQUENCE tag, used as the outer tag in writeTo.
		tag = 48;
	}
	
	//*************************************************************************//
	// Whether this bag sits inside the SafeContents of another bag.
	//*************************************************************************//
	public void setNested(boolean nested){
		this.nested = nested;
	}
	
	@Override
	public void writeTo(DerBuffer buffer) throws EncodingException{
		// Both required parts must be set before writing, as readFrom does; attributes may be
		// absent.
		if (bagId == null || bagValue == null){
			throw new EncodingException(223, "SafeBag has no content.");
		}
		DerBuffer dtBuf = new DerBuffer();
		dtBuf.addElement(bagId.getBytes(), bagId.getTag(), bagId.getOffset(), bagId.getLength());
		dtBuf.addElement(bagValue.getBytes(), bagValue.getTag(), bagValue.getOffset(), bagValue.getLength());
		if (attributes != null){
			dtBuf.addElement(attributes.getBytes(), attributes.getTag(), attributes.getOffset(), attributes.getLength());
		}
		buffer.addElement(dtBuf.getBytes(), tag, dtBuf.getOffset(), dtBuf.getLength());
	}
	
	@Override
	public void readFrom(DerBuffer buffer) throws EncodingException{
		DerBuffer buf = buffer.readSequence();
		readHeader(buf);
		bagId = buf.readSequence();
		// Tag 6 is a DER OBJECT IDENTIFIER.
		if (bagId.getTag() != 6){
			throw new EncodingException(221, "SafeBag has no bagId.");
		}
		bagValue = buf.readSequence();
		// 160 is 0xA0, the context-specific constructed [0] tag that wraps the value.
		if (bagValue.getTag() != 160){
			throw new EncodingException(221, "SafeBag has no bagValue.");
		}
		// The optional attributes are read only when bytes remain in the bag's sequence.
		attributes = buf.isEnd() ? null : buf.readSequence();
		buf.close();
	}
}
