/*
 * Builds the panel for editing allocation-exclusion filters and keeps its list, text field,
 * checkbox and buttons in step with the static settings on Project. The constructor lays out the
 * widgets and loads them from Project.min_size, Project.excl_others and Project.exclude_vec. Add,
 * Modify and Remove work directly on the shared Project.exclude_vec and redraw the grid list from
 * it. Grid selection events enable or disable Modify and Remove. The owner reads the edited
 * minimum size and checkbox back through getMinSize and getExclOthers.
 */
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Vector;

import mlsoft.mct.MlGridEvent;
import mlsoft.mct.MlGridListener;

class ExcludePanel extends Panel implements multiButtonCallback, MlGridListener
{
    /**
     * Button numbers passed to MultiButton_Clicked and setButtonState follow the order of the
     * titles given in the constructor: 1 is Add, 2 is Modify, 3 is Remove.
     */
    MultiButton multi_button;
    /**
     * Row i of this list shows element i of Project.exclude_vec, so a selected row number can be
     * used directly as a vector index.
     */
    MlGridList multilist_excl;
    Label label1;
    Checkbox checkbox_others;
    Panel panel_min;
    Label label_min;
    TextField text_min;
    Label label_bytes;
    Label label_excl;
    Panel panel_list_isolate;
    Panel panel_excl_butt;

    // Callback function to handle the button press events
    public void MultiButton_Clicked(int i)
    {
	switch(i)
	{
	  case 1:	// Add ...
	    // The dialog gets both the list and the shared vector, so the new definition is stored in
	    // Project.exclude_vec itself and not in a copy held by this panel.
	    new FilterSpecDialog(multilist_excl,
				 "Add Exclude Definition",
				 Project.exclude_vec).show();
	    break;
	  case 2:	// Modify ...
	    Vector spec_vec = Project.exclude_vec;
            int row = multilist_excl.getSelectedRow(); // row selected
	    // A selected row past the last vector element returns at once, and the button states below
	    // are not refreshed.
	    if(row > spec_vec.size()-1)
	    {
		return;
	    }
	    new FilterSpecDialog(multilist_excl,
				 "Modify Exclude Definition",
				 spec_vec , row).show();
	    break;
	  case 3:	// Remove
	    spec_vec = Project.exclude_vec;
            row = multilist_excl.getSelectedRow(); // row selected
	    if(row > spec_vec.size()-1)
	    {
		return;
	    }
	    // The element is removed from the shared Project vector first, and the list is then
	    // rebuilt from that same vector so rows and elements stay aligned.
	    spec_vec.removeElementAt(row);
	    multilist_excl.setFilterSpecs(spec_vec);
	    break;
          default:
	    break;
	}
	// Recomputed after every action, because Remove or a dialog may have changed or cleared the
	// selection.
	boolean b = (multilist_excl.getSelectedRow() >= 0);
	// enable/disable remove and modify depending
	// on whether or not an item is selected
        multi_button.setButtonState(2, b);
        multi_button.setButtonState(3, b);
    }
    
