package LorneTro;

/**
 * Error of a certificate store, with its code.
 */
public class StoreException extends RuntimeException
{
	private int code = 0;
	
	public StoreException(int code, String message)
	{
		super(message);
		
		this.code = code;
	}
	
	public StoreException(Throwable cause, int code, String message)
	{
		super(message, cause);
		
		this.code = code;
	}
	
	public StoreException(Throwable cause)
	{
		super(describe(cause), cause);
		
		// Wrapping another StoreException keeps its code; any other cause leaves the code at 0.
		if (cause instanceof StoreException)
			this.code = ((StoreException) cause).code;
	}
	
	public int getCode()
	{
		return code;
	}
	
	/**
	 * The message of the exception, or its class name when it has none.
	 */
	public static String describe(Throwable ex)
	{
		// For example, a NullPointerException with no message gives
		// "java.lang.NullPointerException".
		return ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
	}
}
