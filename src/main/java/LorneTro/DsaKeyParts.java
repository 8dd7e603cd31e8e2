package LorneTro;

/**
 * The parts of a DSA key as unsigned big-endian bytes; unknown parts stay null.
 */
public class DsaKeyParts
{
	/**
	 * All parts are read unsigned, so a leading 0x00 sign byte is harmless.
	 */
	public byte[] p;
	
	public byte[] q;
	
	public byte[] g;
	
	public byte[] y;
	
	public byte[] x;
}
