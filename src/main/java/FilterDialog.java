/*
 * Shows a tabbed Filter dialog with three pages: virtual-type checkboxes, the exclusion panel and
 * the grouping panel. The constructor refreshes the project's data filters before building the
 * panels, so they start from current values. Checkbox changes update the Project.virtual_vec bit
 * mask immediately. OK and Apply copy the exclusion settings into Project, send exclude or group
 * packets only for settings that differ, and, when a send succeeds, save the filters, clear the
 * database, reload it at the current scroll position and repaint the plot. OK and Cancel hide the
 * dialog; Apply leaves it open.
 */
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyVetoException;
import java.util.Enumeration;
import java.util.Vector;

public class FilterDialog extends Dialog implements MviewDef, multiButtonCallback, ItemListener
{
    Mview mview;
    /**
     * Element i is the checkbox for virtual group i and controls bit i of Project.virtual_vec.
     */
    Vector checkbox_vec;	// Virtual type checkboxes
    FixedTabPanel tab_filter;
    Panel panel_check_flow;
    Label label1;
    Panel panel2;
    Panel panel_check;
    Panel panel1;
    Panel panel_exclude;
    Panel panel_group;
    Panel panel_filter_buttons;
    MultiButton panel_buttons;
    ExcludePanel exclude_panel;
    GroupPanel group_panel;

    // Callback function to handle the button press events
    public void MultiButton_Clicked(int i)
    {
	// Code to handle dialog events
	int k;
	// Set only when a packet was both needed and reported as sent, so the reload below is skipped
	// when nothing changed.
	boolean filters_changed = false;
	Project proj = Mview.getProject();
	Database db = Mview.getDatabase();
	AllocFreePlot afp = Mview.getAllocFreePlot();
	switch(i)
	{
          case 1: // OK
	    if(Mview.getConnectedState() == true)
	    {
	        // The panel values are copied into Project before the diff checks, so
	        // getExcludesDiffer can compare the newly entered minimum size and checkbox.
	        Project.min_size = exclude_panel.getMinSize();
		Project.excl_others = exclude_panel.getExclOthers();
		// Because of the short-circuit &&, a packet is sent only when the project reports a
		// difference.
		if(proj.getExcludesDiffer() && mview.sendExcludePacket() )
		    filters_changed = true;
		if(proj.getGroupsDiffer() && mview.sendGroupPacket() )
		    filters_changed = true;
		if(filters_changed == true)
		{
		    proj.saveDataFilters();
		    db.invalidateDatabases();			// Clear data
		    k = afp.getScrollX();
		    // The pixel scroll offset becomes a bar index by integer division; for example, a
		    // scroll of 250 with a bar width of 10 gives index 25.
		    Database.setScrollIndex(k / Database.getBarWidth());
		    db.loadDatabase(Database.getNumberOfSamples(),false);
		    AllocFreePlot.getPlotCanvas().repaint();
		    AllocFreePlot.getIndexCanvas().repaint();
		}
	    }
	    else
	    {
		// Show error dialog
		ErrorDialog.show(
		    "You must connect to a server and open a data file before defining filters");
	    }
	    // OK hides the dialog whether or not the connection check passed.
	    setVisible(false);
	    break;
          case 2: // Apply
	    if(Mview.getConnectedState() == true)
	    {
	        Project.min_size = exclude_panel.getMinSize();
		Project.excl_others = exclude_panel.getExclOthers();
		if(proj.getExcludesDiffer() && mview.sendExcludePacket() )
		    filters_changed = true;
		if(proj.getGroupsDiffer() && mview.sendGroupPacket() )
		    filters_changed = true;
		if(filters_changed == true)
		{
		    proj.saveDataFilters();
		    // Unlike OK, Apply also re-initialises the filters and keeps the dialog on screen for
		    // further edits.
		    proj.initDataFilters();
		    db.invalidateDatabases();			// Clear data
		    k = afp.getScrollX();
		    Database.setScrollIndex(k / Database.getBarWidth());
		    db.loadDatabase(Database.getNumberOfSamples(),false);
		    AllocFreePlot.getPlotCanvas().repaint();
		    AllocFreePlot.getIndexCanvas().repaint();
		}
	    }
	    else
	    {
		// Show error dialog
		ErrorDialog.show(
		    "You must connect to a server and open a data file before defining filters");
	    }
	    break;
          case 3: // Cancel
	    setVisible(false);
	    break;
          case 4: // Help
	    Mview.getGPAHelp().helpOn(FILTER);
	    break;
	  default:
	    break;
	}
    }

