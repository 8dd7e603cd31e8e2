package LorneTro;

/**
 * Receives the trace of a request; this build keeps none.
 */
public class TraceSink {
}
