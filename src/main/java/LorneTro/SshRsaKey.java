package LorneTro;

/**
 * The RSA key of a PuTTY key file: the public blob after its type name, and the private blob
 * (d, p, q, iqmp).
 */
public class SshRsaKey extends RsaKeyHolder
{
	public SshRsaKey(SshReader pub, SshReader pri, String passphrase)
	{
		super(read(pub, pri), passphrase);
	}
	
	private static RsaKeyParts read(SshReader pub, SshReader pri)
	{
		RsaKeyParts parts = SshRsaPublicKey.read(pub);
		
		// Only d, p and q are read, so dp, dq and inverseQ stay null and the key is built without
		// CRT.
		parts.d = pri.readBlob();
		parts.p = pri.readBlob();
		parts.q = pri.readBlob();
		
		return parts;
	}
}