    /** 
     * Constructor
     */
    public ExcludePanel() 
    {
	GridBagConstraints grid;
	GridBagLayout gridbag = new GridBagLayout();
	// The setBounds calls in this constructor only give starting positions, because the GridBag
	// and Flow layout managers replace bounds whenever the container is laid out.
	setLayout(gridbag); setSize(453, 288);
	label1 = new Label("Exclude allocation activities");
	label1.setBounds(10,11,163,23); 
	grid = new GridBagConstraints();
	grid.gridx=0; grid.gridy=0;
	grid.anchor=GridBagConstraints.NORTHWEST;
	grid.fill=GridBagConstraints.NONE;
	grid.insets = new Insets(10,10,0,0);
	((GridBagLayout)(getLayout())).setConstraints(label1, grid);
	add(label1);
	checkbox_others = new Checkbox("Which are in the 'all others' group");
	checkbox_others.setBounds(30,45,211,23); 
	grid = new GridBagConstraints();
	grid.gridx=0; grid.gridy=1;
	grid.gridwidth=2;
	// These weights let the checkbox and minimum-size rows share extra vertical space, while the
	// list row below gets most of it through its weight of 50.
	grid.weightx=1.0; grid.weighty=1.0;
	grid.anchor=GridBagConstraints.WEST;
	grid.fill=GridBagConstraints.NONE;
	grid.insets = new Insets(10,30,0,0);
	((GridBagLayout)(getLayout())).setConstraints(checkbox_others, grid);
	add(checkbox_others);
	panel_min = new Panel();
	panel_min.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
	panel_min.setBounds(25,80,232,33); 
	grid = new GridBagConstraints();
	grid.gridx=0; grid.gridy=2;
	grid.gridwidth=2;
	grid.weightx=1.0; grid.weighty=1.0;
	grid.anchor=GridBagConstraints.WEST;
	grid.fill=GridBagConstraints.NONE;
	grid.insets = new Insets(10,25,0,0);
	((GridBagLayout)(getLayout())).setConstraints(panel_min, grid);
	add(panel_min);
	label_min = new Label("Whose size is less than");
	// The label, text field and "bytes" label sit left to right in panel_min's FlowLayout, so
	// together they read as one sentence.
	label_min.setBounds(5,5,145,23); panel_min.add(label_min); 
	text_min = new TextField(10);
	text_min.setBounds(155,5,24,23); panel_min.add(text_min); 
	label_bytes = new Label("bytes");
	label_bytes.setBounds(184,5,43,23); panel_min.add(label_bytes); 
	label_excl = new Label("Whose stack traces contain the following:");
	label_excl.setBounds(30,125,412,23); 
	grid = new GridBagConstraints();
	grid.gridx=0; grid.gridy=3;
	grid.gridwidth=2;
	grid.weightx=50.0; grid.weighty=1.0;
	grid.anchor=GridBagConstraints.WEST;
	grid.fill=GridBagConstraints.HORIZONTAL;
	grid.insets = new Insets(10,30,10,10);
	((GridBagLayout)(getLayout())).setConstraints(label_excl, grid);
	add(label_excl);
	panel_list_isolate = new Panel();
	panel_list_isolate.setLayout(new BorderLayout(0, 0));
	panel_list_isolate.setBounds(10,159,430,118); 
	grid = new GridBagConstraints();
	// The list takes column 0 of row 4 and the button panel takes column 1, which places the
	// buttons to the right of the list.
	grid.gridx=0; grid.gridy=4;
	grid.weightx=50.0; grid.weighty=50.0;
	grid.fill=GridBagConstraints.BOTH;
	grid.insets = new Insets(0,10,10,0);
	((GridBagLayout)(getLayout())).setConstraints(panel_list_isolate, grid);
	add(panel_list_isolate);
	panel_excl_butt = new Panel();
	panel_excl_butt.setLayout(new GridLayout(1, 1, 5,5)); 
	panel_excl_butt.setBounds(0,0,0,0); 
	grid = new GridBagConstraints();
	grid.gridx=1; grid.gridy=4;
	grid.weightx=1.0; grid.weighty=50.0;
	grid.fill=GridBagConstraints.VERTICAL;
	grid.insets = new Insets(0,10,10,0);
	((GridBagLayout)(getLayout())).setConstraints(panel_excl_butt, grid);
	add(panel_excl_butt);
	// These are the starting column widths of the three grid columns, which add up to 442 pixels.
	int[] widths = {100, 150, 192};
	String[] titles = { "PC", "Function", "Reference" };
	multilist_excl = new MlGridList(widths, titles, true);
	multilist_excl.setBounds(0,0,236,98);
	panel_list_isolate.add("Center",multilist_excl);
	// Registering here sends selection changes to onGridEvent, which keeps Modify and Remove
	// enabled only while a row is selected.
	multilist_excl.addMlGridListener(this); // listen for events

	String[] t1 = { "Add ...", "Modify ...", "Remove" };
	multi_button =
	    new MultiButton(this, t1, BorderLayout.NORTH);
	panel_excl_butt.add(multi_button);
	// Nothing is selected when the panel first appears, so Modify and Remove start disabled.
	multi_button.setButtonState(2, false);
	multi_button.setButtonState(3, false);

	// The widgets start from the Project statics, and edits reach Project only when a caller reads
	// getMinSize and getExclOthers.
	text_min.setText(String.valueOf(Project.min_size));
	checkbox_others.setState(Project.excl_others);

	Vector spec_vec = Project.exclude_vec;		// local reference
	// With no exclusion vector, the list stays empty, although the text field and checkbox above
	// have already been filled in.
	if(spec_vec == null) return;
	multilist_excl.setFilterSpecs(spec_vec);
    }

    // required if this class listens for MlGrid events
    public void onGridEvent(MlGridEvent event)
    {
        // One grid event type enables Modify and Remove and a second type disables them; every
        // other event type is ignored.
        if(event.getType() == 5016)
	{
            multi_button.setButtonState(2, true);
            multi_button.setButtonState(3, true);
	}
        else if(event.getType() == 5005)
	{
            multi_button.setButtonState(2, false);
            multi_button.setButtonState(3, false);
	}
    }

    public int getMinSize()
    {
	try
	{
	    // Text that is not a plain integer, such as "12kb", " 12" or a value too large for an int,
	    // throws NumberFormatException and falls through to the catch.
	    return(Integer.parseInt(text_min.getText()));
	}
	catch(NumberFormatException e)
	{
	    return(Project.min_size);		// no number: the minimum stays
	}
    }

    public boolean getExclOthers()
    {
	return(checkbox_others.getState());
    }
}
