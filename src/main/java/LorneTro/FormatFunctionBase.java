package LorneTro;

//****************************************************************************//
// Base class of the formatting functions
//****************************************************************************//
public abstract class FormatFunctionBase extends BaseFunction
{
    //************************************************************************//
    // Formats the value with the function's arguments
    //     Parameters:  value     - Original value
    //                  arguments - Arguments of the function, may be null
    //     Returns: The formatted value
    //     Exceptions: SharePointException
    //************************************************************************//
    public abstract String format(String value, String[] arguments) throws SharePointException;
}
