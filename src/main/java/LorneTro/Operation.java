package LorneTro;

/**
 * Receives the output rows of the jobs that an executor runs for it.
 */
public interface Operation {
   /**
    * Called once for each row, when the job's context ends that row.
    */
   void addRow(ResultRow row);
}
