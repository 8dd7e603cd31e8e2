package LorneTro;

/**
 * The batch of InsertJob with Delete methods; the fields are the item's ID.
 */
public class DeleteJob extends InsertJob {

    /**
     * Only the Cmd differs; the batch, fields and output come from InsertJob.
     */
    @Override
    protected String getCommand () {
        return "Delete";
    }

}
