package LorneTro;

/**
 * A name attribute: its type OID and its value.
 */
public class AttributeValue
{
	/**
	 * Both readers are null until set.
	 */
	public DerReader type;
	
	public DerReader value;
}
