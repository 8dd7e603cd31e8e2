package LorneTro;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The inputs of a request and the rows it outputs. A context is also the connection that runs
 * jobs for operations: each job runs in a context of its own whose inputs are the given params
 * over this context's inputs, and which shares this context's services and in-memory database.
 */
public class RequestContext implements OperationExecutor {
   /**
    * Gives each root context's database a distinct name, so in-memory databases of different
    * contexts never collide.
    */
   private static final AtomicInteger databases = new AtomicInteger();
   private final DataMap inputs;
   private final RequestContext parent;
   private final LanguageService languageService;
   private final List<DataMap> outputs = new ArrayList<>();
   private ResultRow output = new ResultRow();
   private Operation operation;
   private Connection database;

   public RequestContext(DataMap inputs) {
      this(inputs, null);
   }

   private RequestContext(DataMap inputs, RequestContext parent) {
      this.inputs = inputs;
      this.parent = parent;
      // Child contexts share the root's language service instead of making their own.
      this.languageService = parent == null ? new LanguageService() : parent.languageService;
   }

   /**
    * Null when the input is set neither here nor on the connection.
    */
   public String getInput(String name) {
      String value = this.inputs.get(name);
      // Falls back up the parent chain, so a child's params override the connection's inputs.
      return value == null && this.parent != null ? this.parent.getInput(name) : value;
   }

   /**
    * How many of name#1, name#2 ... are set.
    */
   public int getCount(String name) {
      int count = 0;
      // Counting stops at the first gap: with name#1 and name#3 set, the count is 1.
      while(this.getInput(name + "#" + (count + 1)) != null) {
         ++count;
      }

      return count;
   }

   /**
    * The value of name#(index + 1).
    */
   public String getIndexedInput(String name, int index) {
      // index is 0-based, so index 0 reads name#1.
      return this.getInput(name + "#" + (index + 1));
   }

   public void setOutput(String name, String value) {
      this.output.set(name, value);
   }

   /**
    * Ends the current output row; an operation this context runs for gets it too.
    */
   public void pushOutput() {
      // The operation receives this same row object; a fresh row follows, so later setOutput calls
      // never change a pushed row.
      this.outputs.add(this.output);
      if (this.operation != null) {
         this.operation.addRow(this.output);
      }

      this.output = new ResultRow();
   }

   public List<DataMap> getOutputs() {
      return this.outputs;
   }

   public DataMap createParams() {
      return new DataMap();
   }

   /**
    * This context's own settings, which the caller may change.
    */
   public DataMap getAttributes() {
      return this.inputs;
   }

   public Object getService(String name) {
      return name.equalsIgnoreCase("language.service") ? this.languageService : null;
   }

   /**
    * The connection's in-memory H2 database, opened when first used.
    */
   synchronized Connection getDatabase() throws SharePointException {
      // Children delegate to the root, so all contexts of one connection share one database.
      if (this.parent != null) {
         return this.parent.getDatabase();
      }

      try {
         if (this.database == null) {
            // MODE=MSSQLServer makes H2 accept SQL Server syntax.
            this.database = DriverManager.getConnection("jdbc:h2:mem:context" + databases.incrementAndGet() + ";MODE=MSSQLServer");
         }

         return this.database;
      } catch (SQLException e) {
         throw new SharePointException("Cannot open the database: " + e.getMessage(), e);
      }
   }

   public void execute(Job job, DataMap params, Operation op) throws SharePointException {
      RequestContext context = new RequestContext(params, this);
      // Set before the job runs so that its pushOutput calls forward rows to op; with a null op,
      // rows are only collected in the child.
      context.operation = op;
      job.execute(context);
   }

   public void execute(Job job, DataMap params, Operation op, Object state) throws SharePointException {
      this.execute(job, params, op);
   }
}
