package LorneTro;

//****************************************************************************//
// Parser class for responses from a protocol server
//****************************************************************************//
public class ProtocolResponseParser extends BaseProtocolHandler
{
    private int state = 1;
    private boolean paused = false;
    private ByteAccumulator buffer = new ByteAccumulator();

    private ProtocolListener listener = null;

    //************************************************************************//
    // Public Constructor
    //************************************************************************//
    public ProtocolResponseParser(Object i_handler, Object parent)
    {

        super(i_handler, parent);

        // add a callback interface for our event processing
        if (i_handler instanceof ProtocolListener)
        {
            listener = (ProtocolListener)i_handler;
        }

        // set up our send buffers
        try
        {
            int default_size = (this.extendedBuffers ? 992 : 23);
            setBufferSize(default_size);
        } catch (ProtocolException ex) {}
        defaultBlockSize = 23;
    }

    public void sendText(String i_string) throws ProtocolException
    {
        writeString(i_string);
        flush(true);
    }

    @Override
    void onReset()
    {
        super.onReset();
        resetBuffers();
    }

    @Override
    void computeBlockSize()
    {
        // Get the available space in the current output buffer; if it is zero, use a size of 1
        // otherwise use the avail size.
        blockSize = getAvailableSpace();

        if (blockSize == 0)
        {
            blockSize = 1;
        }
    }

    //************************************************************************//
    // Write an array of bytes out to the connection
    //     Parameters:  i_bytes   - (array of bytes) Data to write
    //                  i_offset  - (int)            Offset into array to start from
    //                  i_length  - (int)            Length of data to write starting at offset
    //     Returns:     None
    //     Exceptions:  ProtocolException
    //************************************************************************//
    public void writeRange(byte[] i_bytes, int i_offset, int i_length) throws ProtocolException
    {
        writeBytes(i_bytes, i_offset, i_length);
    }

    //************************************************************************//
    // Send an escape sequence (byte -1, then the two codes) to the server
    //     Parameters:  i_prefix  - Byte code
    //                  i_postfix - Byte code
    //     Returns:     None
    //     Exceptions:  ProtocolException
    //************************************************************************//
    public void sendEscape(byte i_prefix, byte i_postfix) throws ProtocolException
    {
        byte[] data = { -1, i_prefix, i_postfix };
        sendRaw(data);
    }

    //************************************************************************//
    // Pause/Unpause the parser
    //************************************************************************//
    public void setPaused(boolean i_paused)
    {
        paused = i_paused;
    }

    //************************************************************************//
    // Get the paused status of the parser
    //************************************************************************//
    public boolean getPaused()
    {
        return paused;
    }

    //************************************************************************//
    // Write an array of bytes out to the connection
    //     Parameters:  i_bytes  - (array of bytes) Data to write
    //     Returns:     None
    //     Exceptions:  ProtocolException
    //************************************************************************//
    public void writeAll(byte[] i_bytes) throws ProtocolException
    {
        writeRange(i_bytes, 0, i_bytes.length);
    }

    //************************************************************************//
    // Send a byte out to the connection
    //     Parameters:  i_byte  - Byte code
    //     Returns:     None
    //     Exceptions:  ProtocolException
    //************************************************************************//
    public void sendByte(int i_byte) throws ProtocolException
    {
        byte[] data = { -1, (byte)i_byte };
        sendRaw(data);
    }

    //************************************************************************//
    // Send an escape sequence using code -3 (DO) to the server
    //     Parameters:  i_byte  - Byte code
    //     Returns:     None
    //     Exceptions:  ProtocolException
    //************************************************************************//
    public void sendDo(int i_byte) throws ProtocolException
    {
        sendEscape((byte)-3, (byte)i_byte);
    }

    //************************************************************************//
    // Send an escape sequence using code -2 (DONT) to the server
    //     Parameters:  i_byte  - Byte code
    //     Returns:     None
    //     Exceptions:  ProtocolException
    //************************************************************************//
    public void sendDont(int i_byte) throws ProtocolException
    {
        sendEscape((byte)-2, (byte)i_byte);
    }

