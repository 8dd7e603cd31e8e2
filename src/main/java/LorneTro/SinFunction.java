/*
 * Implements the SIN function: it takes exactly one parameter, parses it as a double and returns
 * the sine of that value as a string, and getInfo describes that signature.
 */
package LorneTro;

public class SinFunction extends MathFunctionBase implements Function {
   public String getInfo() {
      return "<rsb:info title='SIN ( float_expression )' desc='Returns the trigonometric sine of the angle in radians.'><ns prefix=SqlMath        name=http://www.formatters.example/formatters/string /><input name='float_expression' desc='The float expression specifying the angle in radians.' required='true' /><output desc='The trigonometric sine.' xs:type='double'/></rsb:info>";
   }

   @Override
   public String invoke(String[] parameters) throws SharePointException {
      if (parameters.length != 1) {
         throw ArgumentException.create("SIN", "You must set one parameter.");
      } else {
         // A one-element array that tryParse fills with the parsed value.
         double[] d = new double[1];
         if (!DoubleParser.tryParse(parameters[0], d)) {
            DoubleParser.reportInvalid("SIN", parameters[0]);
         }

         double s = Math.sin(d[0]);
         // Concatenation uses Double.toString, e.g. 0 gives "0.0" and Math.PI/2 gives "1.0".
         return s + "";
      }
   }
}
