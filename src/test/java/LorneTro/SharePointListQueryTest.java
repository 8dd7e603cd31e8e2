/*
 * Runs SharePointListQuery against the local HTTP server from stubs, seeded from stubs/lists.txt,
 * and compares the "id title" of each output row. A fresh server on a free port starts before each
 * test and stops after it, so in-memory changes never carry over between tests. The tests cover
 * paging, a filter, library in place of list, an unknown list and the query's description of its
 * inputs.
 */
package LorneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.SharePointStandIn;

class SharePointListQueryTest {
   private SharePointStandIn standIn;
   private String url;

   @BeforeEach
   void startStandIn() throws Exception {
      standIn = new SharePointStandIn(Path.of("stubs/lists.txt"));
      // Port 0 lets the system choose a free port, and start returns the port it took.
      url = "http://127.0.0.1:" + standIn.start(0);
   }

   @AfterEach
   void stopStandIn() {
      standIn.stop();
   }

   /**
    * The inputs of a query of the list's ID and Title.
    */
   static DataMap inputs(String url, String list) {
      DataMap inputs = new DataMap();
      inputs.set("url", url);
      inputs.set("list", list);
      inputs.set("fields", "*");
      inputs.set("internalname#", "ID");
      inputs.set("internalname#", "Title");
      return inputs;
   }

   /**
    * "id title" of each row that the query outputs.
    */
   static List<String> query(DataMap inputs) throws Exception {
      RequestContext context = new RequestContext(inputs);
      new SharePointListQuery().execute(context);
      List<String> rows = new ArrayList<>();
      for(DataMap row : context.getOutputs()) {
         rows.add(row.get("sps:id") + " " + row.get("sps:title"));
      }

      return rows;
   }

   @Test
   void followsThePageTokensOverAllItems() throws Exception {
      DataMap inputs = inputs(url, "Tasks");
      // With maxresults 2 and five items, all five rows can appear only if the query keeps
      // following the next-page tokens.
      inputs.set("maxresults", "2");
      assertEquals(List.of("1 Write the report", "2 Review the budget", "3 Call the supplier", "4 Plan the offsite", "5 Order new chairs"), query(inputs));
   }

   @Test
   void anEmptyPageAfterAFullOneEndsThePaging() {
      DataMap inputs = inputs(url, "Tasks");
      inputs.set("maxresults", "3");
      inputs.set("filter", "<Where><Eq><FieldRef Name=\"Status\"/><Value Type=\"Choice\">Open</Value></Eq></Where>");
      // The server sends a token whenever a page is full. The page 1, 2, 4 therefore carries one,
      // and the request after ID 4 finds no Open item and gets no token. The timeout stops a query
      // that would loop.
      assertEquals(List.of("1 Write the report", "2 Review the budget", "4 Plan the offsite"), assertTimeoutPreemptively(Duration.ofSeconds(10), () -> query(inputs)));
   }

   @Test
   void aFilterGivesTheMatchingItemAndLibraryStandsInForList() throws Exception {
      DataMap inputs = inputs(url, "");
      inputs.set("library", "Tasks");
      inputs.set("filter", "<Where><Eq><FieldRef Name=\"Title\"/><Value Type=\"Text\">Call the supplier</Value></Eq></Where>");
      assertEquals(List.of("3 Call the supplier"), query(inputs));
   }

   @Test
   void anUnknownListIsAFault() {
      DataMap inputs = inputs(url, "Nope");
      // The server's fault text becomes the exception message and is also written to the lasterror
      // input.
      BatchException e = assertThrows(BatchException.class, () -> query(inputs));
      assertEquals("List does not exist.", e.getMessage());
      assertTrue(inputs.get("lasterror").contains("List does not exist."));
   }

   @Test
   void describesItsInputs() {
      assertTrue(new SharePointListQuery().getInfo().contains("<input name=maxresults"));
   }
}
