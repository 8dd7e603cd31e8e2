/*
 * Turns a queued bulk insert, update or delete into one SharePoint batch call. processBatch reads
 * the pending select from the language service's _query item and pulls the rows of its temporary
 * table. It maps their columns to list field names through loadColumnMap and packs everything into
 * numbered parameters for the job. recordResults parses the SOAP response into a
 * LastResultInfo#TEMP table. The results vector is shared by all of these and is read right after
 * each execute call.
 */
package LorneTro;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class BatchOperationHandler {

    /**
     * Rows from the most recent job; executeQuery clears it only when an operation is passed, and
     * processBatch and loadColumnMap read it right after execute.
     */
    protected Vector results = new Vector();

    protected RequestContext connection = null;
    protected DataMap params = null;

    private static final String RESULT_PATH = "/Envelope/Body/UpdateListItemsResponse/UpdateListItemsResult/Results/Result";

    /**
     * Must run before the other methods, since they all use connection and params; attributes are
     * merged into fresh params, then defaults are applied.
     */
    protected void init (RequestContext i_conn) throws SharePointException {
        connection = i_conn;
        params = i_conn.createParams();
        StringUtils.mergeInto(i_conn.getAttributes(), params, false);
        ContextHelper.applyDefaults(i_conn, params);
    }

    /**
     * Returns true only when _query holds a select for the command; any other command, or an empty
     * or null select, leaves everything untouched and returns false.
     */
    protected boolean processBatch (String i_command, Operation i_op) throws SharePointException {

        boolean ret = false;
        LanguageService ls = (LanguageService)connection.getService("language.service");

        DataMap _query = ls.getItem("_query");

        String select = "";
        String type = "";

        if (i_command.equals("spsUpdate")) {
            type = "update";
            // continueonerror is copied into params only when the operation sets it, so a value
            // set earlier on the shared params stays otherwise.
            if (!StringUtils.isEmpty(((SpsUpdateOperation)i_op).attributes.get("continueonerror"))) {
                params.set("continueonerror", ((SpsUpdateOperation)i_op).attributes.get("continueonerror"));
            }
            select = _query.get("UPDATESELECT");
        } else if (i_command.equals("spsDelete")) {
            type = "delete";
            if (!StringUtils.isEmpty(((SpsDeleteOperation)i_op).attributes.get("continueonerror"))) {
                params.set("continueonerror", ((SpsDeleteOperation)i_op).attributes.get("continueonerror"));
            }
            select = _query.get("DELETESELECT");
        } else if (i_command.equals("spsInsert")) {
            type = "insert";
            if (!StringUtils.isEmpty(((SpsInsertOperation)i_op).attributes.get("continueonerror"))) {
                params.set("continueonerror", ((SpsInsertOperation)i_op).attributes.get("continueonerror"));
            }
            select = _query.get("INSERTSELECT");
        }

        if (select != null && select.length() > 0) {
            //We have a bulk operation in the queue
            ls.getItem("_connection");
            ret = true;

            String table = "";
            // The table name is everything after the first " FROM ", e.g. "SELECT * FROM
            // Bulk#TEMP" gives "Bulk#TEMP"; a FROM at position 0, or none at all, leaves it empty
            // and throws.
            if (select.indexOf(" FROM ") > 0) table = select.substring(select.indexOf(" FROM ") + 6);
            if (table.equals("")) throw new BatchException("Unable to determine the name of the temporary table used to perform the bulk operation!");

            String listname = _query.get("table");

            Hashtable fields = loadColumnMap(listname, i_op);

            // Runs the select as a bulk temp-table job; passing i_op clears results first, and
            // errors propagate.
            executeQuery(select, true, i_op, true);

            //Set batch parameters
            params.set("List", listname);
            // ItemCount is the number of rows read from the temporary table.
            params.set("ItemCount", results.size()+"");
            //Loop through the results
            for (int i = 0; i < results.size(); i++) {
                ResultRow row = (ResultRow)results.get(i);

                for (int x = 0; x < row.getNames("*").size(); x++) {
                  //Get field info
                  ColumnInfo info = (ColumnInfo)fields.get(row.getNames("*").get(x));

                  //Push data
                  if (i == 0) {
                    // Field names and formats are pushed once per column, from the first row only;
                    // later rows add values alone.
                    params.set("fieldname#", info.internalName);
                    params.set("format#", info.dataType);
                  }
                  // Values go under the lowercased internal name plus "#", e.g. internal name
                  // Title gives key title#, once for each row.
                  String name = info.internalName.toLowerCase() + "#";
                  params.set(name, row.getValue(row.getNames("*").get(x)));
                }
            }

            //Clear previous execute results
            results.clear();

            //Call SharePoint
            if (type.equals("insert")) connection.execute(new InsertJob(), params, i_op);
            else if (type.equals("update")) {
                params.set("itemid", "placeholder");
                connection.execute(new UpdateJob(), params, i_op);
            }
            else if (type.equals("delete")) {
                params.set("itemid", "placeholder");
                connection.execute(new DeleteJob(), params, i_op);
            }

            // An empty results vector after the job is treated as failure and stops before the
            // table drop below.
            if (results.size() == 0) throw new BatchException("Unable to process the batch operation!");

            //Clean up
            executeQuery("DROP TABLE " + table, false, null, false);
        }

        return ret;

    }

    /**
     * Rebuilds LastResultInfo#TEMP from the soapresponse value of the first row of i_results, one
     * table row per Result element in the response.
     */
    protected void recordResults (Vector i_results) throws SharePointException {
        executeQuery("", false, null, false);
        executeQuery("CREATE TABLE LastResultInfo#TEMP (Id VARCHAR(30), Success Boolean, ErrorStatusCode INTEGER, ErrorMessage VARCHAR(2000), ErrorDescription VARCHAR(2000))", false, null, false);

        String resultdata = ((ResultRow)i_results.get(0)).getValue("soapresponse");

        results.clear();

        Hashtable columns = new Hashtable();
        ResultWriter writer = new ResultWriter(connection);

        // Each Result element yields one row with its ID attribute and its ErrorCode and ErrorText
        // children.
        columns.put(RESULT_PATH+"@ID", "methodid");
        columns.put(RESULT_PATH+"/ErrorCode", "errorcode");
        columns.put(RESULT_PATH+"/ErrorText", "errortext");

        writer.setMappings(columns, RESULT_PATH, false);
        writer.setInput(resultdata);
        writer.parse();

        ArrayList rows = writer.getRows();

        for (int i = 0; i < rows.size(); i++) {

            DataMap row = (DataMap)rows.get(i);
            String methodid = row.get("methodid");
            String errorcode = row.get("errorcode");
            boolean success = errorcode.equals("");
            if (errorcode.indexOf("") == 0) errorcode = errorcode.substring(2);
            // The code is read as unsigned hexadecimal after its first two characters are dropped,
            // e.g. "0x00000000" gives 0; values with the top bit set become negative ints.
            int errcode = Integer.parseUnsignedInt(errorcode, 16);
            String errMessage = success ? "Success!": row.get("errortext");

            String errDescription = errMessage;

            // Only the part before the first comma is kept, e.g. "3,Update" gives "3".
            methodid = methodid.substring(0, methodid.indexOf(","));

            // Text values are escaped with quoteLiteral while the numeric code is inserted bare; a
            // failed insert throws.
            String insert = "INSERT INTO LastResultInfo#TEMP (Id, Success, ErrorStatusCode, ErrorMessage, ErrorDescription) VALUES ('" + quoteLiteral(methodid) + "', '" + success + "', " + errcode + ", '" + quoteLiteral(errMessage) + "', '" + quoteLiteral(errDescription) + "')";
             executeQuery(insert, true, null, false);
        }
    }

    // Doubles single quotes so the value can sit inside a SQL string literal
    private static String quoteLiteral (String i_value) {
        return i_value == null ? null : i_value.replace("'", "''");
    }

    /**
     * Returns a map from lowercased display column name to its internal name and data type, built
     * from the rows the column listing job leaves in results.
     */
    protected Hashtable loadColumnMap (String i_listname, Operation i_op) throws SharePointException {
        Hashtable ret = new Hashtable();
        LanguageService ls = (LanguageService)connection.getService("language.service");
        DataMap _connection = ls.getItem("_connection");

        DataMap cparams = connection.createParams();
        cparams.set("query:table", i_listname);
        cparams.set("sysresults", "TRUE");
        cparams.set("connectionobject", _connection.get("connectionobject"));
        connection.execute(new TableColumnsJob(), cparams, i_op);

        //List the results
        for (int i = 0; i < results.size(); i++) {

            ResultRow row = (ResultRow)results.elementAt(i);

            String name = row.getValue("ColumnName");
            StringUtils.validate(name);

            ColumnInfo info = new ColumnInfo(row.getValue("internalcolumnname"), row.getValue("systemdatatype"));
            ret.put(name.toLowerCase(), info);
        }

        return ret;
    }

    /**
     * Cuts the text after the first ";#" and keeps the marker, e.g. "12;#Title" gives "12;#";
     * input StringUtils.isEmpty accepts, or text without the marker, comes back unchanged.
     */
    protected String trimSuffix (String i_in) throws SharePointException {
        if (StringUtils.isEmpty(i_in)) return i_in;
        int pos = i_in.indexOf(";#");
        if (pos >= 0) i_in = i_in.substring(0, pos+2);

        return i_in;
    }

    /**
     * Runs the query as a bulk temp-table job when i_temp is set, otherwise as a plain query job;
     * failures are swallowed unless i_throwex is set.
     */
    private void executeQuery (String i_query, boolean i_throwex, Operation i_op, boolean i_temp) throws SharePointException {
        try {
            Job job = null;
            if (i_temp) job = new BulkTempTableJob();
            else job = new QueryJob();

            DataMap qparams = connection.createParams();
            qparams.set("query", i_query);
            qparams.set("connection", "");
            // clear previous results when an operation is given
            if (i_op != null) {
                results.clear();
            }
            connection.execute(job, qparams, i_op, null);
        } catch (SharePointException ex) {
            if (i_throwex) throw ex;
        }
    }

}
