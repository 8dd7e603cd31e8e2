package LorneTro;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Named text values. Names ignore case and are kept in lower case, in the order they were first
 * set. Setting "name#" appends the value as name#1, name#2 and so on.
 */
public class DataMap {
   private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

   /**
    * Null when the name is not set.
    */
   public String get(String name) {
      // A null name throws NullPointerException.
      return this.values.get(name.toLowerCase());
   }

   public void set(String name, String value) {
      String key = name.toLowerCase();
      // The suffix is the first unused number: setting "Row#" twice stores row#1 and row#2.
      // Setting an existing name replaces its value but keeps its place.
      if (key.endsWith("#")) {
         int count = 1;
         while(this.values.containsKey(key + count)) {
            ++count;
         }

         key = key + count;
      }

      this.values.put(key, value);
   }

   public List<String> getNames() {
      // Returns a copy, so changing the list does not change the map.
      return new ArrayList<>(this.values.keySet());
   }
}
