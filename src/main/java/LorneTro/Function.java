package LorneTro;

/**
 * Marks a formatter or math function that scripts can call.
 */
public interface Function {
}
