import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * The stream of requests to the server, with the packet that is built for it.
 */
public class CommWriteStream extends DataOutputStream
{
    protected WritePacket write_packet;

    public CommWriteStream(OutputStream stream)
    {
	super(stream);
	write_packet = new WritePacket();
    }

    public WritePacket getWritePacket()
    {
	return write_packet;
    }
}
