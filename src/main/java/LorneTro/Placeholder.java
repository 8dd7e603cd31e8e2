/*
 * Declares a BaseFunction subclass that adds no members.
 */
package LorneTro;

class Placeholder extends BaseFunction {
}
