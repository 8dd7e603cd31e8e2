package LorneTro;

/**
 * Sends one UpdateListItems batch to the list "List": a New method for each of the "ItemCount"
 * items, with a Field for each fieldname#k whose value for item n is the input "<field>#n".
 * "continueonerror" lets the batch go on past a failed item. Outputs one row: the soapresponse.
 */
public class InsertJob implements Job {

    protected String getCommand () {
        return "New";
    }

    public void execute (RequestContext i_context) throws SharePointException {
        HttpClientSession session = new HttpClientSession(null);
        ServiceHelper.prepare(i_context, session);
        session.setList(i_context.getInput("List"));

        // Continue lets the batch go on past failed items; Return stops at the first.
        String onError = StringUtils.toBoolean(i_context.getInput("continueonerror"), false) ? "Continue" : "Return";
        StringBuilder batch = new StringBuilder("<Batch OnError=\"" + onError + "\">");
        // Items are numbered from 1, and n is also the Method ID.
        int count = StringUtils.toInt(i_context.getInput("ItemCount"));
        int fields = i_context.getCount("fieldname");
        for (int n = 1; n <= count; n++) {
            batch.append("<Method ID=\"" + n + "\" Cmd=\"" + getCommand() + "\">");
            for (int k = 0; k < fields; k++) {
                String field = i_context.getIndexedInput("fieldname", k);
                // The input key is the field name lower-cased plus "#n", so "Title" for item 2
                // reads "title#2". A missing value sends an empty Field.
                String value = i_context.getInput(field.toLowerCase() + "#" + n);
                batch.append("<Field Name=\"" + XmlEscaper.escape(field) + "\">" + (value == null ? "" : XmlEscaper.escape(value)) + "</Field>");
            }
            batch.append("</Method>");
        }
        batch.append("</Batch>");

        try {
            session.updateListItems(batch.toString());
            ServiceHelper.complete(i_context, session);
        } catch (ResponseFault fault) {
            ServiceHelper.handleFault(i_context, session, fault);
            throw new BatchException(fault);
        }

        i_context.setOutput("soapresponse", session.config("SOAPResponse"));
        i_context.pushOutput();
    }

}
