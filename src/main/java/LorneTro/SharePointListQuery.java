/*
 * Lists the items of a SharePoint list through an HttpClientSession. It pages through the SOAP
 * responses until a page carries no next-page token, joins the row elements of every page into one
 * document, and passes that document to a ResultWriter, which maps each requested internal field
 * to an output column. Request options come from context inputs and go to the session as
 * "Name=value" config strings before the first request. The instance is also given to the session,
 * and of its event methods only onBinary does work.
 */
package LorneTro;

import java.util.Hashtable;

public class SharePointListQuery implements ServiceOperation, Job {
   /**
    * -1 means no RowLimit is sent, so the server's own paging applies.
    */
   private int rowLimit = -1;
   /**
    * Path of each row in the SOAP reply; it also prefixes every key in the column mapping.
    */
   private static final String rowXPath = "/Envelope/Body/GetListItemsResponse/GetListItemsResult/listitems/data/row";
   /**
    * Attribute name searched for in the raw response text to find the next page token.
    */
   private static final String nextPageTokenName = "ListItemCollectionPositionNext";
   /**
    * Stored by execute so onBinary can reach the current request.
    */
   private RequestContext context;

   public void execute(RequestContext context) throws SharePointException {
      this.context = context;
      HttpClientSession session = new HttpClientSession(this);
      ResultWriter writer = new ResultWriter(context);
      TraceSink traceSink = new TraceSink();
      String previousResponse = "";
      ServiceHelper.prepare(context, session);
      if (StringUtils.preferPlatformHttpClient()) {
         StringUtils.applyPlatformHttpClient(context, null);
         session.config("UsePlatformHTTPClient=true");
      }

      // An empty list input falls back to the library input.
      if (StringUtils.isNullOrEmpty(context.getInput("list"))) {
         session.setList(context.getInput("library"));
      } else {
         session.setList(context.getInput("list"));
      }

      // "*" sends an empty IncludedFields value; otherwise spaces become underscores, e.g. "Due
      // Date,Title" becomes "Due_Date,Title".
      String fields = context.getInput("fields").equals("*") ? "" : context.getInput("fields").replaceAll(" ", "_");
      if (!StringUtils.isNullOrEmpty(context.getInput("viewid"))) {
         session.config("ViewId=" + context.getInput("viewid"));
      }

      if (!StringUtils.isNullOrEmpty(context.getInput("queryoptions"))) {
         session.config("QueryOptions=" + context.getInput("queryoptions"));
      }

      if (!StringUtils.isNullOrEmpty(context.getInput("subfolder"))) {
         session.config("Subfolder=" + context.getInput("subfolder"));
      }

      if (!StringUtils.isNullOrEmpty(context.getInput("expandrecurrence"))) {
         session.config("ExpandRecurrence=" + context.getInput("expandrecurrence"));
      }

      int nextPage = 1;
      if (!StringUtils.isNullOrEmpty(context.getInput("nextpage"))) {
         // The nextpage input holds the token on its first line, and only that line is sent as the
         // page token.
         String[] parts = StringUtils.split(context.getInput("nextpage"), "\n");
         session.setPageToken(parts[0]);
         if (parts.length == 2) {
            nextPage = StringUtils.toInt(parts[1]) + 1;
         }
      }

      if (!StringUtils.isNullOrEmpty(context.getInput("filter"))) {
         session.setFilter(context.getInput("filter"));
      }

      // Reset on each run so a limit from an earlier execute does not carry over.
      this.rowLimit = -1;
      if (!StringUtils.isNullOrEmpty(context.getInput("maxresults"))) {
         this.rowLimit = StringUtils.toInt(context.getInput("maxresults"));
      }

      if (this.rowLimit != -1) {
         session.config("RowLimit=" + this.rowLimit);
      }

      // Cookies are read once before paging and applied again before each request, so later pages
      // reuse them.
      String cookies = session.config("HttpCookies");
      session.config("IncludedFields=" + fields);
      if (!StringUtils.isNullOrEmpty(context.getInput("folderoption"))) {
         String folderOpt = context.getInput("folderoption").toLowerCase();
         // Matching ignores case; FilesAndFolders and unrecognised values send no Scope setting.
         if (folderOpt.equals("filesonly")) {
            session.config("Scope=FilesOnly");
         } else if (folderOpt.equals("filesandfolders")) {
            ;
         } else if (folderOpt.equals("recursive")) {
            session.config("Scope=Recursive");
         } else if (folderOpt.equals("recursiveall")) {
            session.config("Scope=RecursiveAll");
         }
      }

      String fullResponse;
      try {
         boolean keepGoing = false;
         String top = "";
         String bot = "";
         // Each reply is read as raw text through the SOAPResponse config and stitched together by
         // hand below.
         session.config("ParseResponse=false");

         do {
            if (!StringUtils.isNullOrEmpty(cookies)) {
               session.config("HttpCookies=" + cookies);
            }

            session.listItems();
            ServiceHelper.complete(context, session);
            String response = session.config("SOAPResponse");
            // A response without any "<z:row" ends paging.
            keepGoing = false;
            // A match past position 0 means the page has rows: top is everything before the first
            // row, and bot is everything from </rs:data> to the end.
            if (response.indexOf("<z:row") > 0) {
               top = response.substring(0, response.indexOf("<z:row"));
               bot = response.substring(response.indexOf("</rs:data>"), response.length());
               // The token begins two characters after the name, past the = and the opening quote,
               // and ends at the quote before >; e.g. ListItemCollectionPositionNext="abc"> yields
               // abc before unescaping.
               int w = response.indexOf(nextPageTokenName);
               if (w > 0) {
                  String s = response.substring(w + nextPageTokenName.length() + 2);
                  session.setPageToken(StringUtils.unescapeXml(s.substring(0, s.indexOf("\">"))));
               }

               // Another request is made only when this page carried the token attribute.
               keepGoing = w > -1;
               // Removing the header and footer leaves only this page's rows to append.
               response = response.replace(top, "");
               response = response.replace(bot, "");
               previousResponse = previousResponse + response;
            }
         } while(keepGoing);

         // Wraps all collected rows in the last page's header and footer; if the first page has no
         // rows, top, bot and the rows are all empty, so the result is an empty string.
         fullResponse = top + previousResponse + bot;
      } catch (ResponseFault fault) {
         // The fault is reported through ServiceHelper, then rethrown wrapped in a BatchException.
         ServiceHelper.handleFault(context, session, fault);
         throw new BatchException(fault);
      }

      Hashtable<String, String> mappedColumns = new Hashtable<>();
      int fieldCount = this.context.getCount("internalname");

      // Each internalname# input maps the row attribute ows_X to the column sps:X; e.g. Title
      // gives key rowXPath + "@ows_Title" with value sps:Title.
      for(int i = 0; i < fieldCount; ++i) {
         String fieldName = "ows_" + this.context.getIndexedInput("internalname", i);
         mappedColumns.put(rowXPath + "@" + fieldName, fieldName.replace("ows_", "sps:"));
      }

      writer.setMappings(mappedColumns, rowXPath, false);
      writer.write(fullResponse);
      writer.close();
   }

