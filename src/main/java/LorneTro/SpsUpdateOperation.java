package LorneTro;

public class SpsUpdateOperation extends SpsOperationBase {

    /**
     * Updates the items of the _query item's UPDATESELECT on the list named by its "table".
     */
    public boolean execute (RequestContext i_conn) throws SharePointException {
        // Passes "spsUpdate" to run, the method the base class provides.
        return run(i_conn, "spsUpdate");
    }

}
