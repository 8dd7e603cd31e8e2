package LorneTro;

/**
 * Base of the certificate stores.
 */
public abstract class CertStoreBase
{
	/**
	 * One shared empty array for the subclasses.
	 */
	protected static final byte[] EMPTY_BYTES = new byte[0];
	
	protected Object owner;
	
	protected CertStoreBase(Object owner)
	{
		this.owner = owner;
	}
	
	/**
	 * Opens a store loaded with the data. Formats: 6 base64 of PEM, 7 PEM, 8 base64 of 9, 9 a
	 * certificate as base64 DER, 10 an OpenSSH public key line, 13 base64 of 10, 14 base64 of 15,
	 * 15 a PuTTY key file, 16 base64 of 17, 17 XML.
	 */
	public static CertStoreApi open(int format, byte[] data, String password)
	{
		// Always returns a new store, loaded before it is returned; errors from load reach the
		// caller.
		CertStore store = new CertStore();
		
		store.load(format, data, password);
		
		return store;
	}
}
