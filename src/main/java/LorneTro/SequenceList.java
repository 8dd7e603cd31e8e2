package LorneTro;

import java.util.Vector;

/**
 * The extensions of a certificate, as AttributeEntry.
 */
public class SequenceList
{
	private Vector items = new Vector();
	
	/**
	 * Reads the SEQUENCE OF Extension; the value of each is the DER inside its OCTET STRING.
	 */
	public void decode(byte[] data)
	{
		DerReader list = new DerReader(data);
		
		list.parse();
		
		// Decoding replaces any items from an earlier call.
		items = new Vector();
		
		for (int k = 0; k < list.size(); ++k)
		{
			DerReader ext = list.get(k);
			
			AttributeEntry entry = new AttributeEntry();
			
			entry.oid = ext.get(0);
			
			// With three fields, the middle one is the critical BOOLEAN; with two, entry.critical
			// stays unset.
			if (ext.size() > 2)
				entry.critical = ext.get(1);
			
			// The last field is the extnValue OCTET STRING, and its content is read as DER.
			entry.value = new DerReader(ext.get(ext.size() - 1).content);
			
			items.add(entry);
		}
	}
	
	public int size()
	{
		return items.size();
	}
	
	public Object get(int k)
	{
		return items.get(k);
	}
}
