/*
 * Turns RsaKeyParts into JCA keys with the RSA KeyFactory and offers them through the StoreKey
 * methods. A missing modulus fails at once with StoreException 271, and any factory rejection
 * becomes code 280. Either key may stay null when its parts are missing, and callers must check
 * for that.
 */
package LorneTro;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * An RSA key built from its parts. The private key uses the CRT parts when all are present.
 */
public class RsaKeyHolder implements StoreKey
{
	private PublicKey publicKey = null;
	
	private PrivateKey privateKey = null;
	
	public RsaKeyHolder(RsaKeyParts parts, String passphrase)
	{
		if (parts.modulus == null)
			throw new StoreException(271, "Cannot open certificate store: the RSA modulus is missing.");
		
		try
		{
			KeyFactory factory = KeyFactory.getInstance("RSA");
			
			// The parts are unsigned big-endian, so signum 1 keeps a set top bit from making n
			// negative; a leading byte 0x80 counts as 128, not -128.
			BigInteger n = new BigInteger(1, parts.modulus);
			
			// Without an exponent no public key is made, and keyInfo then reports 0 bits.
			if (parts.exponent != null)
				publicKey = factory.generatePublic(new RSAPublicKeySpec(n, new BigInteger(1, parts.exponent)));
			
			// The CRT form also needs the exponent; with d alone the key comes from n and d only,
			// and without d privateKey stays null.
			if (parts.d != null && parts.exponent != null && parts.p != null && parts.q != null
					&& parts.dp != null && parts.dq != null && parts.inverseQ != null)
			{
				privateKey = factory.generatePrivate(new RSAPrivateCrtKeySpec(n, new BigInteger(1, parts.exponent),
					new BigInteger(1, parts.d), new BigInteger(1, parts.p), new BigInteger(1, parts.q),
					new BigInteger(1, parts.dp), new BigInteger(1, parts.dq), new BigInteger(1, parts.inverseQ)));
			}
			else if (parts.d != null)
				privateKey = factory.generatePrivate(new RSAPrivateKeySpec(n, new BigInteger(1, parts.d)));
		}
		catch (GeneralSecurityException ex)
		{
			// StoreException is unchecked, so an invalid spec surfaces from the constructor with
			// its cause kept.
			throw new StoreException(ex, 280, "Could not validate key data.");
		}
	}
	
	public int keyType()
	{
		return 1;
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
		// Gives "RSA" and the modulus bit length; a 256-byte modulus with its top bit set gives
		// "RSA 2048", and no public key gives "RSA 0".
		return "RSA " + (publicKey != null ? ((RSAPublicKey) publicKey).getModulus().bitLength() : 0);
	}
}
