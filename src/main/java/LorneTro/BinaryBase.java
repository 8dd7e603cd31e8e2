package LorneTro;

/**
 * Base of the binary values; clone() gives a shallow copy.
 */
public class BinaryBase implements Cloneable {
}
