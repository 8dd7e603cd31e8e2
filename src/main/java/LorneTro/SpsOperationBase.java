/*
 * Declares an empty subclass of BaseOperation that adds no members.
 */
package LorneTro;

  public class SpsOperationBase extends BaseOperation {
  }
