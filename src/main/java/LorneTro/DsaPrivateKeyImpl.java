package LorneTro;

/**
 * A DSA private key in OpenSSL's DER (version, p, q, g, y, x), or in PKCS#8 DER.
 */
public class DsaPrivateKeyImpl extends DsaKeyHolder
{
	public DsaPrivateKeyImpl(byte[] der, String passphrase)
	{
		super(read(der), passphrase);
	}
	
	private static DsaKeyParts read(byte[] der)
	{
		DerReader key = new DerReader(der);
		
		key.parse();
		
		DsaKeyParts parts = new DsaKeyParts();
		
		// PKCS#8: version, algorithm with p, q and g, then x as an INTEGER in an OCTET STRING
		if (key.get(1).tag == 0x30)
		{
			DerReader params = key.get(1).get(1);
			
			parts.p = params.contentAt(0);
			parts.q = params.contentAt(1);
			parts.g = params.contentAt(2);
			// Part 2's content is DER again; it is parsed to reach the INTEGER x.
			parts.x = new DerReader(key.contentAt(2)).contentAt(0);
		}
		else
		{
			parts.p = key.contentAt(1);
			parts.q = key.contentAt(2);
			parts.g = key.contentAt(3);
			// Only the OpenSSL form carries y; for PKCS#8 it is computed from x.
			parts.y = key.contentAt(4);
			parts.x = key.contentAt(5);
		}
		
		return parts;
	}
}
