package LorneTro;

/**
 * RequestContext implements this by running each job in a child context over its own inputs.
 */
public interface OperationExecutor {
   /**
    * Runs the job with params as its inputs and hands each output row to op, when op is set.
    */
   void execute(Job job, DataMap params, Operation op) throws SharePointException;

   /**
    * The same, for a caller that passes its own state object along; the state is not used.
    */
   void execute(Job job, DataMap params, Operation op, Object state) throws SharePointException;
}
