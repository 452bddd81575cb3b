/*
 * Reads one reply from the server: a header of an opcode byte, a sequence byte and an unsigned
 * big-endian 16-bit payload length, then the payload itself. The getters decode big-endian numbers
 * and NUL-terminated UTF-8 strings from the payload through a shared read cursor, so they must be
 * called in the order the fields were written.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A reply packet from the server, read whole when constructed.
 * The length is 0 when the read failed; reads past the payload give 0 (empty strings).
 */
public class ReadPacket
{
    protected byte opcode;
    protected byte sequence;
    protected short length = 0;
    protected byte[] payload = new byte[0];
    protected int position = 0;

    public ReadPacket(DataInputStream stream)
    {
	try {
	    opcode = stream.readByte();
	    sequence = stream.readByte();
	    // readFully blocks until all of the payload has arrived, or throws at the end of the
	    // stream.
	    byte[] data = new byte[stream.readUnsignedShort()];
	    stream.readFully(data);
	    // The payload is replaced only after a complete read, so on failure it stays empty and
	    // every getter returns 0.
	    payload = data;
	    length = (short) data.length;
	}
	catch (IOException e) {
	    length = 0;
	}
    }

    public byte getOpcodeFromPacket()
    {
	return opcode;
    }

    public byte getSequenceFromPacket()
    {
	return sequence;
    }

    public short getLengthFromPacket()
    {
	return length;
    }

    public byte getByteFromPacket()
    {
	if (position >= payload.length)
	    return 0;
	return payload[position++];
    }

    public short getShortFromPacket()
    {
	// The calls run left to right, so the first byte is the high one: bytes 0x01 0x02 give 258.
	return (short) (((getByteFromPacket() & 0xff) << 8) | (getByteFromPacket() & 0xff));
    }

    public int getIntFromPacket()
    {
	return ((getShortFromPacket() & 0xffff) << 16) | (getShortFromPacket() & 0xffff);
    }

    public long getLongFromPacket()
    {
	// The low int is masked so its sign bit does not spread into the upper half.
	return ((long) getIntFromPacket() << 32) | (getIntFromPacket() & 0xffffffffL);
    }

    public int getVectorFromPacket()
    {
	return getIntFromPacket();
    }

    public String getStringFromPacket()
    {
	int start = position;
	// A string ends at a NUL or at the end of the payload; the NUL is skipped, and past the end
	// the result is empty.
	while (position < payload.length && payload[position] != 0)
	    position++;
	String value = new String(payload, start, position - start, java.nio.charset.StandardCharsets.UTF_8);
	if (position < payload.length)
	    position++;
	return value;
    }

    public void reportBadPacket()
    {
	ErrorDialog.show("Bad packet from server: opcode " + opcode + ", sequence " + sequence
			 + ", length " + length);
    }
}
