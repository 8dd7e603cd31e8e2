package LorneTro;

/**
 * A DSA public key: content holds the value y.
 */
public class DsaPublicParams extends PublicKeyParams
{
	/**
	 * Public field with no checks; callers set and read it directly.
	 */
	public byte[] content;
}
