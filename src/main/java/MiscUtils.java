import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

/**
* MiscUtils - the window listener every dialog adds, and small helpers
*/
public class MiscUtils implements WindowListener {

	/* closing a dialog hides and disposes it */
	public void windowClosing(WindowEvent we) {
		Window window = we.getWindow();
		window.setVisible(false);
		window.dispose();
	}

	public void windowOpened(WindowEvent we) { }
	public void windowClosed(WindowEvent we) { }
	public void windowIconified(WindowEvent we) { }
	public void windowDeiconified(WindowEvent we) { }
	public void windowActivated(WindowEvent we) { }
	public void windowDeactivated(WindowEvent we) { }

	/* the ceiling of a / b */
	public static int modCeil(int a, int b) {
		return -Math.floorDiv(-a, b);
	}

	/* v held within lo .. hi */
	public static int limit(int lo, int v, int hi) {
		return Math.max(lo, Math.min(v, hi));
	}

	/* centre a window over its owner (over the screen if it has none), keeping it on the screen */
	public static void locateDialog(Window window) {
		Dimension screen = window.getToolkit().getScreenSize();
		Dimension size = window.getSize();
		Window owner = window.getOwner();
		Rectangle over = (owner != null) ? owner.getBounds() : new Rectangle(screen);

		int x = over.x + (over.width - size.width) / 2;
		int y = over.y + (over.height - size.height) / 2;
		window.setLocation(limit(0, x, screen.width - size.width), limit(0, y, screen.height - size.height));
	}

	/* the image of an icon file, or null when the file is absent */
	public static Image getIconImage(String path) {
		if (! new File(path).isFile())
			return null;
		return Toolkit.getDefaultToolkit().getImage(path);
	}
}
