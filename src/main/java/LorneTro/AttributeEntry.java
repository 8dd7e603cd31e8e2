package LorneTro;

/**
 * One certificate extension: its OID, the critical flag (empty when absent) and its value.
 */
public class AttributeEntry
{
	public DerReader oid;
	
	/**
	 * Starts as an empty reader rather than null, for extensions without the flag.
	 */
	public DerReader critical = new DerReader(new byte[0]);
	
	public DerReader value;
}
