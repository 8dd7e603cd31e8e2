package LorneTro;

/**
 * An ssh-rsa public key blob, read after its type name: e, n.
 */
public class SshRsaPublicKey extends RsaKeyHolder
{
	public SshRsaPublicKey(SshReader rd, String passphrase)
	{
		super(read(rd), passphrase);
	}
	
	static RsaKeyParts read(SshReader rd)
	{
		RsaKeyParts parts = new RsaKeyParts();
		
		// An ssh-rsa blob puts the exponent before the modulus, the opposite of PKCS#1.
		parts.exponent = rd.readBlob();
		parts.modulus = rd.readBlob();
		
		return parts;
	}
}
