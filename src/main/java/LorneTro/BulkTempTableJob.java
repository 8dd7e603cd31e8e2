package LorneTro;

/**
 * Runs the SELECT over the #TEMP table of a bulk operation.
 */
public class BulkTempTableJob extends QueryJob {
}
