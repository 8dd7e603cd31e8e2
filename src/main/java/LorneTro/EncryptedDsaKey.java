package LorneTro;

/**
 * The decrypted DSA blob of an SSH2 ENCRYPTED PRIVATE KEY: its length, a zero, then p, g, q, y, x
 * as SSH.com integers.
 */
public class EncryptedDsaKey extends DsaKeyHolder
{
	public EncryptedDsaKey(byte[] data, String passphrase)
	{
		super(read(data), passphrase);
	}
	
	private static DsaKeyParts read(byte[] data)
	{
		SshReader rd = new SshReader(data);
		
		// The leading blob length is read past and not checked.
		rd.readInt();
		
		// A nonzero second word is a layout this reader does not know.
		if (rd.readInt() != 0)
			throw new StoreException(271, "Cannot open certificate store: unknown SSH2 DSA key structure.");
		
		DsaKeyParts parts = new DsaKeyParts();
		
		// The blob order is p, g, q, so g comes before q.
		parts.p = rd.readBits();
		parts.g = rd.readBits();
		parts.q = rd.readBits();
		parts.y = rd.readBits();
		parts.x = rd.readBits();
		
		return parts;
	}
}
