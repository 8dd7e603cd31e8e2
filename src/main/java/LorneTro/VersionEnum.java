package LorneTro;

/**
 * A certificate's version, zero-based: 0 is V1 and 2 is V3.
 */
public class VersionEnum
{
	/**
	 * Stays 0, meaning V1, when the certificate has no version field.
	 */
	public int number = 0;
}
