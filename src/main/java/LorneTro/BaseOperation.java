package LorneTro;

/**
 * An operation that sends the rows of a #TEMP table to SharePoint in one batch.
 */
public class BaseOperation extends BatchOperationHandler implements Operation {

    public DataMap attributes = new DataMap();

    /**
     * The rows gathered here are recorded only after a batch has been processed.
     */
    public void addRow (ResultRow i_row) {
        results.add(i_row);
    }

    /**
     * Runs the batch of the command on the connection; the outcome of each item is then in
     * LastResultInfo#TEMP. False when no bulk query is queued for the command.
     */
    protected boolean run (RequestContext i_conn, String i_command) throws SharePointException {
        // init must come before processBatch; nothing is recorded when no batch runs.
        init(i_conn);
        if (!processBatch(i_command, this)) return false;
        recordResults(results);
        return true;
    }

}
