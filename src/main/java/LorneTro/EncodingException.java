/*
 * A checked exception that carries a numeric error code with its message.
 */
package LorneTro;

class EncodingException extends Exception {
	
	private int code;
	
	public EncodingException(int code, String message){
		super(message);
		this.code = code;
	}
	
	public int getCode(){
		return code;
	}
}
