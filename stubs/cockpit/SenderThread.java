/*
 * Stand-in for cockpit.SenderThread (Developer Studio's client library):
 * the thread of a tool's connection to Developer Studio and the messages a
 * tool sends on it.
 *
 * Wire format (both directions): plain text lines, UTF-8, "<type> <fields>".
 *   tool -> Studio:  1 <kind>                         session start
 *                    2                                session end
 *                    3 <id> <name>                    setting request
 *                    4 <column> <line> <count> <file> display source
 *   Studio -> tool:  5 <id> 0 <value>                 setting reply (value = rest of the line)
 *                    5 <id> 1                         setting reply: no such setting
 *                    6                                stop
 */
package cockpit;

import java.io.IOException;
import java.io.Writer;
import java.net.Socket;

public class SenderThread extends Thread
{
    protected Socket socket;
    protected Writer out;
    protected boolean closed;	// true once the tool closed the connection

    // Ask Developer Studio to show a source file at a line
    public void sendDisplaySrc(String filename, int column, int line, int count) throws IOException
    {
	send("4 " + column + " " + line + " " + count + " " + filename);
    }

    // Ask Developer Studio for a setting; the reply comes to the listener
    public void sendGetProp(int id, String name) throws IOException
    {
	send("3 " + id + " " + name);
    }

    protected synchronized void send(String message) throws IOException
    {
	if(out == null || closed)
	    throw new IOException("Not connected to Developer Studio");
	out.write(message + "\n");
	out.flush();
    }

    public synchronized void close()
    {
	closed = true;
	try
	{
	    if(socket != null) socket.close();
	}
	catch(IOException e)
	{ }
    }
}
