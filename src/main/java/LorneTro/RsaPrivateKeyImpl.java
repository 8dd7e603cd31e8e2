package LorneTro;

/**
 * An RSA private key in PKCS#1 DER, or in PKCS#8 DER that wraps one.
 */
public class RsaPrivateKeyImpl extends RsaKeyHolder
{
	public RsaPrivateKeyImpl(byte[] der, String passphrase)
	{
		super(read(der), passphrase);
	}
	
	private static RsaKeyParts read(byte[] der)
	{
		DerReader key = new DerReader(der);
		
		key.parse();
		
		// PKCS#8: version, algorithm, then the PKCS#1 key in an OCTET STRING
		if (key.get(1).tag == 0x30)
		{
			// Index 2 is the OCTET STRING, whose content is the PKCS#1 RSAPrivateKey.
			key = new DerReader(key.contentAt(2));
			key.parse();
		}
		
		RsaKeyParts parts = new RsaKeyParts();
		
		// Index 0 holds the PKCS#1 version, so the key parts start at index 1, in order.
		parts.modulus = key.contentAt(1);
		parts.exponent = key.contentAt(2);
		parts.d = key.contentAt(3);
		parts.p = key.contentAt(4);
		parts.q = key.contentAt(5);
		parts.dp = key.contentAt(6);
		parts.dq = key.contentAt(7);
		parts.inverseQ = key.contentAt(8);
		
		return parts;
	}
}
