package LorneTro;

/**
 * The DSA key of a PuTTY key file: the public blob after its type name, and the private blob (x).
 */
public class SshDsaKey extends DsaKeyHolder
{
	public SshDsaKey(SshReader pub, SshReader pri, String passphrase)
	{
		super(read(pub, pri), passphrase);
	}
	
	private static DsaKeyParts read(SshReader pub, SshReader pri)
	{
		// The public parts are read first, and the private blob supplies only x.
		DsaKeyParts parts = SshDsaPublicKey.read(pub);
		
		parts.x = pri.readBlob();
		
		return parts;
	}
}
