package LorneTro;

import java.util.ArrayList;
import java.util.List;

/**
 * One output row of a job, as an executor hands it to an operation.
 */
public class ResultRow extends DataMap {
   /**
    * The lower-case names that match the pattern; "*" matches all, and a pattern ending in "*"
    * matches names that start with the rest.
    */
   public List<String> getNames(String pattern) {
      List<String> result = new ArrayList<>();
      String prefix = pattern.endsWith("*") ? pattern.substring(0, pattern.length() - 1).toLowerCase() : null;
      for(String name : this.getNames()) {
         if (prefix != null ? name.startsWith(prefix) : name.equals(pattern.toLowerCase())) {
            result.add(name);
         }
      }

      return result;
   }

   public String getValue(String name) {
      return this.get(name);
   }
}
