package LorneTro;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An element of an XML document; names are compared without their prefix.
 */
public class XmlElement
{
	private Element element;
	
	public XmlElement(Element element)
	{
		this.element = element;
	}
	
	public boolean hasName(String name)
	{
		String own = element.getNodeName();
		
		// With no prefix, indexOf gives -1 and the whole name is compared; "x:Field" matches
		// "Field".
		return own.substring(own.indexOf(':') + 1).equals(name);
	}
	
	/**
	 * The first child element with the name, or null.
	 */
	public XmlElement child(String name)
	{
		// childCount and childAt each walk the children, so a lookup is quadratic in their number.
		for (int k = 0; k < childCount(); ++k)
		{
			if (childAt(k).hasName(name)) return childAt(k);
		}
		
		return null;
	}
	
	public int childCount()
	{
		int count = 0;
		
		// Text, comment and other non-element nodes are not counted.
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element) count++;
		}
		
		return count;
	}
	
	public XmlElement childAt(int k)
	{
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
		{
			// k counts down over elements only.
			if (n instanceof Element && k-- == 0) return new XmlElement((Element) n);
		}
		
		return null;
	}
	
	public String text()
	{
		// Joins the text of all descendants, not only direct text.
		return element.getTextContent().trim();
	}
}
