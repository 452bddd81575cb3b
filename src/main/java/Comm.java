import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Starts the server program on the host, through rexec (with a password) or rsh (without one),
 *	and follows the command's output until the server announces its two data ports.
 * Lines before the announcement are login messages; after it the command runs until the server ends.
 */
public class Comm
{
	// the line by which the server announces its data ports
	protected static final String ANNOUNCEMENT = "MCAM PORTS ";

	protected static final int REXEC_PORT = 512;
	protected static final int RSH_PORT = 514;

	protected Exception exception;
	protected int[] data_ports = new int[2];
	protected int data_port_index;
	protected boolean announced;
	protected Socket command_socket;
	protected ServerSocket error_server;
	protected connectCallback callback;

	/**
	 *	Runs image + args on the host through rexec as user with password.
	 *	separate_errors asks for the command's stderr on a channel of its own.
	 */
	public boolean connectToServerApp(String host, String image, connectCallback callback, String user,
					  String password, boolean separate_errors, String args)
	{
		return startCommand(host, REXEC_PORT, false, callback, user, password, separate_errors, image + args);
	}

	/**
	 *	Runs image + args on the host through rsh as user (the host must trust this one).
	 */
	public boolean connectToServerApp(String host, String image, connectCallback callback, String user,
					  boolean separate_errors, String args)
	{
		return startCommand(host, RSH_PORT, true, callback, System.getProperty("user.name"), user,
				    separate_errors, image + args);
	}

	/**
	 *	Returns the server's data ports in turn: first the one to read from, then the one to write to.
	 */
	public int getDataPort()
	{
		return data_ports[data_port_index++ % 2];
	}

	public Exception getException()
	{
		return exception;
	}

	/**
	 *	Connects to the daemon, sends the stderr port and the three strings, and starts the
	 *	threads that read the command's output. rsh needs reserved local ports.
	 */
	protected boolean startCommand(String host, int service, boolean reserved, connectCallback callback,
				       String first, String second, boolean separate_errors, String command)
	{
		this.callback = callback;
		exception = null;
		announced = false;
		data_port_index = 0;
		error_server = null;
		try {
			InetAddress address = InetAddress.getByName(host);
			command_socket = null;
			for (int port = 1023; command_socket == null; port--) {
				Socket socket = new Socket();
				try {
					if (reserved)
						socket.bind(new InetSocketAddress(port));
					socket.connect(new InetSocketAddress(address, service));
					command_socket = socket;
				}
				catch (BindException e) {
					socket.close();
					if (!reserved || port <= 512)
						throw e;
				}
			}

			String error_port = "0";
			if (separate_errors) {
				for (int port = 1023; error_server == null; port--) {
					try {
						error_server = new ServerSocket(reserved ? port : 0);
					}
					catch (BindException e) {
						if (!reserved || port <= 512)
							throw e;
					}
				}
				error_port = String.valueOf(error_server.getLocalPort());
			}

			OutputStream out = command_socket.getOutputStream();
			out.write((error_port + "\0" + first + "\0" + second + "\0" + command + "\0").getBytes());
			out.flush();
		}
		catch (IOException e) {
			exception = e;
			try {
				if (command_socket != null)
					command_socket.close();
				if (error_server != null)
					error_server.close();
			}
			catch (IOException e2) {
			}
			return false;
		}

		Thread error_thread = null;
		if (error_server != null) {
			error_thread = new Thread(this::readErrors, "Comm stderr");
			error_thread.setDaemon(true);
			error_thread.start();
		}
		final Thread errors = error_thread;
		Thread output_thread = new Thread(() -> readOutput(errors), "Comm stdout");
		output_thread.setDaemon(true);
		output_thread.start();
		return true;
	}

	/**
	 *	Reads the daemon's status byte and then the command's stdout; reports the end.
	 */
	protected void readOutput(Thread error_thread)
	{
		try {
			InputStream in = command_socket.getInputStream();
			int status = in.read();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			if (status != 0) {
				//	the daemon refused: its reason follows the status byte (rexecd with PAM just closes)
				String reason = (status < 0) ? null : reader.readLine();
				exception = new IOException((reason == null) ? "login refused by the host" : reason);
			}
			else {
				String line;
				while ((line = reader.readLine()) != null) {
					if (!announced && line.startsWith(ANNOUNCEMENT)) {
						String[] ports = line.substring(ANNOUNCEMENT.length()).trim().split(" +");
						data_ports[0] = Integer.parseInt(ports[0]);
						data_ports[1] = Integer.parseInt(ports[1]);
						announced = true;
						callback.doConnectCallback(true);
					}
					else {
						callback.processOutputLine(line);
					}
				}
			}
		}
		catch (IOException e) {
			exception = e;
		}

		//	let the last error lines arrive first
		try {
			if (error_server != null && !announced && exception != null)
				error_server.close();
			if (error_thread != null)
				error_thread.join(2000);
			command_socket.close();
		}
		catch (Exception e) {
		}

		if (announced) {
			callback.commandExited();
		}
		else {
			if (exception == null)
				exception = new IOException("the server command ended before the server started");
			callback.doConnectCallback(false);
		}
	}

	/**
	 *	Accepts the daemon's stderr connection and reads the command's stderr.
	 */
	protected void readErrors()
	{
		try {
			Socket socket = error_server.accept();
			error_server.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				callback.processErrorLine(line);
			}
			socket.close();
		}
		catch (IOException e) {
		}
	}
}
