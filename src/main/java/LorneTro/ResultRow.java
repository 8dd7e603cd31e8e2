package LorneTro;

import java.util.ArrayList;
import java.util.List;

/**
 * One output row of a job, as an executor hands it to an operation.
 */
public class ResultRow extends DataMap {
   /**
    * The lower-case names; "*" gives all, any other name itself when it is set.
    */
   public List<String> getNames(String pattern) {
      // All names, as DataMap.getNames gives them.
      if (pattern.equals("*")) {
         return this.getNames();
      }

      List<String> result = new ArrayList<>();
      // The lookup uses the name as given, but the result is lower-cased: "Title", when set, gives
      // ["title"].
      if (this.get(pattern) != null) {
         result.add(pattern.toLowerCase());
      }

      return result;
   }

   public String getValue(String name) {
      return this.get(name);
   }
}
