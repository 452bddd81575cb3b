/*
 * Stand-in for cockpit.Client (Developer Studio's client library): a tool's
 * connection to Developer Studio. Connects on construction; its thread reads
 * what Developer Studio sends and hands it to the listener. Wire format: see
 * SenderThread.
 */
package cockpit;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

public class Client extends SenderThread
{
    protected ClientListener listener;
    protected BufferedReader in;

    public Client(InetAddress address, int port, ClientListener listener, boolean daemon) throws IOException
    {
	this.listener = listener;
	socket = new Socket(address, port);
	in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
	out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
	setDaemon(daemon);
	start();
    }

    public void sendStartSession(int kind) throws IOException
    {
	send("1 " + kind);
    }

    public void sendEndSession() throws IOException
    {
	send("2");
    }

    // Read thread: hand each message to the listener
    public void run()
    {
	try
	{
	    String line;
	    while((line = in.readLine()) != null)
		receive(line);
	    if(!closed)
		listener.exceptionOccurred(new EOFException("connection closed"), "Reading from Developer Studio");
	}
	catch(IOException e)
	{
	    if(!closed)
		listener.exceptionOccurred(e, "Reading from Developer Studio");
	}
    }

    protected void receive(String line)
    {
	String[] field = line.split(" ", 4);
	int type = 0;
	try
	{
	    type = Integer.parseInt(field[0]);
	}
	catch(NumberFormatException e)
	{ }

	switch(type)
	{
	  case 5:	// setting reply
	    int status = Integer.parseInt(field[2]);
	    String[] result = (status == 0) ? new String[] { (field.length > 3) ? field[3] : "" } : new String[0];
	    listener.receiveGetPropAck(Integer.parseInt(field[1]), status, result);
	    break;
	  case 6:	// stop
	    listener.receiveStop();
	    break;
	  default:
	    listener.receiveUnknownMessage(type, line.getBytes());
	    break;
	}
    }
}
