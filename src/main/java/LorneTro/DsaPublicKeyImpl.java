/*
 * Takes p, q and g from the algorithm parameters and y from the INTEGER inside the BIT STRING. It
 * then builds the key in DsaKeyHolder without x, so no private key results.
 */
package LorneTro;

/**
 * A DSA public key in X.509 SubjectPublicKeyInfo DER.
 */
public class DsaPublicKeyImpl extends DsaKeyHolder
{
	public DsaPublicKeyImpl(byte[] der, String passphrase)
	{
		super(read(der), passphrase);
	}
	
	private static DsaKeyParts read(byte[] der)
	{
		DerReader key = new DerReader(der);
		
		key.parse();
		
		DerReader params = key.get(0).get(1);
		
		DsaKeyParts parts = new DsaKeyParts();
		
		parts.p = params.contentAt(0);
		parts.q = params.contentAt(1);
		parts.g = params.contentAt(2);
		parts.y = new DerReader(key.get(1).bits()).contentAt(0);
		
		return parts;
	}
}
