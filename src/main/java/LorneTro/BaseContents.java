package LorneTro;

/**
 * Each subclass sets tag to its own value before readHeader runs; it starts at zero.
 */
abstract class BaseContents {
	
	int tag;
	
	//*************************************************************************//
	// Checks that the element read holds this type's tag.
	//     Parameters:  buffer - (DerBuffer) the element read.
	//     Returns: None
	//     Exceptions: EncodingException
	//*************************************************************************//
	protected void readHeader(DerBuffer buffer) throws EncodingException{
		// Only the tag is compared here; a mismatch throws error 221.
		if (buffer.getTag() != tag){
			throw new EncodingException(221, "Unexpected tag " + buffer.getTag() + ", expected " + tag + ".");
		}
	}
	
	public abstract void writeTo(DerBuffer buffer) throws EncodingException;
	
	public abstract void readFrom(DerBuffer buffer) throws EncodingException;
}
