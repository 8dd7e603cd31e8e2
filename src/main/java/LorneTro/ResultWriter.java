package LorneTro;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Turns XML into rows: one row per element at the row path, with a column for each mapped path.
 * A path "rowPath@name" is an attribute of the row element and "rowPath/name" the text of a child;
 * namespace prefixes are ignored. Text is given with write and the rows go to the context on close,
 * or it is given with setInput and the rows are read with getRows after parse.
 */
public class ResultWriter {
   private final RequestContext context;
   private Hashtable<String, String> mappings = new Hashtable<>();
   private String rowPath = "";
   private boolean allAttributes;
   private StringBuilder input = new StringBuilder();
   private ArrayList<DataMap> rows = new ArrayList<>();

   public ResultWriter(RequestContext context) {
      this.context = context;
   }

   /**
    * With allAttributes set, each attribute of a row element that no path maps is a column too,
    * under its own name.
    */
   public void setMappings(Hashtable<String, String> mappings, String rowPath, boolean allAttributes) {
      this.mappings = mappings;
      this.rowPath = rowPath;
      this.allAttributes = allAttributes;
   }

   public void write(String xml) {
      this.input.append(xml);
   }

   public void close() throws SharePointException {
      this.parse();
      for(DataMap row : this.rows) {
         for(String name : row.getNames()) {
            // Rows go out in document order with one pushOutput each; columns an element lacks
            // stay unset.
            this.context.setOutput(name, row.get(name));
         }

         this.context.pushOutput();
      }

      // Clears the input so the next write starts a new document.
      this.input = new StringBuilder();
   }

   public void setInput(String xml) {
      // Replaces the input rather than appending to it; null is taken as empty.
      this.input = new StringBuilder(xml == null ? "" : xml);
   }

   public void parse() throws SharePointException {
      this.rows = new ArrayList<>();
      // Earlier rows are cleared first, and whitespace-only input yields no rows.
      if (this.input.toString().trim().length() == 0) {
         return;
      }

      Element root;
      try {
         root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(this.input.toString()))).getDocumentElement();
      } catch (Exception e) {
         throw new SharePointException("Invalid XML response: " + e.getMessage(), e);
      }

      List<Element> found = new ArrayList<>();
      // rowPath must be non-empty and start with "/": "/a/b" gives the steps ["a", "b"].
      String[] steps = this.rowPath.substring(1).split("/");
      // The root must match the first step; steps compare local names, so namespace prefixes are
      // ignored.
      if (localName(root).equals(steps[0])) {
         collect(root, steps, 1, found);
      }

      for(Element element : found) {
         DataMap row = new DataMap();
         for(String path : this.mappings.keySet()) {
            // Only mappings under the row path apply; the remainder, e.g. "@id" or "/name", is
            // resolved against the row element.
            if (path.startsWith(this.rowPath)) {
               String value = valueAt(element, path.substring(this.rowPath.length()));
               if (value != null) {
                  row.set(this.mappings.get(path), value);
               }
            }
         }

         NamedNodeMap attributes = element.getAttributes();
         // Mapped columns win: an attribute is added only when no value is set under its local
         // name yet.
         for(int i = 0; this.allAttributes && i < attributes.getLength(); ++i) {
            if (row.get(localName(attributes.item(i))) == null) {
               row.set(localName(attributes.item(i)), attributes.item(i).getNodeValue());
            }
         }

         this.rows.add(row);
      }
   }

   public ArrayList<DataMap> getRows() {
      return this.rows;
   }

   private static void collect(Element parent, String[] steps, int step, List<Element> found) {
      if (step == steps.length) {
         // All steps have matched, so parent is a row element; every matching branch is followed,
         // so repeated elements each give a row.
         found.add(parent);
         return;
      }

      for(Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
         if (child instanceof Element && localName(child).equals(steps[step])) {
            collect((Element)child, steps, step + 1, found);
         }
      }
   }

   /**
    * "@name" gives an attribute, "/a/b" the text of the first such child; null when absent.
    */
   private static String valueAt(Element element, String rest) {
      if (rest.startsWith("@")) {
         NamedNodeMap attributes = element.getAttributes();
         for(int i = 0; i < attributes.getLength(); ++i) {
            if (localName(attributes.item(i)).equals(rest.substring(1))) {
               return attributes.item(i).getNodeValue();
            }
         }

         return null;
      }

      List<Element> found = new ArrayList<>();
      // "/" + "/a/b" splits into ["", "", "a", "b"], so matching starts at step 2.
      collect(element, ("/" + rest).split("/"), 2, found);
      // Only the first match counts; its text includes the text of all its descendants.
      return found.isEmpty() ? null : found.get(0).getTextContent();
   }

   private static String localName(Node node) {
      String name = node.getNodeName();
      // Without a colon, indexOf gives -1 and the whole name is kept; "ns:row" gives "row".
      return name.substring(name.indexOf(':') + 1);
   }
}
