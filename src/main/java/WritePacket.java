import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A request packet being built for the server.
 * Header: opcode byte, sequence byte, length short (payload bytes); numbers big-endian,
 *	strings NUL-terminated.
 */
public class WritePacket
{
    protected byte opcode;
    protected byte sequence = 0;
    protected ByteArrayOutputStream payload = new ByteArrayOutputStream();

    /**
     *	Starts a new packet with the opcode; returns its sequence number (never 0).
     */
    public synchronized byte setNewPacket(byte opcode)
    {
	this.opcode = opcode;
	sequence++;
	if (sequence <= 0)
	    sequence = 1;
	payload.reset();
	return sequence;
    }

    public synchronized void addByteToPacket(byte value)
    {
	payload.write(value);
    }

    public synchronized void addShortToPacket(short value)
    {
	payload.write(value >> 8);
	payload.write(value);
    }

    public synchronized void addIntToPacket(int value)
    {
	addShortToPacket((short) (value >> 16));
	addShortToPacket((short) value);
    }

    public synchronized void addVectorToPacket(int vector)
    {
	addIntToPacket(vector);
    }

    public synchronized void addStringToPacket(String value)
    {
	byte[] bytes = value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	payload.write(bytes, 0, bytes.length);
	payload.write(0);
    }

    /**
     *	Writes header and payload in one go.
     *	A failed write shows up as the failed read of the reply.
     */
    public synchronized void sendPacket(DataOutputStream stream)
    {
	byte[] data = payload.toByteArray();
	byte[] packet = new byte[data.length + 4];
	packet[0] = opcode;
	packet[1] = sequence;
	packet[2] = (byte) (data.length >> 8);
	packet[3] = (byte) data.length;
	System.arraycopy(data, 0, packet, 4, data.length);
	try {
	    stream.write(packet);
	    stream.flush();
	}
	catch (IOException e) {
	}
    }
}
