package LorneTro;

//****************************************************************************//
// Error reported by a protocol handler, with its error code
//****************************************************************************//
public class ProtocolException extends Exception
{
    private int code;

    /**
     * Any int is accepted as the code; getMessage returns i_message unchanged.
     */
    public ProtocolException(int i_code, String i_message)
    {
        super(i_message);
        code = i_code;
    }

    public int getCode()
    {
        return code;
    }
}
