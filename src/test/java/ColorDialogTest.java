/*
 * Drives Project > Colors with real AWT events, with a fresh temporary home folder and a new Mview
 * for each test and every window disposed afterwards. The test opens the dialog through the menu
 * action, selects group 5's row by mouse presses, and opens the modal Color Selector from a
 * separate event-thread task so the test thread can find it. It then clicks a swatch whose colour
 * differs from the old one and presses OK. After that Cancel must leave the project's bar_colors
 * as they were, while Apply must store the new colour for group 5 alone and keep the dialog open.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.*;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.*;

/** Project > Colors, a group's colour picked in the Color Selector; Apply stores it, Cancel does not. */
class ColorDialogTest {
	Mview mview;

	@BeforeEach
	void start() throws Exception {
		Mview.home = Files.createTempDirectory("mview-home").toString() + java.io.File.separator;
		mview = ServerHarness.startMview();
	}

	@AfterEach
	void stop() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	void applyStoresChosenColourCancelDoesNot() throws Exception {
		// A copy, so the baseline stays fixed even if the project's array changes in place.
		int[] before = Mview.getProject().getIntArray("bar_colors").clone();
		ColorDialog cd = openColors();
		// The dialog shows one swatch for each of the 11 group indexes, compared as packed RGB
		// values.
		for (int i = 0; i < 11; i++)
			assertEquals(before[i], cd.group_colors[i].getRGB(), "swatch of group " + i);

		Color chosen = pickForGroup5(cd, before[5]);
		assertEquals(chosen, cd.group_colors[5]);
		click(cd.button_action.getRealButton(4));		// Cancel
		assertFalse(cd.isShowing());
		assertArrayEquals(before, Mview.getProject().getIntArray("bar_colors"));

		cd = openColors();
		chosen = pickForGroup5(cd, before[5]);
		click(cd.button_action.getRealButton(3));		// Apply
		assertTrue(cd.isShowing());
		int[] after = Mview.getProject().getIntArray("bar_colors");
		assertEquals(chosen.getRGB(), after[5]);
		// Putting back group 5's old value shows Apply changed no other group.
		after[5] = before[5];
		assertArrayEquals(before, after);
	}

	ColorDialog openColors() throws Exception {
		MenuItem item = mview.menu_project_colors;
		// Sends the menu item's action as a menu choice would; the empty task queued after it lets
		// the dialog come up before the check.
		mview.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
		EventQueue.invokeAndWait(() -> { });
		ColorDialog cd = Mview.getColorDialog();
		assertTrue(cd.isShowing());
		return cd;
	}

	/** select the row of group 5 by mouse, Customize ..., click a colour, OK; returns that colour */
	Color pickForGroup5(ColorDialog cd, int old_rgb) throws Exception {
		Component grid = cd.list_colors;
		Button custom = cd.button_custom.getRealButton(1);

		// The bottom pixel row lies below the last grid row, so nothing is selected and Customize
		// stays disabled.
		press(grid, grid.getHeight() - 1);		// below the last row: none selected
		assertEquals(-1, cd.list_colors.getSelectedRow());
		assertFalse(custom.isEnabled());
		// Presses one pixel row at a time until row 4 is selected, so no row height has to be
		// known.
		for (int y = 0; y < grid.getHeight() && cd.list_colors.getSelectedRow() != 4; y++)
			press(grid, y);
		assertEquals(4, cd.list_colors.getSelectedRow());	// rows 0-9 are groups 1-10
		assertTrue(custom.isEnabled());

		// on the event thread, as a click is: the modal Color Selector pumps the events from there
		java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
		// The click runs on the event thread because the modal selector blocks there while it
		// pumps events; invokeLater leaves the test thread free to poll. The latch opens once that
		// click returns, after OK closes the selector.
		EventQueue.invokeLater(() -> { click(custom); closed.countDown(); });
		Dialog select = null;
		// Up to 100 tries of 50 ms, about five seconds.
		for (int i = 0; i < 100 && select == null; i++) {
			Thread.sleep(50);
			select = dialog("Color Selector");
		}
		assertNotNull(select);

		Component swatch = null;
		MultiButton buttons = null;
		// If several canvases differ from the old colour, the last one found is taken.
		for (Component c : all(select)) {
			if (c instanceof Canvas && c.getBackground().getRGB() != old_rgb)
				swatch = c;
			if (c instanceof MultiButton)
				buttons = (MultiButton)c;
		}
		Component s = swatch;
		Button ok = buttons.getRealButton(1);
		EventQueue.invokeAndWait(() -> s.dispatchEvent(
			new MouseEvent(s, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
		EventQueue.invokeAndWait(() -> click(ok));
		// Fails if the Customize click has not returned within five seconds.
		assertTrue(closed.await(5, java.util.concurrent.TimeUnit.SECONDS));
		return swatch.getBackground();
	}

	static void press(Component c, int y) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
			10, y, 1, false, MouseEvent.BUTTON1));
	}

	static void click(Button b) {
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	static Dialog dialog(String title) {
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog)w).getTitle()))
				return (Dialog)w;
		return null;
	}

	/**
	 * Depth first, each container listed before its own children.
	 */
	static List<Component> all(Container c) {
		List<Component> list = new ArrayList<>();
		for (Component child : c.getComponents()) {
			list.add(child);
			if (child instanceof Container)
				list.addAll(all((Container)child));
		}
		return list;
	}
}
