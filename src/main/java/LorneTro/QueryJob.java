package LorneTro;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs the "query" input on the connection's in-memory database; a query that gives rows outputs
 * them. An empty query does nothing.
 */
public class QueryJob implements Job {

    public void execute (RequestContext i_context) throws SharePointException {
        String query = i_context.getInput("query");
        if (StringUtils.isEmpty(query)) return;

        try (Statement statement = i_context.getDatabase().createStatement()) {
            // execute returns true only when the statement yields a result set, so updates and DDL
            // output no rows.
            if (statement.execute(query)) {
                ResultSet rs = statement.getResultSet();
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    // JDBC columns are 1-based; labels are used so that SQL aliases name the
                    // outputs.
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        i_context.setOutput(meta.getColumnLabel(i), rs.getString(i));
                    }
                    // Each database row becomes one output row.
                    i_context.pushOutput();
                }
            }
        } catch (SQLException ex) {
            throw new SharePointException(ex.getMessage(), ex);
        }
    }

}
