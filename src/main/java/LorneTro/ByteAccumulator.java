/*
 * Growable in-memory byte array; clear empties it through reset, and the internal array stays
 * allocated for reuse.
 */
package LorneTro;

import java.io.ByteArrayOutputStream;

//****************************************************************************//
// Growable array of bytes
//****************************************************************************//
public class ByteAccumulator extends ByteArrayOutputStream
{
    public void clear()
    {
        reset();
    }
}
