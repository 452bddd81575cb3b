import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.ItemEvent;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.*;

/** Start (Mview.main as the program starts) and area views (View menu checkboxes). */
class MainWindowTest {

	@BeforeAll
	static void setHome() throws Exception {
		Mview.home = Files.createTempDirectory("mview-home").toString() + File.separator;
	}

	@AfterEach
	void stop() {
		// connected is static, so a test that leaves it set would change the next one.
		Mview.connected = false;
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	void startShowsWindowMenusStatusAndConnectDialogAndRefusesBadOptions() throws Exception {
		// noExit replaces the security manager. The finally block restores it even when an
		// assertion fails.
		SecurityManager old = System.getSecurityManager();
		ServerHarness.noExit();
		try {
			Mview.main(new String[0]);
			EventQueue.invokeAndWait(() -> { });
			Mview mview = (Mview)showing(Mview.class, "Memory Profiler");
			assertNotNull(mview);

			MenuBar bar = mview.getMenuBar();
			String menus = "";
			for (int i = 0; i < bar.getMenuCount(); i++)
				menus += bar.getMenu(i).getLabel() + " ";
			assertEquals("File Action Project View Help ", menus);
			assertEquals("Not Connected", mview.status_1.getStatusText());
			assertNotNull(showing(ConnectDialog.class, "Connect to Server"));

			// bad options: main exits before opening a window
			for (Window w : Window.getWindows())
				w.dispose();
			SecurityException e = assertThrows(SecurityException.class,
				() -> Mview.main(new String[] { "-port", "x" }));
			// A value that is not a number for -port gives exit status -1, as an unknown option
			// does.
			assertEquals("exit -1", e.getMessage());
			e = assertThrows(SecurityException.class, () -> Mview.main(new String[] { "-nosuch" }));
			assertEquals("exit -1", e.getMessage());
			assertNull(showing(Mview.class, "Memory Profiler"));
		} finally {
			System.setSecurityManager(old);
		}
	}

	@Test
	void hiddenAreaGivesHeightToOthersLastAreaStaysAndCallDetailHides() throws Exception {
		Mview mview = ServerHarness.startMview();
		Project project = Mview.getProject();
		CheckboxMenuItem[] items = { mview.menu_view_virtual, mview.menu_view_bytes,
			mview.menu_view_events, mview.menu_view_rate };
		int[] before = new int[4];
		for (int i = 0; i < 4; i++) {
			assertTrue(items[i].getState());
			before[i] = project.getAreaHeight(i);
		}

		// hide Bytes: its height goes to Virtual, Events and Rate
		toggle(mview, items[1], false);
		assertFalse(project.getAreaVisible(1));
		assertEquals(0, project.getAreaHeight(1));
		int sum = 0;
		for (int i : new int[] { 0, 2, 3 }) {
			assertTrue(project.getAreaHeight(i) > before[i], "area " + i);
			sum += project.getAreaHeight(i);
		}
		// Area heights are shares of 100 among the visible areas. The hidden area's share is
		// spread over the rest.
		assertEquals(100, sum);

		// hide Virtual and Events; Rate, the last one, cannot be hidden
		toggle(mview, items[0], false);
		toggle(mview, items[2], false);
		assertEquals(100, project.getAreaHeight(3));
		// Unticking the only visible area is undone: its box stays ticked and it keeps all 100.
		toggle(mview, items[3], false);
		assertTrue(items[3].getState());
		assertTrue(project.getAreaVisible(3));
		assertEquals(100, project.getAreaHeight(3));

		// shown again, Bytes takes a share back
		toggle(mview, items[1], true);
		assertTrue(project.getAreaHeight(1) > 0);
		assertEquals(100, project.getAreaHeight(1) + project.getAreaHeight(3));

		// Call Detail off: the lower pane and the splitter go, the plot takes the whole display
		assertTrue(mview.panel_single.isVisible());
		toggle(mview, mview.menu_view_single, false);
		assertFalse(project.getBoolean("single_visible"));
		assertFalse(mview.panel_single.isVisible());
		assertFalse(mview.panel_splitter.isVisible());
		assertEquals(mview.panel_display.getHeight(), mview.panel_alloc.getHeight());
		toggle(mview, mview.menu_view_single, true);
		assertTrue(mview.panel_single.isVisible());
		assertTrue(mview.panel_alloc.getHeight() < mview.panel_display.getHeight());
	}

	@Test
	void paintedRangeCoveringSeveralDrawnRangesMergesThemAll() {
		// the plot's record of the spans already drawn, which paint() skips
		RangeTable drawn = new RangeTable();
		// Ranges are start and length. Here 0-10, 20-30 and 40-50 are joined by 5-45 into one span
		// 0-50, so 0 to 50 is covered and 0 to 51 is not.
		drawn.addRange(0, 10);
		drawn.addRange(20, 10);
		drawn.addRange(40, 10);
		drawn.addRange(5, 40);
		assertTrue(drawn.inRange(0, 50));
		assertFalse(drawn.inRange(0, 51));
	}

	/** the user ticks or unticks a View menu checkbox */
	static void toggle(Mview mview, CheckboxMenuItem item, boolean state) {
		// setState fires no event, so the event the menu would send is passed on by hand.
		item.setState(state);
		mview.itemStateChanged(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, item.getLabel(),
			state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	static Window showing(Class<?> type, String title) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing()
				&& title.equals(w instanceof Frame ? ((Frame)w).getTitle() : ((Dialog)w).getTitle()))
				return w;
		return null;
	}
}
