/*
 * Pairs a column's internal name with its data type; both are public and mutable.
 */
package LorneTro;

public class ColumnInfo {

    public String internalName;
    public String dataType;

    public ColumnInfo (String i_internalName, String i_dataType) {
        internalName = i_internalName;
        dataType = i_dataType;
    }

}
