package LorneTro;

/**
 * A certificate of a store: its subject, alias, and whether the store generated it for a key.
 */
public class CertEntry
{
	public X509Wrapper certificate = null;
	
	public String subject = "";
	
	public String alias = "";
	
	/**
	 * Subject and alias start as empty text rather than null.
	 */
	public boolean generated = false;
}
