package LorneTro;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A pattern of records, and the records it finds in a text.
 */
public class RecordIterator
{
	private Pattern pattern;
	
	/**
	 * Stays null in an instance built by the public constructor, so call match first or matches
	 * and next throw.
	 */
	private Matcher matcher = null;
	
	public RecordIterator(String regex)
	{
		pattern = Pattern.compile(regex);
	}
	
	private RecordIterator(Pattern pattern, String text)
	{
		this.pattern = pattern;
		this.matcher = pattern.matcher(text);
	}
	
	public RecordIterator match(String text)
	{
		// The compiled pattern is shared, and each text gets a fresh matcher.
		return new RecordIterator(pattern, text);
	}
	
	/**
	 * Finds the first record.
	 */
	public boolean matches()
	{
		// The reset lets matches restart from the first record even after calls to next.
		matcher.reset();
		
		return matcher.find();
	}
	
	/**
	 * Finds the record after the current one.
	 */
	public boolean next()
	{
		return matcher.find();
	}
	
	public String group(int n)
	{
		return matcher.group(n);
	}
}
