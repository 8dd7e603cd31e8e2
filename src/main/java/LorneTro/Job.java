/*
 * One operation that execute runs with a RequestContext.
 */
package LorneTro;

public interface Job {
   void execute(RequestContext context) throws SharePointException;
}