    //************************************************************************//
    // Send an escape sequence using code -5 (WILL) to the server
    //     Parameters:  i_byte  - Byte code
    //     Returns:     None
    //     Exceptions:  ProtocolException
    //************************************************************************//
    public void sendWill(int i_byte) throws ProtocolException
    {
        sendEscape((byte)-5, (byte)i_byte);
    }

    //************************************************************************//
    // Send an escape sequence using code -4 (WONT) to the server
    //     Parameters:  i_byte  - Byte code
    //     Returns:     None
    //     Exceptions:  ProtocolException
    //************************************************************************//
    public void sendWont(int i_byte) throws ProtocolException
    {
        sendEscape((byte)-4, (byte)i_byte);
    }

    //************************************************************************//
    // Write the data in the provided byte buffer as a wrapped block
    //     Parameters:  i_bytes  - Data to write
    //     Returns:     None
    //     Exceptions:  ProtocolException
    //************************************************************************//
    public void writeFramed(byte[] i_bytes) throws ProtocolException
    {
        writeWrapped(i_bytes, 0, i_bytes.length);
    }

    //************************************************************************//
    // Write the data in the provided byte buffer as a wrapped block
    //     Parameters:  i_bytes  - (array of bytes)  Data to write
    //                  i_offset - (int)             Offset to start from
    //                  i_length - (int)             Amount of data to send
    //     Returns:     None
    //     Exceptions:  ProtocolException
    //************************************************************************//
    public void writeWrapped(byte[] i_bytes, int i_offset, int i_length) throws ProtocolException
    {
        byte st[] = {};
        sendRaw(st);

        writeBytes(i_bytes, i_offset, i_length);

        byte en[] = {};

        sendRaw(en);
    }

    private void flushBuffer()
    {
        if (buffer.size() > 0)
        {
            onData(buffer.toByteArray());
            buffer.clear();
        }
    }

    //************************************************************************//
    // Process response data
    //     Parameters:  i_bytes     - (array of bytes) data from network
    //                  i_linestart - (boolean)        start of new line
    //     Returns:     None
    //     Exceptions:  None
    //************************************************************************//
    @Override
    public void processInput(byte[] i_bytes, boolean i_linestart)
    {
        int c = 0;

        // read data out of array
        for (int li = 0; li < i_bytes.length; li++)
        {
            if (paused)
            {
                buffer.write(i_bytes, li, i_bytes.length - li);
                flushBuffer();
                return;
            }

            c = i_bytes[li];

            switch (state)
            {
                case 1:
                    if (c == -1)
                    {
                        state = 2;
                    }
                    else
                    {
                        buffer.write((byte)c);
                    }
                    break;

                case 2:
                    if (c == -1)
                    {
                        buffer.write((byte)-1);
                        state = 1;
                    }
                    else
                    {
                        flushBuffer();

                        if (c == -6)
                        {
                            state = 3;
                        }
                        else if (c == -2)
                        {
                            state = 6;
                        }
                        else if (c == -5)
                        {
                            state = 7;
                        }
                        else if (c == -4)
                        {
                            state = 8;
                        }
                        else if (c == -3)
                        {
                            state = 5;
                        }
                        else
                        {
                            onByte(c);
                            state = 1;
                        }
                    }
                    break;

                // Text Block State
                case 3:
                    if (c == -1)
                    {
                        state = 4;
                    }
                    else
                    {
                        buffer.write((byte)c);
                    }
                    break;

                case 4:
                    if (c == -1)
                    {
                        buffer.write((byte)-1);
                        state = 3;
                    }
                    else
                    {
                        if (c == -16)
                        {
                            if (buffer.size() > 0)
                            {
                                onBlock(buffer.toByteArray());
                                buffer.clear();
                            }
                            state = 1;
                        }
                        else
                        {
                            raiseError(new ProtocolException(4001, "Invalid server response."));
                            return;
                        }
                    }
                    break;

                // Pass code -3 (DO)
                case 5:
                    this.onDo(c);
                    state = 1;
                    break;
                // Pass code -2 (DONT)
                case 6:
                    this.onDont(c);
                    state = 1;
                    break;
                // Pass code -5 (WILL)
                case 7:
                    this.onWill(c);
                    state = 1;
                    break;
                // Pass code -4 (WONT)
                case 8:
                    this.onWont(c);
                    state = 1;
                    break;
            }
        }
        // a sub-block split over two reads is kept until its end arrives
        if (state != 3 && state != 4)
        {
            flushBuffer();
        }
    }

