package LorneTro;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter
{
	/**
	 * Reads an ASN.1 time: UTCTime "YYMMDDHHMMSSZ", where YY below 50 is 20YY and else 19YY, or
	 * GeneralizedTime "YYYYMMDDHHMMSSZ".
	 */
	public static Date parse(String text)
	{
		String value = text;
		
		// Thirteen characters means UTCTime: YY 49 reads as 20YY and 50 as 19YY.
		if (value.length() == 13)
			value = (Integer.parseInt(value.substring(0, 2)) < 50 ? "20" : "19") + value;
		
		try
		{
			// Fractional seconds or offsets other than Z fail and become error 271.
			return utc(new SimpleDateFormat("yyyyMMddHHmmss'Z'", Locale.US)).parse(value);
		}
		catch (ParseException ex)
		{
			throw new StoreException(ex, 271, "Invalid certificate time: " + text);
		}
	}
	
	/**
	 * Formats the date in UTC.
	 */
	public static String format(Date date, String pattern)
	{
		return utc(new SimpleDateFormat(pattern, Locale.US)).format(date);
	}
	
	private static SimpleDateFormat utc(SimpleDateFormat format)
	{
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Non-lenient parsing rejects out-of-range fields, such as month 13, instead of rolling
		// them over.
		format.setLenient(false);
		
		return format;
	}
}
