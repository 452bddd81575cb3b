import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/*
Panel - control panel
    Panel - panel_main
	IndexCanvas - index_canvas (West)
	ScrollPane - for data scrolling (Center)
	    PlotCanvas
	PanelDivides - panel_divides (East)
    Panel - panel_controls
	Buttons - Zoom In, Zoom Out, Full View
*/

public class AllocFreePlot extends Panel implements MviewDef, multiButtonCallback, 
							MouseListener {
	protected Mview main_mview;
	
	/**
	 * These are static, so each new AllocFreePlot replaces them, and the static getters return the
	 * parts built most recently.
	 */
	protected static ScrollPane scroll_pane;
	protected static PlotCanvas plot_canvas;
	protected static PanelDivides panel_divides;
	protected static IndexCanvas index_canvas;

	protected int scroll_position;		// saved position of scroll bar
	protected MultiButton panel_three;	// the three zoom select buttons

	Panel panel_main,	// main plot / index panel
		panel_controls;	// Zoom In / Zoom Out / Full View buttons
	
	// this catches button callbacks from the MultiButton
	public void MultiButton_Clicked(int index) {
		// MultiButton indices start at 1: 1 is Zoom In, 2 is Zoom Out and 3 is Full View. After a
		// zoom in, Zoom Out and Full View are always enabled, and Zoom In is disabled once
		// doZoomIn returns false.
		switch (index) {
			case 1:		// Zoom In
				if (plot_canvas.doZoomIn() == false)
					panel_three.getRealButton(1).setEnabled(false);
					
				panel_three.getRealButton(2).setEnabled(true);
				panel_three.getRealButton(3).setEnabled(true);
				break;
			case 2:		// Zoom Out
				// A false result means no further zoom out is possible, so Full View is disabled
				// together with Zoom Out.
				if (plot_canvas.doZoomOut(false) == false) {
					panel_three.getRealButton(2).setEnabled(false);
					panel_three.getRealButton(3).setEnabled(false);
				}
				panel_three.getRealButton(1).setEnabled(true);
				break;
			case 3:		//	Full View
				// The result is ignored, and the buttons are left in the fully zoomed out state.
				plot_canvas.doZoomOut(true);
				
				panel_three.getRealButton(1).setEnabled(true);
				panel_three.getRealButton(2).setEnabled(false);
				panel_three.getRealButton(3).setEnabled(false);
				break;
		}
	}

	public AllocFreePlot(Mview mview) { // constructor

		main_mview = mview;
		
		/* panel layout manager */
		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		setSize(0, 0);

		/* main panel - the top portion */
		panel_main = new Panel();
		panel_main.setLayout(new BorderLayout(0, 0));
		panel_main.setBounds(0, 0, 20, 40);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		// A weight of 50 here against 1 for the controls row gives panel_main nearly all the spare
		// height.
		gbc.weightx = 50.0;
		gbc.weighty = 50.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 5, 0, 5);
		((GridBagLayout) getLayout()).setConstraints(panel_main, gbc);
		add(panel_main);

		/* buttons - just under the top panel */
		panel_controls = new Panel();
		panel_controls.setLayout(new GridLayout(1, 1, 0, 0));
		panel_controls.setBounds(0, 0, 20, 40);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 50.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10, 0, 10, 10);
		((GridBagLayout) getLayout()).setConstraints(panel_controls, gbc);
		add(panel_controls);		

		/* index canvas on the left */
		index_canvas = new IndexCanvas();
		// BorderLayout resets these bounds when panel_main is laid out.
		index_canvas.setBounds(getInsets().left, getInsets().top - 6, 75, 12 * 26);

		panel_main.add("West", index_canvas);

		/* panel for the line dividers */
		panel_divides = new PanelDivides();
		panel_divides.setLayout(null);
		panel_divides.setBounds(getInsets().left, (getInsets().top - 6), 20, (12 * 26));

		panel_main.add("East", panel_divides);

		/* add ZOOM buttons */
		String temp[] = new String[3];
		temp[0] = "Zoom In";
		temp[1] = "Zoom Out";
		temp[2] = "Full View";
		panel_three = new MultiButton(this, temp, "East");
		// All zoom buttons start disabled, and enableZoomIn is what turns Zoom In on.
		panel_three.getRealButton(1).setEnabled(false);	// Zoom In
		panel_three.getRealButton(2).setEnabled(false);	// Zoom Out
		panel_three.getRealButton(3).setEnabled(false);	// Full View
		panel_controls.add(panel_three);

		/* now create scroll pane for the plot canvas */
		scroll_pane = new ScrollPane();

		plot_canvas = new PlotCanvas(main_mview);
		scroll_pane.add("Center", plot_canvas);
		// Each horizontal arrow click scrolls 15 pixels.
		scroll_pane.getHAdjustable().setUnitIncrement(15);

		panel_main.add("Center", scroll_pane);

		/* register for mouse events */
		addMouseListener(this);
		// AWT delivers mouse events to the component under the pointer, not to its parents, so
		// every child needs this listener for context help to work anywhere in the panel.
		panel_controls.addMouseListener(this);
		panel_three.addMouseListener(this);
		panel_three.getRealButton(1).addMouseListener(this);
		panel_three.getRealButton(2).addMouseListener(this);
		panel_three.getRealButton(3).addMouseListener(this);
		index_canvas.addMouseListener(this);
		panel_divides.addMouseListener(this);
		scroll_pane.addMouseListener(this);		
	}

	/* handle mouse events */
	public void mouseClicked(MouseEvent me) {
		// AWT reports a right button click with META_MASK set.
		if ((me.getModifiers() & MouseEvent.META_MASK) != 0)
			doContextHelp(me);
    }
	public void mousePressed(MouseEvent me) {}
    public void mouseReleased(MouseEvent me) {}
    public void mouseEntered(MouseEvent me) {}
    public void mouseExited(MouseEvent me) {}

	/** handle context help, for right click */
	protected boolean doContextHelp (MouseEvent me) {
		Object obj = me.getSource();
		Component cont;
		long subject;

		// first check for usual elements
		if (obj instanceof Button) {
			// Zero means no specific subject, so other buttons fall through to the ancestor check
			// below.
			subject = 0;
			if (obj == panel_three.getRealButton(1))
				subject = MV_CS_ZOOMIN;	// Zoom In button
			else if (obj == panel_three.getRealButton(2))
				subject = MV_CS_ZOOMOUT;	// Zoom Out button
			else if (obj == panel_three.getRealButton(3))
				subject = MV_CS_FULLVIEW;	// Full View button

			if (subject != 0) {
				Mview.getGPAHelp().helpContext(subject);
				return true;
			}
		}
		/* if we didn't find an easy subject, then check the easy parents */
		if (obj == this) {
			Mview.getGPAHelp().helpContext(MV_CS_MW_GRAPH);	// alloc/free plot
			return true;
		} else {
			// Climb the parents. Any descendant of this panel gets the graph help, and anything
			// else returns false.
			cont = (Component) obj;
			do {
				if ((cont = cont.getParent()) == null)	// bail if we run out of ancestors
					return false;
				if (cont == this) {	// we've reach an ancestor
					Mview.getGPAHelp().helpContext(MV_CS_MW_GRAPH);	// alloc/free plot
					return true;
				}
			} while (true);
		}
	}

	/* set the new canvas width in pixels */
	public void setCanvasWidth (int width) {
		plot_canvas.setNewWidth(width);
		// Invalidate before validating so that the scroll pane recomputes its scroll range for the
		// new canvas width.
		scroll_pane.invalidate();
		scroll_pane.validate();	
	}

	/* return the scroll panes viewport size */
	public Dimension getViewportSize() {
		return scroll_pane.getViewportSize();
	}

	/* return the Plot canvas */
	public static PlotCanvas getPlotCanvas() {
		return (plot_canvas);
	}
	
	/* return the scroll pane */
	public static ScrollPane getScrollPane() {
		return (scroll_pane);
	}

	/* return the current scroll position */
	public Point getScrollPosition() {
		return (scroll_pane.getScrollPosition());
	}

	public int getScrollX() {
		return (scroll_pane.getScrollPosition().x);
	}

	/* return the Alloc/Free panel divides */
	public static PanelDivides getPanelDivides() {
		return (panel_divides);
	}

	/* return the index canvas */
	public static IndexCanvas getIndexCanvas () {
		return (index_canvas);
	}

	/* set the Zoom In button state and disable the other zoom buttons */
	public void enableZoomIn (boolean state) {
		panel_three.getRealButton(1).setEnabled(state);		
		panel_three.getRealButton(2).setEnabled(false);
		panel_three.getRealButton(3).setEnabled(false);
	}

	public void invalidateComponents () {
		panel_controls.invalidate();
		panel_three.invalidate();
		panel_divides.invalidate();
		index_canvas.invalidate();
	}

	public void validateComponents () {
		panel_three.validate();
		panel_controls.validate();
		panel_divides.validate();
		index_canvas.validate();
	}	
}
