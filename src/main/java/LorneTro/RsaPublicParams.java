/*
 * Holds an RSA public key's modulus and exponent as DER elements.
 */
package LorneTro;

public class RsaPublicParams extends PublicKeyParams
{
	public DerReader modulus;
	
	public DerReader exponent;
}
