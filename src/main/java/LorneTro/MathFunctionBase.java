/*
 * Base of functions that turn string parameters into one string result and may throw
 * SharePointException.
 */
package LorneTro;

public abstract class MathFunctionBase {
   public abstract String invoke(String[] parameters) throws SharePointException;
}
