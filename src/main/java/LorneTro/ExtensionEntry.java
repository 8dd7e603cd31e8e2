package LorneTro;

/**
 * A certificate extension as CertificateInfo lists it.
 */
public class ExtensionEntry
{
	public String oid;
	
	public byte[] value;
	
	public boolean critical;
	
	/**
	 * Keeps the given value array as it is, without copying it.
	 */
	public ExtensionEntry(String oid, byte[] value, boolean critical)
	{
		this.oid = oid;
		this.value = value;
		this.critical = critical;
	}
}
