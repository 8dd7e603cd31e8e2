package LorneTro;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

//****************************************************************************//
// Formatting function for the decimal of the value with a precision count.
//****************************************************************************//
public class DecimalFormatFunction extends FormatFunctionBase implements  Function
{
    //************************************************************************//
    // Returns the descriptor XML for this function
    //     Parameters:  None
    //     Returns: The fully formed descriptor XML
    //     Exceptions: None
    //************************************************************************//
    public String getDescriptor()
    {
        String descriptor = "<rsb:info title='[rss:attr | decimal([count])]' " +
        "desc='Returns the numeric value formatted as a decimal number.'>" +
        "<ns prefix=String         " +
        "name=http://www.formatters.example/formatters/string />" +
        "<input name='count' desc='Indicates how many places to the right of the decimal are displayed.' default='2'/>" +
        "<output desc='The original value formated as decimal.'/>" +
        "</rsb:info>";
        return descriptor;
    }

    //************************************************************************//
    // This method is the main primary interface method for this function,
    // i_arguments[0] contains the optional number of digits for decimal precision
    // the value of i_getVal is the  value we are formatting with Locale.US
    //     Parameters:  i_getVal      - Original value
    //                  i_arguments   - String of arguments for function. The default is two digits to the right of the decimal.
    //     Returns: The original value formated as a decimal value.
    //     Exceptions: SharePointException
    //************************************************************************//
    @Override
    public String format(String i_getVal, String[] i_arguments) throws SharePointException
    {

        int precision = 2;
        //Default mode is decimal format use two digits to the right precision
        //Check to see if they passed a value in the input
        if (i_arguments != null && i_arguments.length > 0)
        {
            //Set the precision
            precision = StringUtils.toInt(i_arguments[0], 2);
        }

        // Get input value we are to format, if problem getValue assume zero.
        double getValue = 0;
        getValue = StringUtils.toDouble(i_getVal, getValue);
        //Normalize locale and format startup
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        if (precision >= 0)
        {
            nf.setMaximumFractionDigits(precision);
            nf.setMinimumFractionDigits(precision);
            // Round half up to prevent floating point issues - We still have to set precision digits above though with nf
            getValue = new BigDecimal(Double.toString(getValue)).setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
        }

        return (nf.format(getValue));
    }


}
