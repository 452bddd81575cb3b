/*
 * Stand-in for mcam, the Memory Profiler's server engine on the host (it instruments programs
 * with ATOM and analyses their allocations; it cannot be had). Started by the client through
 * rexec/rsh as `mcam [-b] [-v view] [-s script]`, it announces two data ports, answers the
 * client's information with a registration request and refuses the registration, whatever it
 * holds: a licence server's stand-in always refuses. The welcome and the command loop behind the
 * licence check are separate methods, reached only by tests and tries that begin behind it.
 */
package mcam;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class Mcam
{
    /** Names of the virtual types (groups 0-4 of the welcome). */
    static final String[] VIRTUAL_NAMES = { "Program Code", "Static and Global data",
	"Allocated memory", "Free memory", "Shared memory" };

    private final DataInputStream requests;
    private final OutputStream replies;

    public Mcam(InputStream requests, OutputStream replies)
    {
	this.requests = new DataInputStream(requests);
	this.replies = replies;
    }

    /** Sends a reply in one write. */
    public synchronized void send(Reply r) throws IOException
    {
	replies.write(r.toBytes());
	replies.flush();
    }

    /** 20: done. */
    public void ack(int seq) throws IOException
    {
	send(new Reply(20, seq).addByte(0));
    }

    /** 21: failed, with the code. */
    public void fail(int seq, int code) throws IOException
    {
	send(new Reply(21, seq).addInt(code));
    }

    /** 23: the server's working folder and the virtual types. */
    public void welcome(int seq) throws IOException
    {
	Reply r = new Reply(23, seq).addShort(1).addString(System.getProperty("user.dir"));
	for (int group = 0; group < VIRTUAL_NAMES.length; group++)
	    r.addByte(group).addString(VIRTUAL_NAMES[group]);
	send(r.addByte(0).addString(""));
    }

    /** The next request, or null at the end of the stream. */
    Request read() throws IOException
    {
	try {
	    return new Request(requests);
	}
	catch (EOFException e) {
	    return null;
	}
    }

    /** Serves requests until quit (17) or the end of the stream. */
    public void commandLoop() throws IOException
    {
	Analysis analysis = new Analysis(this);
	Prep prep = new Prep(this, analysis);
	for (;;) {
	    Request req = read();
	    if (req == null || req.opcode == 17) {
		prep.shutdown();
		return;
	    }
	    switch (req.opcode) {
	    case 3:
		Folders.list(this, req);
		break;
	    case 4: case 5: case 6: case 7: case 8: case 9: case 10:
		prep.handle(req);
		break;
	    case 11: case 12: case 13: case 14: case 15: case 16: case 18: case 19:
		analysis.handle(req);
		break;
	    default:
		fail(req.seq, 30);
	    }
	}
    }

    public static void main(String[] args) throws Exception
    {
	for (int i = 0; i < args.length; i++) {
	    if (args[i].equals("-b")) {
		// started by the client: nothing to change
	    }
	    else if (args[i].equals("-v") && i + 1 < args.length) {
		System.err.println("mcam: ClearCase is not installed on this host; view " + args[++i] + " not set");
	    }
	    else if (args[i].equals("-s") && i + 1 < args.length) {
		// the setup script's output reaches the client as login lines
		ProcessBuilder pb = new ProcessBuilder("sh", args[++i]);
		pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		pb.start().waitFor();
	    }
	}

	ServerSocket read_server = new ServerSocket(0);
	ServerSocket write_server = new ServerSocket(0);
	System.out.println("MCAM PORTS " + read_server.getLocalPort() + " " + write_server.getLocalPort());
	System.out.flush();
	Socket read_socket = read_server.accept();
	Socket write_socket = write_server.accept();
	Mcam server = new Mcam(write_socket.getInputStream(), read_socket.getOutputStream());

	// client information: ask for the registration
	Request info = server.read();
	if (info == null)
	    System.exit(1);
	server.send(new Reply(22, info.seq).addShort(0));

	// the registration is refused, whatever it holds
	Request register = server.read();
	if (register != null)
	    server.fail(register.seq, register.opcode == 2 ? -1 : 30);
	read_socket.close();
	write_socket.close();
	System.exit(0);
    }
}
