// Stand-in for SharePoint, the host of this library: it is not SharePoint. A small HTTP server on
// 127.0.0.1 that answers the three calls of the Lists web service (/_vti_bin/Lists.asmx) that the
// library makes - GetListItems, GetList and UpdateListItems - over lists held in memory and seeded
// from lists.txt beside this file. Tests start it in-process; by hand:
//    java stubs/SharePointStandIn.java PORT [DATA-FILE]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SharePointStandIn {
   private static final String SOAP_START = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
   private static final String SOAP_END = "</soap:Body></soap:Envelope>";
   private static final String NAMESPACE = "http://schemas.microsoft.com/sharepoint/soap/";

   /**
    * A list: its fields (name to type, ID first), its items by ID, and the next ID to give.
    */
   static class ListData {
      final Map<String, String> fields = new LinkedHashMap<>();
      final Map<Integer, Map<String, String>> items = new LinkedHashMap<>();
      int nextId = 1;
   }

   private final Map<String, ListData> lists = new LinkedHashMap<>();
   private HttpServer server;

   public SharePointStandIn(Path data) throws IOException {
      ListData list = null;
      for(String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
         if (line.startsWith("#") || line.trim().isEmpty()) {
            continue;
         }

         if (line.startsWith("list ")) {
            String[] words = line.trim().split(" +");
            list = new ListData();
            for(int i = 2; i < words.length; ++i) {
               list.fields.put(words[i].split(":")[0], words[i].split(":")[1]);
            }

            this.lists.put(words[1].toLowerCase(), list);
         } else {
            String[] values = line.split("\\|", -1);
            Map<String, String> item = new LinkedHashMap<>();
            int i = 0;
            for(String field : list.fields.keySet()) {
               item.put(field, i < values.length ? values[i++] : "");
            }

            int id = Integer.parseInt(values[0]);
            list.items.put(id, item);
            list.nextId = Math.max(list.nextId, id + 1);
         }
      }
   }

   /**
    * Starts serving on 127.0.0.1 at the port; port 0 takes a free one.
    */
   public int start(int port) throws IOException {
      this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      this.server.createContext("/", this::handle);
      this.server.start();
      return this.server.getAddress().getPort();
   }

   public void stop() {
      this.server.stop(0);
   }

   public static void main(String[] args) throws IOException {
      SharePointStandIn standIn = new SharePointStandIn(Path.of(args.length > 1 ? args[1] : "stubs/lists.txt"));
      int port = standIn.start(Integer.parseInt(args[0]));
      System.out.println("SharePoint stand-in on http://127.0.0.1:" + port + "/");
   }

   private synchronized void handle(HttpExchange exchange) throws IOException {
      int status = 200;
      String reply;
      try {
         if (!exchange.getRequestURI().getPath().endsWith("/_vti_bin/Lists.asmx") || !exchange.getRequestMethod().equals("POST")) {
            status = 404;
            reply = "Not found";
         } else {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes())).getDocumentElement();
            Element call = first(first(envelope, "Body"), null);
            // Looks the list up by title only, ignoring case. SharePoint's listName also accepts
            // the list's GUID, which here gives the "List does not exist." fault.
            ListData list = this.lists.get(text(first(call, "listName")).toLowerCase());
            if (list == null) {
               status = 500;
               reply = fault("List does not exist.");
            } else if (call.getLocalName().equals("GetListItems")) {
               reply = this.getListItems(list, call);
            } else if (call.getLocalName().equals("GetList")) {
               reply = this.getList(list, text(first(call, "listName")));
            } else if (call.getLocalName().equals("UpdateListItems")) {
               reply = this.updateListItems(list, first(first(call, "updates"), "Batch"));
            } else {
               status = 500;
               reply = fault("Unknown method " + call.getLocalName() + ".");
            }
         }
      } catch (Exception e) {
         status = 500;
         reply = fault("Invalid request: " + e.getMessage());
      }

      byte[] body = reply.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
      exchange.sendResponseHeaders(status, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(body);
      }
   }

   /**
    * The items that match the query's Where/Eq, after the paging token's ID, up to the row limit,
    * with the view's fields; ListItemCollectionPositionNext whenever the row limit fills the page.
    */
   private String getListItems(ListData list, Element call) {
      List<String> fields = new ArrayList<>();
      for(Element ref : all(first(call, "viewFields"), "FieldRef")) {
         fields.add(ref.getAttribute("Name"));
      }

      // Only an Eq directly under Where is applied, as an exact string match. SharePoint evaluates
      // the whole CAML query, but here a Where built from And, Or or other operators finds no Eq
      // and matches every item.
      Element eq = first(first(first(first(call, "query"), "Query"), "Where"), "Eq");
      String eqField = eq == null ? null : first(eq, "FieldRef").getAttribute("Name");
      String eqValue = eq == null ? null : text(first(eq, "Value"));
      // Without rowLimit no limit applies here, while SharePoint falls back to the row limit of
      // the view.
      int limit = text(first(call, "rowLimit")).isEmpty() ? 0 : Integer.parseInt(text(first(call, "rowLimit")));
      Element paging = first(first(first(call, "queryOptions"), "QueryOptions"), "Paging");
      int after = 0;
      if (paging != null) {
         String token = paging.getAttribute("ListItemCollectionPositionNext");
         after = Integer.parseInt(token.substring(token.indexOf("p_ID=") + 5));
      }

      List<Map<String, String>> found = new ArrayList<>();
      // Items come in insertion order and any OrderBy in the query is ignored, which SharePoint
      // would apply.
      for(Map.Entry<Integer, Map<String, String>> item : list.items.entrySet()) {
         if (item.getKey() > after && (eqField == null || eqValue.equals(item.getValue().get(eqField)))) {
            found.add(item.getValue());
         }
      }

      List<Map<String, String>> page = limit > 0 && found.size() > limit ? found.subList(0, limit) : found;
      StringBuilder rows = new StringBuilder();
      for(Map<String, String> item : page) {
         rows.append(row(item, fields));
      }

      String next = limit > 0 && page.size() == limit ? " ListItemCollectionPositionNext=\"" + escape("Paged=TRUE&p_ID=" + page.get(page.size() - 1).get("ID")) + "\"" : "";
      return SOAP_START + "<GetListItemsResponse xmlns=\"" + NAMESPACE + "\"><GetListItemsResult><listitems xmlns:rs=\"urn:schemas-microsoft-com:rowset\" xmlns:z=\"#RowsetSchema\">"
         + "<rs:data ItemCount=\"" + page.size() + "\"" + next + ">" + rows + "</rs:data></listitems></GetListItemsResult></GetListItemsResponse>" + SOAP_END;
   }

   private String getList(ListData list, String name) {
      StringBuilder fields = new StringBuilder();
      for(Map.Entry<String, String> field : list.fields.entrySet()) {
         // DisplayName repeats the internal name, whereas in SharePoint a field's display name can
         // differ from it.
         fields.append("<Field Name=\"").append(escape(field.getKey())).append("\" DisplayName=\"").append(escape(field.getKey())).append("\" Type=\"").append(escape(field.getValue())).append("\"/>");
      }

      return SOAP_START + "<GetListResponse xmlns=\"" + NAMESPACE + "\"><GetListResult><List Title=\"" + escape(name) + "\" ItemCount=\"" + list.items.size() + "\"><Fields>" + fields + "</Fields></List></GetListResult></GetListResponse>" + SOAP_END;
   }

   /**
    * New, Update and Delete methods; OnError="Return" stops at the first failed method.
    */
   private String updateListItems(ListData list, Element batch) {
      boolean stopOnError = !batch.getAttribute("OnError").equalsIgnoreCase("Continue");
      StringBuilder results = new StringBuilder();
      for(Element method : all(batch, "Method")) {
         String cmd = method.getAttribute("Cmd");
         Map<String, String> values = new LinkedHashMap<>();
         for(Element field : all(method, "Field")) {
            values.put(field.getAttribute("Name"), text(field));
         }

         Map<String, String> item = null;
         if (cmd.equals("New")) {
            item = new LinkedHashMap<>();
            for(String field : list.fields.keySet()) {
               item.put(field, values.getOrDefault(field, ""));
            }

            item.put("ID", String.valueOf(list.nextId));
            list.items.put(list.nextId++, item);
         } else if (cmd.equals("Update") || cmd.equals("Delete")) {
            Integer id = values.containsKey("ID") && values.get("ID").matches("\\d+") ? Integer.valueOf(values.get("ID")) : null;
            item = id == null ? null : list.items.get(id);
            if (item != null && cmd.equals("Update")) {
               for(Map.Entry<String, String> value : values.entrySet()) {
                  if (list.fields.containsKey(value.getKey()) && !value.getKey().equals("ID")) {
                     item.put(value.getKey(), value.getValue());
                  }
               }
            } else if (item != null) {
               list.items.remove(id);
            }
         }

         results.append("<Result ID=\"").append(escape(method.getAttribute("ID") + "," + cmd)).append("\">");
         if (item == null) {
            results.append("<ErrorCode>0x81020016</ErrorCode><ErrorText>Item does not exist. It may have been deleted by another user.</ErrorText></Result>");
            if (stopOnError) {
               break;
            }
         } else {
            results.append("<ErrorCode>0x00000000</ErrorCode><ID />").append(cmd.equals("Delete") ? "" : row(item, new ArrayList<>())).append("</Result>");
         }
      }

      return SOAP_START + "<UpdateListItemsResponse xmlns=\"" + NAMESPACE + "\"><UpdateListItemsResult><Results>" + results + "</Results></UpdateListItemsResult></UpdateListItemsResponse>" + SOAP_END;
   }

   private static String row(Map<String, String> item, List<String> fields) {
      StringBuilder row = new StringBuilder("<z:row xmlns:z=\"#RowsetSchema\"");
      for(Map.Entry<String, String> value : item.entrySet()) {
         if (fields.isEmpty() || fields.contains(value.getKey())) {
            row.append(" ows_").append(value.getKey()).append("=\"").append(escape(value.getValue())).append("\"");
         }
      }

      return row.append(" />").toString();
   }

   private static String fault(String error) {
      return SOAP_START + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>The server could not process the request.</faultstring><detail><errorstring xmlns=\""
         + NAMESPACE + "\">" + escape(error) + "</errorstring></detail></soap:Fault>" + SOAP_END;
   }

   /**
    * The first child element with the local name, or the first child element when the name is
    * null; null when there is none or the parent is null.
    */
   private static Element first(Element parent, String name) {
      List<Element> found = all(parent, name);
      return found.isEmpty() ? null : found.get(0);
   }

   private static List<Element> all(Element parent, String name) {
      List<Element> found = new ArrayList<>();
      for(Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
         if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
            found.add((Element)n);
         }
      }

      return found;
   }

   private static String text(Element element) {
      return element == null ? "" : element.getTextContent().trim();
   }

   private static String escape(String value) {
      return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
   }
}
