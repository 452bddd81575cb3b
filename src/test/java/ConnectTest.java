/*
 * Tests connecting to the server program on this host through the Connect dialog and the host's
 * login services, and what follows. After a registration code is refused, the client must end up
 * Not Connected with menus reset and two error texts. Empty fields and a wrong password must each
 * give exactly one error and no registration dialog. The welcome sent after connecting must set
 * the current folder and virtual group names, and closing the window must reach an exit and end
 * the harness loop. Each test starts its own Mview; helpers poll for a condition, drain the queued
 * error texts and find a visible registration dialog.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.Test;

/** Connect (real rexecd/rshd and /usr/bin/mcam, see stubs/host-setup) and exit with a connection. */
class ConnectTest
{
    static void waitFor(BooleanSupplier condition) throws Exception
    {
	// Polls every 50 ms for up to 300 tries, about 15 seconds, then checks once more so a result
	// that arrives on the last wait still passes.
	for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
	    Thread.sleep(50);
	assertTrue(condition.getAsBoolean(), "timed out");
    }

    static List<String> errors() throws Exception
    {
	// Flushing the event queue first lets errors from tasks still queued be counted; reading then
	// goes on until errorText returns null.
	EventQueue.invokeAndWait(() -> { });
	List<String> texts = new ArrayList<>();
	for (String t; (t = ServerHarness.errorText()) != null; )
	    texts.add(t);
	return texts;
    }

    static RegisterDialog registerDialog()
    {
	for (Window w : Window.getWindows())
	    if (w instanceof RegisterDialog && w.isVisible())
		return (RegisterDialog) w;
	return null;
    }

    /** Fills the Connect dialog and clicks Connect on the event thread. */
    static void connect(Mview m, String host, String user, String password) throws Exception
    {
	ConnectDialog cd = new ConnectDialog(m, "Connect to Server", false, "/usr/bin/mcam");
	cd.text_hostname.setText(host);
	cd.text_username.setText(user);
	cd.text_password.setText(password);
	// Button 1 is Connect; the dialog is disposed afterwards whether or not the connection came
	// up.
	EventQueue.invokeAndWait(() -> cd.MultiButton_Clicked(1));
	cd.dispose();
    }

    /** Registration requested, any code refused, server ended, back to "Not Connected". */
    static void registerAndRefuse(Mview m, int button) throws Exception
    {
	assertTrue(Mview.getConnectedState());
	assertEquals("Connected", m.status_1.getStatusText());
	RegisterDialog rd = registerDialog();
	assertNotNull(rd, "registration dialog");
	rd.text_code.setText("1234-5678");
	// Both tests press a different button here yet expect the same outcome.
	EventQueue.invokeAndWait(() -> rd.MultiButton_Clicked(button));
	// the status is set last, on Comm's thread, when the server has ended
	waitFor(() -> "Not Connected".equals(m.status_1.getStatusText()));
	assertFalse(Mview.getConnectedState());
	assertTrue(m.menu_file_connect.isEnabled());
	assertFalse(m.menu_file_open.isEnabled());
	assertFalse(m.menu_action_prep.isEnabled());
	// Error texts from the whole sequence are drained together, so their order does not matter.
	String all = String.join("\n", errors());
	assertTrue(all.contains("opcode 21"), all);
	assertTrue(all.contains("Server exited unexpectedly"), all);
	m.dispose();
    }

    @Test
    void rexecWithPasswordIsRefusedRegistration() throws Exception
    {
	Mview m = ServerHarness.startMview();
	assertTrue(m.menu_file_connect.isEnabled());
	connect(m, "localhost", "mview", "mview");
	registerAndRefuse(m, 1);
    }

    @Test
    void rshWithoutPasswordStartsTheServer() throws Exception
    {
	Mview m = ServerHarness.startMview();
	connect(m, "localhost", "mview", "");
	registerAndRefuse(m, 2);
    }

    @Test
    void emptyFieldsAndWrongPasswordAreRefused() throws Exception
    {
	Mview m = ServerHarness.startMview();
	connect(m, "", "mview", "mview");
	// Each empty field gives just its own message and nothing else.
	assertEquals(List.of("You must provide a server hostname"), errors());
	connect(m, "localhost", "", "mview");
	assertEquals(List.of("You must provide a username"), errors());
	connect(m, "localhost", "mview", "wrong");
	assertFalse(Mview.getConnectedState());
	assertEquals("Not Connected", m.status_1.getStatusText());
	List<String> texts = errors();
	assertEquals(1, texts.size(), texts.toString());
	assertTrue(texts.get(0).startsWith("Connection failed: ") && texts.get(0).contains("login refused"), texts.get(0));
	assertNull(registerDialog());
	m.dispose();
    }

    @Test
    void welcomeBehindTheCheckSetsFolderAndVirtualNames() throws Exception
    {
	Mview m = ServerHarness.startMview();
	// A different name is set first so the check below proves the welcome replaced it.
	Database.setVirtualGroupName("none", 4);
	ServerHarness.connect(m);
	// The expected folder is the test process's own working folder.
	assertEquals(System.getProperty("user.dir"), Mview.current_dir);
	assertEquals(5, Database.getVirtualGroupCount());
	assertEquals("Program Code", Database.getVirtualGroupName(0));
	assertEquals("Shared memory", Database.getVirtualGroupName(4));
	assertTrue(m.menu_file_open.isEnabled());
	m.fatalError();
	m.dispose();
    }

    @Test
    void closingTheWindowTellsTheServerToQuit() throws Exception
    {
	Mview m = ServerHarness.startMview();
	ServerHarness.connect(m);
	// With exits blocked, the exit reached from windowClosing throws SecurityException, which
	// invokeAndWait wraps in InvocationTargetException.
	ServerHarness.noExit();
	Exception e = assertThrows(InvocationTargetException.class,
	    () -> EventQueue.invokeAndWait(() -> new Mview.LocalWindowAdapter(m).windowClosing(null)));
	assertTrue(e.getCause() instanceof SecurityException);
	// The server loop thread must end within five seconds once the window has closed.
	ServerHarness.loop.join(5000);
	assertFalse(ServerHarness.loop.isAlive());
	assertFalse(m.isDisplayable());
    }
}
