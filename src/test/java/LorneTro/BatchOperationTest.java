/*
 * Tests the batch operations end to end against a SharePointStandIn server loaded from
 * stubs/lists.txt, whose Tasks list starts with five items. Each test fills a #TEMP table through
 * sql and names a SELECT over it with queue. It then runs an Sps operation on the shared
 * connection and reads the list back through items and the per-row outcome from
 * LastResultInfo#TEMP.
 */
package LorneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.SharePointStandIn;

class BatchOperationTest {
   private SharePointStandIn standIn;
   private String url;
   private RequestContext connection;

   /**
    * A fresh server for each test keeps list changes from carrying over between tests; the port
    * that start returns goes into the connection's url.
    */
   @BeforeEach
   void connect() throws Exception {
      standIn = new SharePointStandIn(Path.of("stubs/lists.txt"));
      url = "http://127.0.0.1:" + standIn.start(0);
      DataMap settings = new DataMap();
      settings.set("url", url);
      connection = new RequestContext(settings);
   }

   @AfterEach
   void stopStandIn() {
      standIn.stop();
   }

   /**
    * Runs the SQL on the connection's database and gives the rows, each as "column=value, ...".
    */
   private List<String> sql(String query) throws Exception {
      // Each row is rendered as name=value pairs in the order getNames gives, so the expected
      // strings depend on that order.
      DataMap params = new DataMap();
      params.set("query", query);
      List<String> rows = new ArrayList<>();
      connection.execute(new QueryJob(), params, row -> {
         String text = "";
         for(String name : row.getNames("*")) {
            text = text + (text.isEmpty() ? "" : ", ") + name + "=" + row.getValue(name);
         }

         rows.add(text);
      });
      return rows;
   }

   /**
    * The operation reads its SELECT from the language service's _query item under the kind key,
    * such as INSERTSELECT, and runs it against the Tasks list.
    */
   private void queue(String kind, String select) {
      DataMap query = ((LanguageService)connection.getService("language.service")).getItem("_query");
      query.set(kind, select);
      query.set("table", "Tasks");
   }

   private List<String> items() throws Exception {
      return SharePointListQueryTest.query(SharePointListQueryTest.inputs(url, "Tasks"));
   }

   @Test
   void insertsTheRowsOfATempTable() throws Exception {
      sql("CREATE TABLE Tasks#TEMP (Title VARCHAR(100))");
      sql("INSERT INTO Tasks#TEMP VALUES ('Book the room'), ('Send the minutes')");
      queue("INSERTSELECT", "SELECT Title FROM Tasks#TEMP");
      assertTrue(new SpsInsertOperation().execute(connection));
      // The five seeded items are indexes 0 to 4, so the two new items are indexes 5 and 6 with
      // IDs 6 and 7; the source temp table no longer exists afterwards.
      assertEquals(List.of("6 Book the room", "7 Send the minutes"), items().subList(5, 7));
      assertEquals(List.of("id=1, errorstatuscode=0", "id=2, errorstatuscode=0"), sql("SELECT Id, ErrorStatusCode FROM LastResultInfo#TEMP"));
      assertThrows(SharePointException.class, () -> sql("SELECT * FROM Tasks#TEMP"));
   }

   @Test
   void updatesAndDeletesByIdAndRecordsAnUnknownItem() throws Exception {
      sql("CREATE TABLE Changes#TEMP (ID INTEGER, Title VARCHAR(100))");
      sql("INSERT INTO Changes#TEMP VALUES (2, 'Budget reviewed'), (4, 'Offsite planned')");
      queue("UPDATESELECT", "SELECT ID, Title FROM Changes#TEMP");
      assertTrue(new SpsUpdateOperation().execute(connection));
      assertEquals(List.of("2 Budget reviewed", "4 Offsite planned"), List.of(items().get(1), items().get(3)));

      sql("CREATE TABLE Gone#TEMP (ID INTEGER)");
      sql("INSERT INTO Gone#TEMP VALUES (9), (1)");
      queue("DELETESELECT", "SELECT ID FROM Gone#TEMP");
      SpsDeleteOperation delete = new SpsDeleteOperation();
      delete.attributes.set("continueonerror", "true");
      // With continueonerror, the row for ID 9 fails and ID 1 is still deleted. LastResultInfo's
      // id is the row's position in the batch, so the failure shows as id=1.
      assertTrue(delete.execute(connection));
      assertEquals("2 Budget reviewed", items().get(0));
      assertEquals(List.of("id=1, errorstatuscode=" + 0x81020016 + ", errormessage=Item does not exist. It may have been deleted by another user."),
         sql("SELECT Id, ErrorStatusCode, ErrorMessage FROM LastResultInfo#TEMP WHERE ErrorStatusCode <> 0"));
   }

   @Test
   void withoutContinueOnErrorTheBatchStopsAtTheFirstFailure() throws Exception {
      sql("CREATE TABLE Gone#TEMP (ID INTEGER)");
      sql("INSERT INTO Gone#TEMP VALUES (9), (1)");
      queue("DELETESELECT", "SELECT ID FROM Gone#TEMP");
      // Without continueonerror, the failing first row stops the batch, so item 1 survives, yet
      // execute still returns true.
      assertTrue(new SpsDeleteOperation().execute(connection));
      assertEquals("1 Write the report", items().get(0));
   }

   @Test
   void nothingQueuedSendsNothingAndASelectNeedsItsTable() throws Exception {
      assertFalse(new SpsInsertOperation().execute(connection));
      assertEquals(5, items().size());
      queue("INSERTSELECT", "SELECT 1");
      assertThrows(BatchException.class, () -> new SpsInsertOperation().execute(connection));
   }
}
