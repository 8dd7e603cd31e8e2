package LorneTro;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.xml.sax.InputSource;

/**
 * Reads the XML of a signature's key info. A lenient reader leaves root null for text that is no
 * XML; a strict one throws.
 */
public class XmlSignatureReader
{
	public XmlElement root = null;
	
	private boolean lenient = false;
	
	/**
	 * The caller's resolver and context are not used.
	 */
	public XmlSignatureReader(Object resolver, Object context)
	{
	}
	
	public void setLenient(boolean lenient)
	{
		this.lenient = lenient;
	}
	
	public void parse(String xml)
	{
		try
		{
			// The default factory is not namespace-aware, so node names keep their prefix, which
			// XmlElement.hasName strips.
			root = new XmlElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement());
		}
		catch (Exception ex)
		{
			// Reset so the result of an earlier parse does not remain.
			root = null;
			
			if (!lenient)
				throw new StoreException(ex, 271, "Invalid XML: " + StoreException.describe(ex));
		}
	}
}
