/*
 * Stand-in for the packets of the Memory Profiler's server engine (mcam), which cannot be had:
 * a request read from the client and a reply built for it.
 * Header: opcode byte, sequence byte, length short (payload bytes); numbers big-endian,
 * strings NUL-terminated (UTF-8).
 */
package mcam;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** A request from the client; the getters read its payload in turn (0 / "" past the end). */
class Request
{
    public byte opcode, seq;
    public byte[] payload;
    private int position = 0;

    /** Reads one whole packet from the stream. */
    Request(DataInputStream in) throws IOException
    {
	opcode = in.readByte();
	seq = in.readByte();
	payload = new byte[in.readUnsignedShort()];
	in.readFully(payload);
    }

    public int getByte()
    {
	return position < payload.length ? payload[position++] & 0xff : 0;
    }

    public int getShort()
    {
	return (short) ((getByte() << 8) | getByte());
    }

    public int getInt()
    {
	return (getByte() << 24) | (getByte() << 16) | (getByte() << 8) | getByte();
    }

    public long getLong()
    {
	return ((long) getInt() << 32) | (getInt() & 0xffffffffL);
    }

    public String getString()
    {
	int start = position;
	while (position < payload.length && payload[position] != 0)
	    position++;
	String s = new String(payload, start, position - start, StandardCharsets.UTF_8);
	if (position < payload.length)
	    position++;
	return s;
    }

    public boolean more()
    {
	return position < payload.length;
    }
}

/** A reply to the client. */
class Reply
{
    final int opcode, seq;
    final ByteArrayOutputStream payload = new ByteArrayOutputStream();

    public Reply(int opcode, int seq)
    {
	this.opcode = opcode;
	this.seq = seq;
    }

    public Reply addByte(int b)
    {
	payload.write(b);
	return this;
    }

    public Reply addShort(int s)
    {
	return addByte(s >> 8).addByte(s);
    }

    public Reply addInt(int i)
    {
	return addShort(i >> 16).addShort(i);
    }

    public Reply addLong(long l)
    {
	return addInt((int) (l >> 32)).addInt((int) l);
    }

    public Reply addString(String s)
    {
	byte[] b = s.getBytes(StandardCharsets.UTF_8);
	payload.write(b, 0, b.length);
	return addByte(0);
    }

    public int size()
    {
	return payload.size();
    }

    /** Header and payload, as sent. */
    byte[] toBytes()
    {
	if (payload.size() == 0)
	    payload.write(0);
	byte[] data = payload.toByteArray();
	byte[] packet = new byte[data.length + 4];
	packet[0] = (byte) opcode;
	packet[1] = (byte) seq;
	packet[2] = (byte) (data.length >> 8);
	packet[3] = (byte) data.length;
	System.arraycopy(data, 0, packet, 4, data.length);
	return packet;
    }
}
