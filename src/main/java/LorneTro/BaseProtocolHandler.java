/*
 * Buffers outgoing text and bytes in a fixed-size send buffer and writes them to the wrapped
 * output stream when the buffer fills or when flush is called, while subclasses parse incoming
 * data in processInput and report through the callback methods, which do nothing unless
 * overridden. writeBytes, flush and sendRaw share sendBuffer and sendCount, so bytes reach the
 * stream in the order they were written. A positive size has to be set through setBufferSize
 * before writeBytes, because the initial buffer has no space.
 */
package LorneTro;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

//****************************************************************************//
// Base of the protocol handlers: buffers outgoing data for the connection
// and declares the callbacks of incoming data
//****************************************************************************//
public abstract class BaseProtocolHandler
{
    protected Object handler;
    protected OutputStream connection;

    boolean extendedBuffers = false;
    /**
     * Bytes copied per step of writeBytes; computeBlockSize and onReset both set it back to
     * defaultBlockSize.
     */
    int blockSize = 1;
    int defaultBlockSize = 1;

    private byte[] sendBuffer = new byte[0];
    /**
     * Count of bytes at the front of sendBuffer that have not been sent yet.
     */
    private int sendCount = 0;

    //************************************************************************//
    // Public Constructor
    //     Parameters:  i_handler - Receiver of the callbacks
    //                  parent    - (OutputStream) Connection the outgoing bytes go to
    //************************************************************************//
    public BaseProtocolHandler(Object i_handler, Object parent)
    {
        handler = i_handler;
        // A parent that is not an OutputStream makes this cast throw ClassCastException.
        connection = (OutputStream)parent;
    }

    //************************************************************************//
    // Sets the size of the send buffer; data still in it is discarded
    //************************************************************************//
    public void setBufferSize(int i_size) throws ProtocolException
    {
        if (i_size <= 0)
        {
            throw new ProtocolException(4002, "Invalid buffer size.");
        }
        sendBuffer = new byte[i_size];
        sendCount = 0;
    }

    public int getAvailableSpace()
    {
        return sendBuffer.length - sendCount;
    }

    public void writeString(String i_string) throws ProtocolException
    {
        byte[] data = i_string.getBytes(StandardCharsets.UTF_8);
        writeBytes(data, 0, data.length);
    }

    //************************************************************************//
    // Buffers data in blocks of blockSize, sending the buffer each time it fills
    //************************************************************************//
    public void writeBytes(byte[] i_bytes, int i_offset, int i_length) throws ProtocolException
    {
        while (i_length > 0)
        {
            computeBlockSize();
            // Math.max keeps each step at one byte or more, even when blockSize is zero or
            // negative. Example: blockSize 3, buffer size 4 and ten bytes give steps of 3, 3, 3
            // and 1, and the stream receives writes of 3, 3 and 4 bytes.
            int count = Math.min(Math.max(blockSize, 1), i_length);
            if (count > getAvailableSpace())
            {
                flush(false);
                // After the flush, a block bigger than the whole buffer is cut down to the buffer
                // size, and the rest goes in later steps.
                count = Math.min(count, getAvailableSpace());
            }
            System.arraycopy(i_bytes, i_offset, sendBuffer, sendCount, count);
            sendCount += count;
            i_offset += count;
            i_length -= count;
            // A full buffer is sent at once rather than waiting for the next write.
            if (getAvailableSpace() == 0)
            {
                flush(false);
            }
        }
    }

    //************************************************************************//
    // Sends what the buffer holds
    //     Parameters:  i_force - also flush the connection itself
    //************************************************************************//
    public void flush(boolean i_force) throws ProtocolException
    {
        try
        {
            if (sendCount > 0)
            {
                connection.write(sendBuffer, 0, sendCount);
                // Reached only after the write succeeds, so a failed write leaves the bytes in the
                // buffer.
                sendCount = 0;
            }
            if (i_force)
            {
                connection.flush();
            }
        }
        catch (IOException ex)
        {
            throw new ProtocolException(4003, "Connection error: " + ex.getMessage());
        }
    }

    //************************************************************************//
    // Sends the bytes at once, after what is buffered
    //************************************************************************//
    public void sendRaw(byte[] i_bytes) throws ProtocolException
    {
        // Buffered bytes go out first, so the raw bytes never overtake earlier writes.
        flush(false);
        try
        {
            connection.write(i_bytes);
            connection.flush();
        }
        catch (IOException ex)
        {
            throw new ProtocolException(4003, "Connection error: " + ex.getMessage());
        }
    }

    public void resetBuffers()
    {
        // Drops pending bytes without sending them; the buffer array and its size are kept.
        sendCount = 0;
    }

    //************************************************************************//
    // Resets the handler through onReset
    //************************************************************************//
    public void reset()
    {
        onReset();
    }

    public void raiseError(ProtocolException i_error)
    {
        // Passes the exception's code and message to onErrorMessage.
        onErrorMessage(i_error.getCode(), i_error.getMessage());
    }

    void onReset()
    {
        blockSize = defaultBlockSize;
    }

    void computeBlockSize()
    {
        blockSize = defaultBlockSize;
    }

    public abstract void processInput(byte[] i_bytes, boolean i_linestart);

    public void onErrorMessage(int i_code, String i_message)
    {
    }

    public void onEvent(String i_eventMsg, int i_channelId, String i_sessionId, String i_definitionKey)
    {
    }

    public void onStatus(int i_code, String i_message)
    {
    }

    public void onMessage(int i_code, String i_message)
    {
    }

    public void onComplete()
    {
    }
}
