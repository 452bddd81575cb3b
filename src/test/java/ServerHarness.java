import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.TextArea;
import java.awt.Window;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Permission;

/**
 * Test harness: starts the program and the mcam stand-in behind the licence check.
 */
class ServerHarness
{
    // the thread running the stand-in's welcome and command loop of the last connect()
    static Thread loop;

    /** Made and shown on the event thread (Mview.setVisible locks the frame: from another thread it can deadlock). */
    static Mview startMview() throws Exception
    {
	Mview[] m = new Mview[1];
	EventQueue.invokeAndWait(() -> {
	    m[0] = new Mview("Memory Profiler");
	    m[0].setVisible(true);
	});
	return m[0];
    }

    /**
     * Connects the program to the stand-in on loopback sockets, past the registration:
     * the stand-in sends its welcome and serves requests; the client reads the welcome as
     * ConnectDialog does after a registration.
     */
    static mcam.Mcam connect(Mview m) throws Exception
    {
	InetAddress loopback = InetAddress.getLoopbackAddress();
	Socket client_read, client_write, server_read, server_write;
	// Backlog 2 covers the two connections. Each accept right after its connect pairs client_read
	// with server_write and client_write with server_read, so each socket carries one direction.
	// Closing the listener leaves accepted sockets open.
	try (ServerSocket listener = new ServerSocket(0, 2, loopback)) {
	    client_read = new Socket(loopback, listener.getLocalPort());
	    server_write = listener.accept();
	    client_write = new Socket(loopback, listener.getLocalPort());
	    server_read = listener.accept();
	}
	mcam.Mcam server = new mcam.Mcam(server_read.getInputStream(), server_write.getOutputStream());
	loop = new Thread(() -> {
	    try {
		server.welcome(1);
		server.commandLoop();
		server_read.close();
		server_write.close();
	    }
	    catch (Exception e) {
		e.printStackTrace();
	    }
	}, "mcam stand-in");
	// A daemon thread, so a loop that never returns cannot keep the JVM alive.
	loop.setDaemon(true);
	loop.start();

	DataInputStream read_stream = new DataInputStream(client_read.getInputStream());
	ConnectDialog cd = new ConnectDialog(m, false);
	cd.read_stream = read_stream;
	// Reads the welcome sent by the loop thread; this blocks until it arrives.
	cd.doRegisterCallback(1);
	cd.dispose();
	// The same stream is reused, so the bytes after the welcome go to Mview.
	m.setReadStream(read_stream);
	m.setWriteStream(new CommWriteStream(client_write.getOutputStream()));
	m.setConnectedState(true);
	return server;
    }

    /** The text of the newest visible "Error" dialog, which is disposed; null when there is none. */
    static String errorText()
    {
	Window[] windows = Window.getWindows();
	// Searched from the end; the dialog is disposed, so each error is reported once.
	for (int i = windows.length - 1; i >= 0; i--) {
	    if (windows[i] instanceof Dialog && windows[i].isVisible()
		&& "Error".equals(((Dialog) windows[i]).getTitle())) {
		TextArea text = find(windows[i], TextArea.class);
		windows[i].dispose();
		return (text == null) ? "" : text.getText();
	    }
	}
	return null;
    }

    /** The first component of this type under c, depth first; null when there is none. */
    static <T> T find(Container c, Class<T> type)
    {
	// Pre-order: a child is tested before its own children.
	for (Component child : c.getComponents()) {
	    if (type.isInstance(child))
		return type.cast(child);
	    if (child instanceof Container) {
		T t = find((Container) child, type);
		if (t != null)
		    return t;
	    }
	}
	return null;
    }

    /** Turns System.exit into a SecurityException (except surefire's own exit at the end). */
    @SuppressWarnings("removal")
    static void noExit()
    {
	// System.setSecurityManager throws UnsupportedOperationException on JDKs that disallow it at
	// run time.
	System.setSecurityManager(new SecurityManager() {
	    public void checkExit(int status) {
		// This skips the manager's own frames and java.* frames. The first other caller decides:
		// surefire may exit, anything else throws.
		for (Class<?> c : getClassContext()) {
		    if (c == getClass() || c.getName().startsWith("java."))
			continue;
		    if (c.getName().startsWith("org.apache.maven.surefire"))
			return;
		    break;
		}
		throw new SecurityException("exit " + status);
	    }
	    // Left empty so every other permission passes, including restoring the previous manager.
	    public void checkPermission(Permission p) { }
	});
    }
}
