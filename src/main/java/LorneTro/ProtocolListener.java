/*
 * Receives what the protocol response parser finds: raw data, blocks and single bytes, the do,
 * dont, will and wont option codes, error, status and plain messages with their codes, events with
 * channel and session, and a last call once parsing is complete.
 */
package LorneTro;

//****************************************************************************//
// Callbacks of the protocol response parser
//****************************************************************************//
public interface ProtocolListener
{
    void dataReceived(byte[] i_data);

    void blockReceived(byte[] i_data);

    void byteReceived(int i_byte);

    void doReceived(int i_code);

    void dontReceived(int i_code);

    void willReceived(int i_code);

    void wontReceived(int i_code);

    void errorMessageReceived(int i_code, String i_message);

    void eventReceived(String i_eventMsg, int i_channelId, String i_sessionId);

    void statusReceived(int i_code, String i_message);

    void messageReceived(int i_code, String i_message);

    void completed();
}
