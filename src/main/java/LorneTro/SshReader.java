/*
 * Walks a byte array with one cursor, and each read moves pos forward, so calls must follow the
 * data's field order. A read past the end or with a negative length throws StoreException 271.
 */
package LorneTro;

import java.util.Arrays;

/**
 * Reads SSH wire data: 32-bit integers and length-prefixed strings.
 */
public class SshReader
{
	private byte[] data;
	
	private int pos = 0;
	
	public SshReader(byte[] data)
	{
		this.data = data;
	}
	
	public int readInt()
	{
		if (data.length - pos < 4)
			throw new StoreException(271, "Invalid SSH key data: unexpected end.");
		
		// Big-endian: the bytes 00 00 01 00 give 256.
		int value = ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16) | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
		
		pos += 4;
		
		return value;
	}
	
	public byte[] readBlob()
	{
		return take(readInt());
	}
	
	public String readString()
	{
		return ByteUtil.toText(readBlob());
	}
	
	/**
	 * An SSH.com integer: its size in bits, then its bytes.
	 */
	public byte[] readBits()
	{
		// Bits round up to whole bytes: 1023 bits take (1023 + 7) / 8 = 128 bytes.
		return take((readInt() + 7) / 8);
	}
	
	private byte[] take(int length)
	{
		// A length of 0x80000000 or more reads as negative and is rejected, and comparing against
		// data.length - pos avoids the overflow that pos + length could give.
		if (length < 0 || data.length - pos < length)
			throw new StoreException(271, "Invalid SSH key data: unexpected end.");
		
		pos += length;
		
		return Arrays.copyOfRange(data, pos - length, pos);
	}
}
