package LorneTro;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Vector;

/**
 * A DER element and its parts. A reader made from data holds the data's top-level elements as
 * its parts; parse() makes it the first of them. OIDs carry their dotted text in value, and
 * string and time types their text in text.
 */
public class DerReader
{
	public int tag = -1;
	
	public byte[] content = new byte[0];
	
	public String value = null;
	
	public String text = null;
	
	private byte[] encoded;
	
	private Vector parts = new Vector();
	
	/**
	 * Top-level reader: encoded and content are the given array itself, and tag stays -1 until
	 * parse().
	 */
	public DerReader(byte[] data)
	{
		encoded = data;
		content = data;
		
		readParts(data);
	}
	
	private DerReader(byte[] data, int start, int end)
	{
		// A tag byte and a length byte are required.
		if (end - start < 2)
			throw new StoreException(271, "Invalid DER data: unexpected end.");
		
		tag = data[start] & 0xFF;
		
		int size = data[start + 1] & 0xFF;
		int pos = start + 2;
		
		// Long form. A lone 0x80 means indefinite length, which is rejected.
		if (size > 0x80)
		{
			int count = size & 0x7F;
			
			// More than 4 length bytes cannot fit an int.
			if (count > 4 || end - pos < count)
				throw new StoreException(271, "Invalid DER data: bad length.");
			
			size = 0;
			
			for (int k = 0; k < count; ++k)
				size = (size << 8) | (data[pos++] & 0xFF);
		}
		else if (size == 0x80)
			throw new StoreException(271, "Invalid DER data: indefinite length.");
		
		// A negative size comes from a 4-byte length with its top bit set.
		if (size < 0 || end - pos < size)
			throw new StoreException(271, "Invalid DER data: unexpected end.");
		
		// Copies, so parts do not share the caller's array.
		encoded = Arrays.copyOfRange(data, start, pos + size);
		content = Arrays.copyOfRange(data, pos, pos + size);
		
		// Bit 0x20 marks a constructed type, whose content is read as nested parts.
		if ((tag & 0x20) != 0)
			readParts(content);
		else if (tag == 6)
			value = oidText(content);
		else if (tag == 12 || tag == 19 || tag == 20 || tag == 22 || tag == 23 || tag == 24 || tag == 26)
			text = ByteUtil.toText(content);
	}
	
	/**
	 * Parts follow one another with no gaps. A cut-short part throws, so no partial list is kept.
	 */
	private void readParts(byte[] data)
	{
		int pos = 0;
		
		while (pos < data.length)
		{
			DerReader part = new DerReader(data, pos, data.length);
			
			parts.add(part);
			
			pos += part.encoded.length;
		}
	}
	
	/**
	 * Base-128 sub-identifiers, where the high bit means more bytes follow. The first folds two
	 * arcs as 40*a+b, with a=2 from 80 up. For example, 2A 86 48 gives "1.2.840". Empty data gives
	 * "".
	 */
	private static String oidText(byte[] data)
	{
		String result = "";
		
		BigInteger sub = BigInteger.ZERO;
		
		for (int k = 0; k < data.length; ++k)
		{
			sub = sub.shiftLeft(7).or(BigInteger.valueOf(data[k] & 0x7F));
			
			if ((data[k] & 0x80) == 0)
			{
				if (result.length() == 0)
				{
					int first = sub.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : sub.intValue() / 40;
					
					result = first + "." + sub.subtract(BigInteger.valueOf(first * 40));
				}
				else
					result += "." + sub;
				
				sub = BigInteger.ZERO;
			}
		}
		
		return result;
	}
	
	/**
	 * Makes this reader the first element of its data.
	 */
	public void parse()
	{
		// Throws when there is no top-level element; any later top-level elements are dropped.
		DerReader first = get(0);
		
		tag = first.tag;
		content = first.content;
		value = first.value;
		text = first.text;
		encoded = first.encoded;
		parts = first.parts;
	}
	
	public int size()
	{
		return parts.size();
	}
	
	public DerReader get(int k)
	{
		if (k >= parts.size())
			throw new StoreException(271, "Invalid DER data: element " + k + " is missing.");
		
		return (DerReader) parts.get(k);
	}
	
	public byte[] contentAt(int k)
	{
		return get(k).content;
	}
	
	/**
	 * The content of a BIT STRING without its unused-bits byte.
	 */
	public byte[] bits()
	{
		// The first byte counts the unused bits, so content must hold at least that byte.
		return Arrays.copyOfRange(content, 1, content.length);
	}
	
	/**
	 * Searches only this element and its direct parts, not deeper levels.
	 */
	private DerReader first(int type)
	{
		if (tag == type) return this;
		
		for (int k = 0; k < parts.size(); ++k)
		{
			if (get(k).tag == type) return get(k);
		}
		
		throw new StoreException(271, "Invalid DER data: no element of type " + type + ".");
	}
	
	/**
	 * The dotted text of this OID, or of the first OID among the parts.
	 */
	public String oid()
	{
		return first(6).value;
	}
	
	/**
	 * The content of this OCTET STRING, or of the first OCTET STRING among the parts.
	 */
	public byte[] content()
	{
		return first(4).content;
	}
	
	/**
	 * The value of this INTEGER, or of the first INTEGER among the parts.
	 */
	public int intValue()
	{
		// Content is two's complement; values wider than 32 bits keep only their low 32 bits.
		return new BigInteger(first(2).content).intValue();
	}
	
	public byte[] encoded()
	{
		return encoded;
	}
	
	public boolean hasContent()
	{
		return content.length > 0;
	}
}