   public String getInfo() {
      return this.buildInfoXml();
   }

   /**
    * Returns the operation's description as an rsb:info XML string: ServiceHelper's common, auth
    * and proxy input blocks, then this operation's own inputs and outputs.
    */
   protected String buildInfoXml() {
      StringBuilder sb = new StringBuilder().append("<rsb:info desc='Lists all the items in a list on a SharePoint site.'>").append(ServiceHelper.commonInputs).append(ServiceHelper.authInputs).append(ServiceHelper.proxyInputs).append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />").append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>").append("<input name=fields    \t\tdesc='Comma separated list of item fields that should be included in the results. Use \"*\" to list all available fields.'/>").append("<input name=filter        desc='The filter used to search the items. Use CAML query string.'/>").append("<input name=queryoptions  desc='The full QueryOptions element to submit to SharePoint.'/>").append("<input name=subfolder     desc='The subfolder url of the specified list. This must contain the path to the folder which will include the List value. For instance \"List1/SubFolder1\". Set to \"*\" to get all.'/>");
      sb.append("<input name=maxresults    desc='The maximum number of results for the service to return per request. Default -1 means get all.' default='-1' />");
      sb.append("<input name=expandrecurrence    desc='Wheter or not to expand recurrence on calendar events. Enter either true or false.' default='False' />");
      sb.append("<input name=nextpage      desc='The next page token of this page.' />");
      sb.append("<input name=folderoption  desc='How to handle folders. Use either FilesOnly, FilesAndFolders, Recursive, or RecursiveAll.' default='RecursiveAll' />").append("<input name=viewid        desc='An optional view id to specify when retrieving data.' />");
      sb.append("<input name=internalname# desc='The internal names of the attributes for the item.' />");
      sb.append("<output name=title        desc='The title of the item.'/>");
      sb.append("<output name=id           desc='The ID of the item.' />");
      sb.append("<output name=modifiedby   desc='The person who modified the item.'/>");
      sb.append("<output name=createdby    desc='The person who created the item.'/>");
      sb.append("<output name=created      desc='The date when the item was created.'/>");
      sb.append("<output name=modified     desc='The date when the item was modified.'/>");
      sb.append("<output name=version      desc='The version of the item.'/>");
      sb.append("<output name=contenttype  desc='The content type of the item.'/>");
      sb.append("<output name=moderationstatus  desc='The moderation status of the item.'/>");
      sb.append("<output name=nextpage      desc='The next page token of current result page.' />");
      sb.append("</rsb:info>");
      return sb.toString();
   }

   protected String getDefaultValue() {
      return "";
   }

   /**
    * Compares the key without regard to case. Editor and author values lose their list prefix, and
    * moderation codes 0, 1 and 2 become Approved, Rejected and Pending; unknown keys and other
    * codes set no output.
    */
   protected void mapField(RequestContext context, String key, String value) throws SharePointException {
      String _key = key.toLowerCase();
      if (_key.equals("id")) {
         context.setOutput("id", value);
      } else if (_key.equals("title")) {
         context.setOutput("title", value);
      } else if (_key.equals("editor")) {
         context.setOutput("modifiedby", stripListPrefix(value));
      } else if (_key.equals("author")) {
         context.setOutput("createdby", stripListPrefix(value));
      } else if (_key.equals("created")) {
         context.setOutput("created", value);
      } else if (_key.equals("modified")) {
         context.setOutput("modified", value);
      } else if (_key.equals("_uiversionstring")) {
         context.setOutput("version", value);
      } else if (_key.equals("contenttype")) {
         context.setOutput("contenttype", value);
      } else if (_key.equals("encodedabsurl")) {
         context.setOutput("absurl", value);
      } else if (_key.equals("_moderationstatus")) {
         if (value.equals("0")) {
            context.setOutput("moderationstatus", "Approved");
         } else if (value.equals("1")) {
            context.setOutput("moderationstatus", "Rejected");
         } else if (value.equals("2")) {
            context.setOutput("moderationstatus", "Pending");
         }
      }

   }

   private String[] splitCommas(String value) {
      return value.split(",");
   }

   /**
    * Drops everything up to and including the first ";#", e.g. "12;#Admin" becomes "Admin"; null,
    * empty, or text without the marker is returned unchanged.
    */
   static String stripListPrefix(String src) {
      if (StringUtils.isNullOrEmpty(src)) {
         return src;
      } else {
         int p1 = src.indexOf(";#");
         if (p1 >= 0) {
            src = src.substring(p1 + 2);
         }

         return src;
      }
   }

   public void onStart(String element) {
   }

   public void onItem(int itemNumber, String itemId) {
   }

   public void onItemField(int itemNumber, String fieldName, String fieldValue, String fieldType) {
   }

   /**
    * more[0] works both ways: its current value goes to ResponseParser and the result replaces it;
    * if handleBinary throws, more[0] keeps its prior value.
    */
   public void onBinary(byte[] buffer, String itemId, String columnName, String columnType, boolean[] more) {
      try {
         more[0] = ResponseParser.handleBinary(this.context, buffer, more[0]);
      } catch (Throwable ignored) {
      }

   }

   public void onEnd(String status) {
   }
}
