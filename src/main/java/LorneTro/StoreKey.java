package LorneTro;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A key of a store.
 */
public interface StoreKey
{
	/**
	 * 1 for RSA, 2 for DSA.
	 */
	int keyType();
	
	/**
	 * Null for a public key.
	 */
	PrivateKey privateKey();
	
	/**
	 * Set for both public and private keys.
	 */
	PublicKey publicKey();
	
	/**
	 * The algorithm and size, such as "RSA 1024".
	 */
	String keyInfo();
}
