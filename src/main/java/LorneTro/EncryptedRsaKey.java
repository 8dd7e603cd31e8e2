package LorneTro;

/**
 * The decrypted RSA blob of an SSH2 ENCRYPTED PRIVATE KEY: its length, then e, d, n, u, p, q as
 * SSH.com integers.
 */
public class EncryptedRsaKey extends RsaKeyHolder
{
	public EncryptedRsaKey(byte[] data, String passphrase)
	{
		super(read(data), passphrase);
	}
	
	private static RsaKeyParts read(byte[] data)
	{
		SshReader rd = new SshReader(data);
		
		// The leading blob length is read past and not checked.
		rd.readInt();
		
		RsaKeyParts parts = new RsaKeyParts();
		
		// Read in blob order: e first, then d, then n.
		parts.exponent = rd.readBits();
		parts.d = rd.readBits();
		parts.modulus = rd.readBits();
		
		return parts;
	}
}
