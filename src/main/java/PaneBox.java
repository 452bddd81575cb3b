import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A drag handle below one plot area. Dragging moves the boundary between this area and the next
 * visible one.
 */
class PaneBox extends Panel implements MviewDef, MouseListener, MouseMotionListener {

	protected Mview mview;
	protected PlotCanvas plot_canvas;

	protected int top;
	protected int position;
	protected int bottom;
	protected int area;
	protected int curr_pos;
	protected int orig_y;
	protected boolean dragging;

	protected PaneBox(Mview mview, int nr) {
		this.mview = mview;
		area = nr;

		plot_canvas = AllocFreePlot.getPlotCanvas();

		FlowLayout fl = new FlowLayout(FlowLayout.CENTER,5,5);
		setLayout(fl);
		setSize(10,10);

		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public void mouseEntered(MouseEvent me) {
		setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}
	public void mouseExited(MouseEvent me) {

		if (! dragging)
			setCursor(Cursor.getDefaultCursor());
	}

	public void mousePressed(MouseEvent me) {

		if ((me.getModifiers() & MouseEvent.META_MASK) != 0)
			plot_canvas.doContextHelp(me);

		// If we're currently dragging; just return
		if (dragging) return;

		// We can't extend the bottom visible bar
		boolean[] area_visible = Mview.getProject().getBooleanArray("area_visible");
		int next = 0;
		// Looks for the next visible area. The last visible area has none, so it cannot be
		// dragged.
		for (next = area+1 ; next < AREAS && ! area_visible[next] ; next++);
		if (next == AREAS) return;

		// Figure boundaries of this area
		top = plot_canvas.tops[area];
		position = plot_canvas.bottoms[area];
		bottom = plot_canvas.bottoms[next];

		// Get ready to go, if we do decide to slide
		orig_y = me.getY();
		curr_pos = position;
		// The bounds captured here limit every drag until the mouse is released.
		dragging = true;
	}
	public void mouseReleased(MouseEvent me) {

		// If we're not currently dragging; just return
		if (! dragging) return;

		plot_canvas.removeXORLine();
		// The new boundary is stored first, then the layout is redone through a simulated resize.
		Mview.getProject().setAreaHeight(area, position, curr_pos);
		mview.componentResized(null);

		dragging = false;
		setCursor(Cursor.getDefaultCursor());
	}

	public void mouseClicked(MouseEvent me) { }
	public void mouseDragged(MouseEvent me) {

		// If we're not currently dragging; just return
		if (! dragging) return;

		curr_pos = position + me.getY() - orig_y;

		// Keeps at least 10 px on each side of the line. If the span is under 20 px, the min wins
		// and the line sits at bottom-10.
		curr_pos = Math.max(curr_pos, top+10);
		curr_pos = Math.min(curr_pos, bottom-10);

		// Force a new XOR line to appear
		plot_canvas.drawXORLine(curr_pos);
	}
	public void mouseMoved(MouseEvent me) { }
}
