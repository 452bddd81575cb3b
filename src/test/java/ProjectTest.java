/*
 * Exercises exit, project save and open, help and the built-in data set through the
 * actionPerformed calls and button events that a user's choices produce. Each test gets a new
 * Mview from start, and stop closes help, clears the connected flag and disposes every window;
 * Mview.home points at a temporary folder, so saved projects land there. Dialogs are found by
 * title and buttons by label.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.Properties;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.function.Executable;

/** Exit, project, help and the built-in "test" data set, through the main window's own actions. */
class ProjectTest {
	static Path home;
	Mview mview;

	@BeforeAll
	static void setHome() throws IOException {
		home = Files.createTempDirectory("mview-home");
		Mview.home = home.toString() + File.separator;
	}

	@BeforeEach
	void start() throws Exception {
		mview = ServerHarness.startMview();
	}

	@AfterEach
	void stop() {
		Mview.getGPAHelp().helpQuit();
		Mview.connected = false;
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	void helpTopicsHelpButtonContextHelpAndAbout() throws Exception {
		menu(mview.menu_help_topics);
		assertTrue(helpText().startsWith("Contents\n"), helpText());

		mview.ShowConnectDialog(true);
		// Button 3 of the Connect dialog's MultiButton opens help on connecting.
		click(ServerHarness.find(dialog("Connect to Server"), MultiButton.class).getRealButton(3));
		assertTrue(helpText().startsWith("Connecting to a Host\n"), helpText());

		// right click on the call stack of Call Detail
		Component stack = Mview.getSingleSample().stack_data;
		// A single BUTTON3 click at 5,5 is a right click, which opens context help for that
		// component.
		stack.dispatchEvent(new MouseEvent(stack, MouseEvent.MOUSE_CLICKED, 0,
			0, 5, 5, 1, false, MouseEvent.BUTTON3));
		assertTrue(helpText().startsWith("Call Stack\n"), helpText());

		// a topic nobody wrote
		Mview.getGPAHelp().helpContext(4242L);
		assertEquals("There is no help on topic 4242.", helpText());

		menu(mview.menu_help_about);
		Label label = ServerHarness.find(dialog("On Memory Profiler"), Label.class);
		assertEquals("The Memory Profiler " + MviewVersion.getVersion(), label.getText());
	}

	@Test
	void exitNoKeepsRunningYesSavesDefaultProjectAndCloses() throws Exception {
		Path saved = home.resolve("Mview.mvw");
		Files.deleteIfExists(saved);
		menu(mview.menu_file_exit);
		// No closes the Quit dialog without writing Mview.mvw; the file was deleted first, so its
		// absence proves nothing was saved.
		click(button(dialog("Memory Profiler - Quit"), "No"));
		assertNull(dialog("Memory Profiler - Quit"));
		assertTrue(mview.isShowing());
		assertFalse(Files.exists(saved));

		Mview.getProject().setString("hostname", "quit-host");
		// Yes saves the default project before exiting, with the hostname set just before and
		// Mview.mvw as project_name.
		exitYes();
		assertFalse(mview.isDisplayable());
		Properties p = load(saved);
		assertEquals("quit-host", p.getProperty("hostname"));
		assertEquals("Mview.mvw", p.getProperty("project_name"));
		Files.delete(saved);
	}

	@Test
	void exitYesKeepsTheSettingsOfTheDefaultProjectSavedUnchanged() throws Exception {
		Path saved = home.resolve("Mview.mvw");
		Mview.getProject().setString("instrument_image", "/bin/ls");
		menu(mview.menu_project_save);
		exitYes();
		assertEquals("/bin/ls", load(saved).getProperty("instrument_image"));
		Files.delete(saved);
	}

	/** Yes in the Quit dialog, where the program exits */
	void exitYes() {
		// The previous security manager is restored afterwards so the exit hook does not outlast
		// this call; the click rethrows the SecurityException from System.exit(0), whose message
		// carries the status.
		SecurityManager old = System.getSecurityManager();
		ServerHarness.noExit();
		try {
			menu(mview.menu_file_exit);
			Button yes = button(dialog("Memory Profiler - Quit"), "Yes");
			SecurityException exit = assertThrows(SecurityException.class, () -> click(yes));
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
	}

	@Test
	void projectSavedAndOpenedKeepsSettingsAndAppliesAreaViews() throws Throwable {
		String file = home.resolve("p8.mvw").toString();
		Project project = Mview.getProject();
		project.setString("project_name", file);
		project.setString("hostname", "h8");
		project.setString("instrument_image", "/bin/ls");
		project.hideArea(1);
		project.setBoolean("single_visible", false);
		menu(mview.menu_project_save);
		assertEquals("h8", load(Paths.get(file)).getProperty("hostname"));

		// change everything, then open the saved project while connected
		project.showArea(1);
		project.setBoolean("single_visible", true);
		project.setString("hostname", "other");
		project.setString("instrument_image", "");
		mview.setConnectedState(true);
		// Opening while connected reloads the saved file over the changed settings and reapplies
		// the area views.
		mview.autoConnectAndLoad(file);

		project = Mview.getProject();
		assertEquals("h8", project.getString("hostname"));
		assertEquals("/bin/ls", project.getString("instrument_image"));
		assertEquals(file, project.getString("project_name"));
		assertFalse(project.getAreaVisible(1));
		// The hidden area gets height 0 and the three others share all 100.
		assertEquals(0, project.getAreaHeight(1));
		assertEquals(100, project.getAreaHeight(0) + project.getAreaHeight(2) + project.getAreaHeight(3));
		assertFalse(mview.menu_view_bytes.getState());
		assertTrue(mview.menu_view_rate.getState());
		assertFalse(mview.panel_single.isVisible());

		// Save As into another folder writes there; Browse in the Connect dialog opens it
		// again, and Project > Save writes back to the file that was opened
		Path other = Files.createDirectories(home.resolve("other"));
		choose(other, "proj1.mvw", () -> menu(mview.menu_project_saveas));
		assertEquals("h8", load(other.resolve("proj1.mvw")).getProperty("hostname"));
		mview.ShowConnectDialog(true);
		ConnectDialog cd = (ConnectDialog)dialog("Connect to Server");
		project.setString("hostname", "changed");
		// Browse reloads the file and drops the unsaved hostname; Save afterwards writes h9 to
		// proj1.mvw, the file opened last, not p8.mvw.
		choose(other, "proj1.mvw", () -> click(cd.button_browse));
		assertEquals("h8", Mview.getProject().getString("hostname"));
		Mview.getProject().setString("hostname", "h9");
		menu(mview.menu_project_save);
		assertEquals("h9", load(other.resolve("proj1.mvw")).getProperty("hostname"));
	}

	/** picks dir/name in the file dialog that opens, as a user would, while opens waits on it */
	static void choose(Path dir, String name, Executable opens) throws Throwable {
		// Polls up to 200 times at 50 ms, about 10 s, for a showing FileDialog; sets folder and
		// name on the event thread and hides it, which ends the modal show inside opens. If none
		// appears, the thread simply ends.
		Thread picker = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof FileDialog && w.isShowing()) {
						FileDialog fd = (FileDialog)w;
						EventQueue.invokeLater(() -> {
							fd.setDirectory(dir + File.separator);
							fd.setFile(name);
							fd.setVisible(false);
						});
						return;
					}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		picker.start();
		// opens may block in the dialog's show until the picker hides it; join then waits for the
		// picker to finish.
		opens.execute();
		picker.join();
	}

	@Test
	void testDataSetIsLoadedAndDrawn() throws Exception {
		mview.opening_file = true;
		mview.fileSelectedCallback("test");

		assertEquals(220, Database.getNumberOfSamples());
		assertEquals("test", Mview.getProject().getString("datafile"));
		long[][] ta = new TestArray().ta;
		long[][] db = Database.getDisplayDesc().database;
		// The database array holds 222 rows; only rows 1 to 220, one per sample, are compared with
		// TestArray.
		assertEquals(222, db.length);
		for (int i = 1; i <= 220; i++)
			assertArrayEquals(ta[i], db[i], "sample " + i);

		// paint the plot and look at the Bytes area: group 4 holds memory from sample 49 on
		PlotCanvas plot = AllocFreePlot.getPlotCanvas();
		Dimension size = plot.getSize();
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		// Painted on the event thread into an off-screen image of the canvas's size, with the clip
		// covering all of it.
		EventQueue.invokeAndWait(() -> {
			plot.invalidateImage();
			Graphics g = image.getGraphics();
			g.setClip(0, 0, size.width, size.height);
			plot.paint(g);
		});
		int group4 = Mview.getProject().getBarColor(4).getRGB();
		int bar = Database.getBarWidth();
		// x = 20 * bar + 1 is one pixel past 20 bar widths; there area 1 has no group 4 pixel,
		// while at 100 bar widths group 4 fills more than 10 rows of area 1 and more than 5 of
		// area 2.
		assertEquals(0, pixels(image, 20 * bar + 1, plot.tops[1], plot.bottoms[1], group4));
		assertTrue(pixels(image, 100 * bar + 1, plot.tops[1], plot.bottoms[1], group4) > 10);
		assertTrue(pixels(image, 100 * bar + 1, plot.tops[2], plot.bottoms[2], group4) > 5);
	}

	/**
	 * Counts rows from top, included, to bottom, excluded, whose pixel at x equals rgb exactly.
	 */
	static int pixels(BufferedImage image, int x, int top, int bottom, int rgb) {
		int count = 0;
		for (int y = top; y < bottom; y++)
			if (image.getRGB(x, y) == rgb)
				count++;
		return count;
	}

	static Properties load(Path file) throws IOException {
		Properties p = new Properties();
		try (InputStream in = Files.newInputStream(file)) {
			p.load(in);
		}
		return p;
	}

	void menu(MenuItem item) {
		// Handled on the calling thread, with the item as source and its label as command.
		mview.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
	}

	/* on the event thread, as a user's click: Mview.setVisible from another thread can deadlock */
	static void click(Button b) throws Exception {
		try {
			EventQueue.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
		}
		catch (java.lang.reflect.InvocationTargetException e) {
			// Unwraps the cause so an exception from the click, such as the exit's
			// SecurityException, reaches the caller as itself.
			throw (RuntimeException) e.getCause();
		}
	}

	/** the newest showing dialog with this title */
	static Dialog dialog(String title) {
		// The last match in Window.getWindows order wins; null when no showing dialog has the
		// title.
		Dialog found = null;
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog)w).getTitle()))
				found = (Dialog)w;
		return found;
	}

	static String helpText() {
		return ServerHarness.find(dialog("Memory Profiler Help"), TextArea.class).getText().trim();
	}

	static Button button(Container c, String label) {
		// Checks only direct children and compares labels trimmed; null when none matches.
		for (Component b : c.getComponents())
			if (b instanceof Button && ((Button)b).getLabel().trim().equals(label))
				return (Button)b;
		return null;
	}
}
