package LorneTro;

/**
 * An RSA public key in X.509 SubjectPublicKeyInfo DER, or in PKCS#1 DER (modulus, exponent).
 */
public class RsaPublicKeyImpl extends RsaKeyHolder
{
	public RsaPublicKeyImpl(byte[] der, String passphrase)
	{
		super(read(der), passphrase);
	}
	
	private static RsaKeyParts read(byte[] der)
	{
		DerReader key = new DerReader(der);
		
		key.parse();
		
		// SubjectPublicKeyInfo starts with the algorithm SEQUENCE, while PKCS#1 starts with the
		// modulus INTEGER.
		if (key.get(0).tag == 0x30)
		{
			// The BIT STRING at index 1 holds the key in its PKCS#1 form.
			key = new DerReader(key.get(1).bits());
			key.parse();
		}
		
		RsaKeyParts parts = new RsaKeyParts();
		
		parts.modulus = key.contentAt(0);
		parts.exponent = key.contentAt(1);
		
		return parts;
	}
}
