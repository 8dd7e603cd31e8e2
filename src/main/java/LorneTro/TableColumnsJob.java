/*
 * Lists the columns of a SharePoint list. execute calls GetList for the query:table input and maps
 * each Field element of the SOAP response to a row holding its name and type. It then emits one
 * output row per field.
 */
package LorneTro;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Outputs a row for each field of the list named by "query:table": ColumnName and
 * internalcolumnname are the field's internal name, systemdatatype its type.
 */
public class TableColumnsJob implements Job {

    private static final String FIELD_PATH = "/Envelope/Body/GetListResponse/GetListResult/List/Fields/Field";

    public void execute (RequestContext i_context) throws SharePointException {
        HttpClientSession session = new HttpClientSession(null);
        ServiceHelper.prepare(i_context, session);
        // A ResponseFault first goes to ServiceHelper.handleFault and is then rethrown as a
        // BatchException, so no rows are written.
        try {
            session.getList(i_context.getInput("query:table"));
            ServiceHelper.complete(i_context, session);
        } catch (ResponseFault fault) {
            ServiceHelper.handleFault(i_context, session, fault);
            throw new BatchException(fault);
        }

        Hashtable columns = new Hashtable();
        columns.put(FIELD_PATH + "@Name", "name");
        columns.put(FIELD_PATH + "@Type", "type");

        ResultWriter writer = new ResultWriter(i_context);
        writer.setMappings(columns, FIELD_PATH, false);
        writer.setInput(session.config("SOAPResponse"));
        writer.parse();

        ArrayList rows = writer.getRows();
        // Each field's three outputs must be set before pushOutput, which commits them as one row;
        // ColumnName and internalcolumnname both take the Name attribute.
        for (int i = 0; i < rows.size(); i++) {
            DataMap row = (DataMap)rows.get(i);
            i_context.setOutput("ColumnName", row.get("name"));
            i_context.setOutput("internalcolumnname", row.get("name"));
            i_context.setOutput("systemdatatype", row.get("type"));
            i_context.pushOutput();
        }
    }

}
