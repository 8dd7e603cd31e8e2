package LorneTro;

import java.util.Vector;

/**
 * One relative distinguished name: its attributes, as AttributeValue.
 */
public class RdnSet
{
	/**
	 * Starts empty and is untyped, so readers cast each element.
	 */
	public Vector attributes = new Vector();
}
