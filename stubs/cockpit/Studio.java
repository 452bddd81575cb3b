/*
 * Stand-in for Developer Studio (a host program, not rebuilt): starts the
 * Memory Profiler as a Developer Studio tool and serves it.
 *
 *   java -cp <classpath> cockpit.Studio <settings.properties>
 *
 * Listens on a loopback port and starts
 *   java -Dcockpit.properties=<settings> -cp <its own classpath> Mview -host localhost -port <port>
 * in the current folder. Answers the tool's setting requests from the settings
 * file (which also holds the host accounts, read by cockpit.accounts.ProfileTable
 * in the tool's process), asks on its console for an account's password when
 * the tool requests it, prints the session start and end and each display
 * source request, and sends stop when "stop" is typed. Ends when the tool ends.
 * Wire format: see SenderThread.
 */
package cockpit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

public class Studio extends Thread
{
    protected Properties settings;
    protected ServerSocket server;
    protected PrintStream console;
    protected Writer out;
    protected int password_id;	// request waiting for a typed password, 0 if none

    public Studio(Properties settings, ServerSocket server, PrintStream console)
    {
	this.settings = settings;
	this.server = server;
	this.console = console;
    }

    // Serve the tool's connection until it ends
    public void run()
    {
	try
	{
	    Socket socket = server.accept();
	    server.close();
	    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
	    synchronized(this)
	    {
		out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
	    }
	    String line;
	    while((line = in.readLine()) != null)
		receive(line);
	    socket.close();
	}
	catch(IOException e)
	{ }
	console.println("Memory Profiler disconnected");
    }

    protected void receive(String line) throws IOException
    {
	String[] field = line.split(" ", 5);
	if(field[0].equals("1"))
	    console.println("Memory Profiler session start");
	else if(field[0].equals("2"))
	    console.println("Memory Profiler session end");
	else if(field[0].equals("3") && field[2].equals("account_password"))
	    askPassword(Integer.parseInt(field[1]));
	else if(field[0].equals("3"))
	{
	    String value = settings.getProperty(field[2]);
	    send("5 " + field[1] + ((value == null) ? " 1" : " 0 " + value));
	}
	else if(field[0].equals("4"))
	    console.println("Display source: " + field[4] + " line " + field[2]);
	else
	    console.println("Unknown message from the Memory Profiler: " + line);
    }

    protected synchronized void askPassword(int id)
    {
	String alias = settings.getProperty("account_alias");
	console.println("Password for " + settings.getProperty("profile." + alias + ".username")
			+ "@" + settings.getProperty("profile." + alias + ".hostname") + ":");
	password_id = id;
    }

    // A line typed on the console: a password asked for, or a command
    public synchronized void typed(String line) throws IOException
    {
	if(password_id != 0)
	{
	    send("5 " + password_id + " 0 " + line);
	    password_id = 0;
	}
	else if(line.trim().equals("stop"))
	    send("6");
	else
	    console.println("Type stop to stop the Memory Profiler");
    }

    protected synchronized void send(String message) throws IOException
    {
	if(out == null)
	{
	    console.println("The Memory Profiler is not connected");
	    return;
	}
	out.write(message + "\n");
	out.flush();
    }

    public static void main(String[] args) throws Exception
    {
	if(args.length != 1)
	{
	    System.err.println("Usage: java cockpit.Studio <settings.properties>");
	    System.exit(2);
	}

	File file = new File(args[0]).getAbsoluteFile();
	Properties settings = new Properties();
	FileInputStream in = new FileInputStream(file);
	settings.load(in);
	in.close();

	ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	Studio studio = new Studio(settings, server, System.out);
	studio.start();

	ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
		"-Dcockpit.properties=" + file, "-cp", System.getProperty("java.class.path"),
		"Mview", "-host", "localhost", "-port", String.valueOf(server.getLocalPort()));
	builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
	builder.redirectError(ProcessBuilder.Redirect.INHERIT);
	final Process tool = builder.start();
	System.out.println("Developer Studio: started the Memory Profiler on port " + server.getLocalPort());

	// console: typed lines go to the Studio
	Thread reader = new Thread()
	{
	    public void run()
	    {
		try
		{
		    BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		    String line;
		    while((line = console.readLine()) != null)
			studio.typed(line);
		}
		catch(IOException e)
		{ }
	    }
	};
	reader.setDaemon(true);
	reader.start();

	int status = tool.waitFor();
	server.close();
	studio.join();
	System.out.println("Developer Studio: the Memory Profiler exited with status " + status);
	System.exit(status);
    }
}
