package LorneTro;

/**
 * The DSA domain parameters p, q and g.
 */
public class DsaParams
{
	public DerReader p;
	
	public DerReader q;
	
	public DerReader g;
	
	public void decode(byte[] encoded)
	{
		DerReader params = new DerReader(encoded);
		
		// After parse, the reader is the outer SEQUENCE, whose parts are p, q and g in that order.
		params.parse();
		
		p = params.get(0);
		q = params.get(1);
		g = params.get(2);
	}
}
