/*
 * Builds a DSA key pair from raw parts with the platform's KeyFactory and exposes it as a
 * StoreKey. The public key is built whenever the constructor succeeds; y is derived as g^x mod p
 * when only x is given. The private key is built only when x is present, so privateKey() returns
 * null for a public-only key. Missing parts raise code 271, and key-building failures raise code
 * 280.
 */
package LorneTro;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * A DSA key built from its parts; a missing y is computed from x.
 */
public class DsaKeyHolder implements StoreKey
{
	private PublicKey publicKey = null;
	
	private PrivateKey privateKey = null;
	
	private int bits = 0;
	
	public DsaKeyHolder(DsaKeyParts parts, String passphrase)
	{
		if (parts.p == null || parts.q == null || parts.g == null || (parts.y == null && parts.x == null))
			throw new StoreException(271, "Cannot open certificate store: a DSA key part is missing.");
		
		try
		{
			KeyFactory factory = KeyFactory.getInstance("DSA");
			
			// Parts are read as unsigned, so a leading byte of 0x80 or higher is not taken as a
			// sign.
			BigInteger p = new BigInteger(1, parts.p);
			BigInteger q = new BigInteger(1, parts.q);
			BigInteger g = new BigInteger(1, parts.g);
			
			BigInteger y = parts.y != null ? new BigInteger(1, parts.y) : g.modPow(new BigInteger(1, parts.x), p);
			
			bits = p.bitLength();
			publicKey = factory.generatePublic(new DSAPublicKeySpec(y, p, q, g));
			
			if (parts.x != null)
				privateKey = factory.generatePrivate(new DSAPrivateKeySpec(new BigInteger(1, parts.x), p, q, g));
		}
		catch (GeneralSecurityException ex)
		{
			throw new StoreException(ex, 280, "Could not validate key data.");
		}
	}
	
	public int keyType()
	{
		return 2;
	}
	
	public PrivateKey privateKey()
	{
		return privateKey;
	}
	
	public PublicKey publicKey()
	{
		return publicKey;
	}
	
	public String keyInfo()
	{
		return "DSA " + bits;
	}
}
