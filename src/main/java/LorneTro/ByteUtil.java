package LorneTro;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

public class ByteUtil
{
	/**
	 * Shared by all threads and updated atomically; the first id is 1.
	 */
	private static AtomicInteger lastId = new AtomicInteger();
	
	public static String toText(byte[] data)
	{
		return new String(data, StandardCharsets.UTF_8);
	}
	
	public static String bytesToString(byte[] data)
	{
		return toText(data);
	}
	
	public static byte[] toBytes(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}
	
	public static boolean isBlank(String text)
	{
		return text == null || text.trim().length() == 0;
	}
	
	/**
	 * Equal text, ignoring case; false when either is null.
	 */
	public static boolean sameText(String a, String b)
	{
		// equalsIgnoreCase returns false for a null argument, so a null b is covered too.
		return a != null && a.equalsIgnoreCase(b);
	}
	
	/**
	 * Equal bytes; false when either is null.
	 */
	public static boolean sameBytes(byte[] a, byte[] b)
	{
		return a != null && b != null && Arrays.equals(a, b);
	}
	
	public static byte[] copyOf(byte[] data)
	{
		return data.clone();
	}
	
	public static String decode(byte[] data, String charset)
	{
		return new String(data, Charset.forName(charset));
	}
	
	/**
	 * The first n bytes of the hex text.
	 */
	public static byte[] decodeIv(int n, byte[] hex)
	{
		// Bytes past the end of the hex stay zero: n = 4 with "0A0B" gives 0A 0B 00 00. An odd
		// last digit is ignored.
		byte[] result = new byte[n];
		
		for (int k = 0; k < n && 2 * k + 1 < hex.length; ++k)
			result[k] = (byte) Integer.parseInt(new String(hex, 2 * k, 2, StandardCharsets.US_ASCII), 16);
		
		return result;
	}
	
	public static String[] split(String text, String separator, boolean trim)
	{
		// The separator is taken literally, and limit -1 keeps trailing empty parts: "a,,b," gives
		// four parts.
		String[] parts = text.split(java.util.regex.Pattern.quote(separator), -1);
		
		for (int k = 0; trim && k < parts.length; ++k)
			parts[k] = parts[k].trim();
		
		return parts;
	}
	
	/**
	 * The DER data as a PEM block with the label.
	 */
	public static byte[] toPem(byte[] der, String label)
	{
		// The base64 body is split into lines of 64 characters, separated by \n.
		String body = Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(der);
		
		return toBytes("-----BEGIN " + label + "-----\n" + body + "\n-----END " + label + "-----\n");
	}
	
	public static byte[] fromBase64(String text)
	{
		return CryptoUtil.base64DecodeText(text);
	}
	
	/**
	 * Zero for text that is no number.
	 */
	public static int toInt(String text)
	{
		return StringUtils.toInt(text);
	}
	
	/**
	 * A new number each call.
	 */
	public static int nextId()
	{
		return lastId.incrementAndGet();
	}
	
	/**
	 * The bytes as upper-case hex.
	 */
	public static String dump(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		
		for (int k = 0; k < data.length; ++k)
			sb.append(String.format("%02X", data[k] & 0xFF));
		
		return sb.toString();
	}
}
