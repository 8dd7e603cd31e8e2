package LorneTro;

public class SpsInsertOperation extends SpsOperationBase {

    /**
     * Adds the items of the _query item's INSERTSELECT on the list named by its "table".
     */
    public boolean execute (RequestContext i_conn) throws SharePointException {
        // Passes "spsInsert" to run, the method the base class provides.
        return run(i_conn, "spsInsert");
    }

}
