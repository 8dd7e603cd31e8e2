package LorneTro;

/**
 * An ssh-dss public key blob, read after its type name: p, q, g, y.
 */
public class SshDsaPublicKey extends DsaKeyHolder
{
	public SshDsaPublicKey(SshReader rd, String passphrase)
	{
		super(read(rd), passphrase);
	}
	
	static DsaKeyParts read(SshReader rd)
	{
		DsaKeyParts parts = new DsaKeyParts();
		
		// The blob fixes the order p, q, g, y, so reading out of order mixes up the parts.
		parts.p = rd.readBlob();
		parts.q = rd.readBlob();
		parts.g = rd.readBlob();
		parts.y = rd.readBlob();
		
		return parts;
	}
}
