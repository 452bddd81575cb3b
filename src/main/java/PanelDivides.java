import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/**
 * Divider marks are kept in one static image shared by instances. paint only copies that image, so
 * nothing shows until drawDivide has run.
 */
class PanelDivides extends Panel {

	// The saved divides image
	protected static Image image_divides;

	protected PanelDivides() {
	}

	public void paint(Graphics g) {

		// Don't draw if no database loaded yet
		if (! Database.getDatabaseLoaded()) return;

		// If we have the divides image, use it
		if (image_divides != null) {
			if (! g.drawImage(image_divides,0,0,this))
				System.out.println("Drawing prepared divides");
			return;
		}
	}

	public void drawDivide(int y_at) {

		Dimension dim = getSize();

		// The image is sized on the first call only, so invalidateDivides must run after a resize.
		if (image_divides == null)
			image_divides = createImage(dim.width, dim.height);

		Graphics g = image_divides.getGraphics();
		g.setClip(0,0,dim.width,dim.height);

		g.setColor(Color.black);
		// The mark is an 11x11 box from x 4 to 15, with short lines at x 0-4 and 16-20.
		g.drawRect(0, y_at+2, 4, 0);
		g.drawRect(16, y_at+2, 4, 0);
		g.drawRect(4, y_at-4, 11, 11);
		g.dispose();
	}
	public static void invalidateDivides() {
		image_divides = null;
	}
}
