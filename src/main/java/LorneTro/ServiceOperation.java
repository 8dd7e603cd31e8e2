/*
 * Gets a call's start element, each item with its typed fields, binary column data with a more
 * flag, and the end status.
 */
package LorneTro;

/**
 * The callbacks of a session's call.
 */
public interface ServiceOperation {
   void onStart(String element);

   void onItem(int itemNumber, String itemId);

   void onItemField(int itemNumber, String fieldName, String fieldValue, String fieldType);

   void onBinary(byte[] buffer, String itemId, String columnName, String columnType, boolean[] more);

   void onEnd(String status);
}
