package LorneTro;

public class SpsDeleteOperation extends SpsOperationBase {

    /**
     * Deletes the items of the _query item's DELETESELECT on the list named by its "table".
     */
    public boolean execute (RequestContext i_conn) throws SharePointException {
        // Passes "spsDelete" to run, the method the base class provides.
        return run(i_conn, "spsDelete");
    }

}
