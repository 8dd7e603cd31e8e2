package LorneTro;

import java.util.Hashtable;

/**
 * The named items of a script, such as _query and _connection; an item is made when first asked
 * for.
 */
public class LanguageService {
   private final Hashtable<String, DataMap> items = new Hashtable<>();

   /**
    * Names are lower-cased, so different cases share one item. Synchronized so concurrent first
    * requests create only one item.
    */
   public synchronized DataMap getItem(String name) {
      DataMap item = this.items.get(name.toLowerCase());
      if (item == null) {
         item = new DataMap();
         this.items.put(name.toLowerCase(), item);
      }

      return item;
   }
}