    // Constructor for the dialog
    public FilterDialog(Frame parent, boolean modal)
    {
        super(parent, false);

	GridBagConstraints grid;
	GridBagLayout gridbag1;

	// The parent frame must be an Mview, or this cast throws ClassCastException.
	mview = (Mview)parent;
	// Runs before ExcludePanel and GroupPanel are built, so they read the refreshed Project
	// values.
	Mview.getProject().initDataFilters();
	checkbox_vec = new Vector(5);

	GridBagConstraints grid5;
	GridBagLayout gridbag = new GridBagLayout();
	setLayout( gridbag );
	setVisible(false);
	setSize(insets().left + insets().right+609,
		    insets().top + insets().bottom + 485);

	setBackground(Color.lightGray);

	tab_filter = new FixedTabPanel();
	// A vetoed property change is swallowed, which leaves the tab labels or the current index as
	// they were.
	try
	  {
	    String tempString[] = new String[3];
	    tempString[0] = new String("Virtual Types");
	    tempString[1] = new String("Exclude Allocations");
	    tempString[2] = new String("Group Stacks");
	    tab_filter.setPanelLabels( tempString );
	  }
	catch ( PropertyVetoException e )
	  {
	  }
	try
	  {
	    tab_filter.setCurrentPanelNdx(2);
	  }
	catch ( PropertyVetoException e )
	  {
	  }

	tab_filter.setBounds( insets().left, insets().top+10, 609, 464 );
	grid5 = new GridBagConstraints();
	grid5.gridx = 0;
	grid5.gridy = 0;
	grid5.weightx	= 1.0;
	grid5.weighty	= 50.0;
	grid5.fill = GridBagConstraints.BOTH;
	grid5.insets = new Insets(10, 0, 0, 0 );
	( ( GridBagLayout )( getLayout() ) ).setConstraints( tab_filter, grid5 );
	add( tab_filter );

	panel_check_flow = new Panel();
	gridbag1 = new GridBagLayout();
	panel_check_flow.setLayout(gridbag1);
	panel_check_flow.setBounds(12,33,585,420);
	// The three pages are added to the tab panel in the same order as the labels set above.
	tab_filter.add(panel_check_flow);

	label1 = new Label("Display virtual memory address usage by consumers");
	label1.setBounds(20,10,306,23);
	grid = new GridBagConstraints();
	grid.gridx=0; grid.gridy=0;
	grid.anchor=GridBagConstraints.NORTHWEST;
	grid.fill=GridBagConstraints.NONE;
	grid.insets = new Insets(10,20,10,0);
	((GridBagLayout)(panel_check_flow.getLayout())).setConstraints(label1, grid);
	panel_check_flow.add(label1);

	panel2 = new Panel();
	panel2.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
	panel2.setBounds(0,43,585,30);
	grid = new GridBagConstraints();
	grid.gridx=0; grid.gridy=1;
	grid.weightx=50.0; grid.weighty=1.0;
	grid.fill=GridBagConstraints.HORIZONTAL;
	grid.insets = new Insets(0,0,0,0);
	((GridBagLayout)(panel_check_flow.getLayout())).setConstraints(panel2, grid);
	panel_check_flow.add(panel2);
	panel_check = new Panel();

	panel_check.setLayout(new GridLayout(5, 1, 5, 5));
	panel_check.setBounds(295,5,-5,20);
	panel2.add(panel_check);

	panel1 = new Panel();
	panel1.setLayout(null);
	panel1.setBounds(0,73,585,348);
	grid = new GridBagConstraints();
	grid.gridx=0; grid.gridy=2;
	grid.weightx=50.0; grid.weighty=50.0;
	grid.fill=GridBagConstraints.BOTH;
	grid.insets = new Insets(0,0,0,0);
	( ( GridBagLayout )( panel_check_flow.getLayout() ) ).setConstraints( panel1, grid );
	panel_check_flow.add(panel1);

	panel_exclude = new Panel();
	panel_exclude.setLayout(new GridLayout(1, 1, 0, 0));
	panel_exclude.setVisible(false);
	panel_exclude.setBounds(12,33,585,412);
	tab_filter.add(panel_exclude);

	panel_group = new Panel();
	panel_group.setLayout(new GridLayout(1, 1, 0, 0));
	panel_group.setBounds(12,33,585,420);
	tab_filter.add(panel_group);

	panel_filter_buttons = new Panel();
	panel_filter_buttons.setLayout(new GridLayout(1, 1, 0, 0));
	panel_filter_buttons.setBounds(insets().left, insets().top, 0, 0);
	grid5 = new GridBagConstraints();
	grid5.gridx = 0;
	grid5.gridy = 1;
	grid5.weightx = 1.0;
	grid5.weighty = 1.0;
	grid5.fill = GridBagConstraints.HORIZONTAL;
	grid5.insets = new Insets(0, 10, 10, 10);
	( ( GridBagLayout )( getLayout() ) ).setConstraints( panel_filter_buttons, grid5 );
	add( panel_filter_buttons );

	setTitle("Filter");

	addWindowListener(Mview.utils);
	try
	  {
	    // The dialog opens on the Virtual Types page.
	    tab_filter.setCurrentPanelNdx(0);
	  }
	catch ( PropertyVetoException e )
	  {
	  }
	String[] t1 = { "OK", "Apply", "Cancel", "Help" };
	panel_buttons = new MultiButton(this, t1);
	panel_filter_buttons.add(panel_buttons);

	exclude_panel = new ExcludePanel();
	panel_exclude.add(exclude_panel);

	group_panel = new GroupPanel();
	panel_group.add(group_panel);

	Checkbox temp;
	// Checkbox i starts checked when bit i of Project.virtual_vec is set; for example, a mask of 5
	// (binary 101) checks groups 0 and 2.
	int virtual_count = Database.getVirtualGroupCount();
	for(int i=0; i < virtual_count; i++)
	{
	    temp = new Checkbox(Database.getVirtualGroupName(i));
	    temp.setState((Project.virtual_vec & (1 << i)) != 0);
	    panel_check.add(temp);
	    temp.addItemListener(this);
	    checkbox_vec.addElement(temp);
	}
    }

    // Constructor for the dialog with a title
    public FilterDialog(Frame parent, String title, boolean modal)
    {
        this(parent, modal);
        setTitle(title);
    }

    public synchronized void setVisible( boolean b )
    {
      // The dialog is positioned before it is shown, and hiding skips positioning.
      if( b )
        MiscUtils.locateDialog( this );
      super.setVisible( b );
    }

    // Item listener to handle checkbox events
    public void itemStateChanged(ItemEvent ie) {
	Checkbox temp = (Checkbox)ie.getSource();
	int tempInt = 0;
	// The loop stops at the matching checkbox's index; if no checkbox matches, it counts up to the
	// vector size.
	for(Enumeration e=checkbox_vec.elements();e.hasMoreElements();) {
	    if(temp == (Checkbox)e.nextElement()) {
		break;
	    }
	    tempInt++;
	}
	// For example, the third checkbox gives index 2; its bit 4 is cleared and then set again if
	// the box is now checked. An unmatched source leaves the mask unchanged.
	if(tempInt < checkbox_vec.size()) {
	    Project.virtual_vec &= ~(1 << tempInt);	// bit off
	    if(temp.getState() == true)
		Project.virtual_vec |= (1 << tempInt);	// bit on
	}
    }
}