    //************************************************************************//
    // Callback for receipt of a byte
    //     Parameters:  i_byte - Code of byte sent
    //     Returns:     None
    //     Exceptions:  None
    //************************************************************************//
    public void onByte(int i_byte)
    {
        if (listener != null)
        {
            listener.byteReceived(i_byte);
        }

    }


    //************************************************************************//
    // Callback for receipt of a status message
    //     Parameters:  i_code    - Code of message
    //                  i_message - Text of message
    //     Returns:     None
    //     Exceptions:  None
    //************************************************************************//
    @Override
    public void onErrorMessage(int i_code, String i_message)
    {
        if (listener != null)
        {
            listener.errorMessageReceived(i_code, i_message);
        }

    }


    //************************************************************************//
    // Callback for receipt of an event
    //     Parameters:  i_eventMsg      - (string)  Event message
    //                  i_channelId     - (integer) Channel id
    //                  i_sessionId     - (string)  Session id
    //                  i_definitionKey - (string)  Definition key
    //     Returns:     None
    //     Exceptions:  None
    //************************************************************************//
    // Send back an event
    @Override
    public void onEvent(String i_eventMsg, int i_channelId,
                        String i_sessionId, String i_definitionKey)
    {
        if (listener != null)
        {
            listener.eventReceived(i_eventMsg, i_channelId, i_sessionId);
        }
    }

    //************************************************************************//
    // Callback for receipt of a status message
    //     Parameters:  i_code    - Code of message
    //                  i_message - Text of message
    //     Returns:     None
    //     Exceptions:  None
    //************************************************************************//
    @Override
    public void onStatus(int i_code, String i_message)
    {
        if (listener != null)
        {
            listener.statusReceived(i_code, i_message);
        }

    }

    //************************************************************************//
    // Callback for a blob of data
    //     Parameters:  i_data - (array of bytes) Data received
    //     Returns:     None
    //     Exceptions:  None
    //************************************************************************//
    public void onData(byte[] i_data)
    {
        if (listener != null)
        {
            listener.dataReceived(i_data);
        }

    }

    public void onDo(int i_code)
    {
        if (listener != null)
        {
            listener.doReceived(i_code);
        }

    }

    public void onDont(int i_code)
    {
        if (listener != null)
        {
            listener.dontReceived(i_code);
        }

    }

    //************************************************************************//
    // Callback for receipt of a status message
    //     Parameters:  i_code    - Code of message
    //                  i_message - Text of message
    //     Returns:     None
    //     Exceptions:  None
    //************************************************************************//
    @Override
    public void onMessage(int i_code, String i_message)
    {
        if (listener != null)
        {
            listener.messageReceived(i_code, i_message);
        }

    }

    //************************************************************************//
    // Callback for processing completion
    //     Parameters:  None
    //     Returns:     None
    //     Exceptions:  None
    //************************************************************************//
    @Override
    public void onComplete()
    {
        super.onComplete();

        if (listener != null)
        {
            listener.completed();
        }
    }

    //************************************************************************//
    // Callback for a block of data
    //     Parameters:  i_data - (array of bytes) Data received
    //     Returns:     None
    //     Exceptions:  None
    //************************************************************************//
    public void onBlock(byte[] i_data)
    {
        if (listener != null)
        {
            listener.blockReceived(i_data);
        }

    }

    public void onWill(int i_code)
    {
        if (listener != null)
        {
            listener.willReceived(i_code);
        }

    }

    public void onWont(int i_code)
    {
        if (listener != null)
        {
            listener.wontReceived(i_code);
        }

    }

}
