package LorneTro;

import java.util.Vector;

class SafeContents extends BaseContents {
	
	Vector items = new Vector();
	public SafeContents(){
		tag = 48;
	}
	
	//*************************************************************************//
	// Public interface method to add a SafeBag to this SafeContents tag.
	//     Parameters:  item - (SafeBag) the safe bag to add into this.
	//     Returns: None
	//     Exceptions: None
	//*************************************************************************//
	public void addItem(SafeBag item){
		this.items.add(item);
	}
	
	//*************************************************************************//
	// Public interface method to write this SafeContents Tag into a DerBuffer.
	//     Parameters:  buffer - (DerBuffer) The buffer to populate.
	//     Returns: None
	//     Exceptions: EncodingException
	//*************************************************************************//
	@Override
	public void writeTo(DerBuffer buffer) throws EncodingException{	
		DerBuffer dtBuf = new DerBuffer();
		for (int i = 0; i < items.size(); i++){
			if (!(items.get(i) instanceof SafeBag)){
				throw new EncodingException(222, "Type validation error in SafeContents.");
			}
			((SafeBag)items.get(i)).writeTo(dtBuf);
		}
		dtBuf.setTag(tag);
		buffer.addElement(dtBuf.getBytes(), dtBuf.getTag(), dtBuf.getOffset(), dtBuf.getLength());
	}
	
	//*************************************************************************//
	// Public interface method to read this SafeContents Tag from a DerBuffer.
	//     Parameters:  buffer - (DerBuffer) The ASN1 buffer to read from.
	//     Returns: None
	//     Exceptions: EncodingException
	//*************************************************************************//
	@Override
	public void readFrom(DerBuffer buffer) throws EncodingException{
		DerBuffer buf = buffer.readSequence();
		readHeader(buf);
		this.items = new Vector();
		while (!buf.isEnd()){
			SafeBag bag = new SafeBag();
			bag.setNested(false);
			bag.readFrom(buf);
			items.add(bag);
		}
		buf.close();
	}
}
