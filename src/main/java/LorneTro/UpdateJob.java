package LorneTro;

/**
 * The batch of InsertJob with Update methods; the fields include the item's ID.
 */
public class UpdateJob extends InsertJob {

    @Override
    protected String getCommand () {
        // Each entry of the batch is sent with this method in place of InsertJob's.
        return "Update";
    }

}
