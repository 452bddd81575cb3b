/*
 * Panel for the stack-grouping rules. Two checkboxes mirror Project.lack_function and
 * Project.lack_source, and a three-column grid lists the filter specs in Project.group_vec, with
 * Add, Modify and Remove buttons beside it. Add and Modify open a modal FilterSpecDialog that
 * updates Project.group_vec and rewrites the grid itself, while Remove edits the vector here and
 * reloads the grid. Grid selection events enable Modify and Remove, and the button handler
 * rechecks the selection after each action that reaches its end.
 */
import java.awt.Checkbox;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import mlsoft.mct.MlGridEvent;
import mlsoft.mct.MlGridListener;

class GroupTopPanel extends Panel implements multiButtonCallback, ItemListener,
                                             MlGridListener
{
    MultiButton group_buttons;
    MlGridList  multilist_group;
    Checkbox    checkbox_function;
    Checkbox    checkbox_src;
    Label       label_match;
    Panel       panel_group_butt;
    
    public void  MultiButton_Clicked( int index )
    {
	switch( index ) {
	case 1:		//  Add
	    // FilterSpecDialog is modal, so show returns only after the dialog closes, and the button
	    // refresh at the end of this method sees the grid as the dialog left it.
	    new FilterSpecDialog( multilist_group, "Add Group Definition", 
	    			  Project.group_vec ).show();
	    break;
	case 2: { 	//  Modify
	    int row = multilist_group.getSelectedRow();
	    // A selection beyond the last spec is ignored, and returning here also skips the button
	    // refresh below. Example: with 3 specs, a selected row of 3 returns at once.
	    if( row > Project.group_vec.size() - 1 )
		return;
	    new FilterSpecDialog( multilist_group, "Modify Group Definition", 
	    			  Project.group_vec, row ).show();
	    break;
	    }
	case 3:  { 	//  Remove
	    Vector vec = Project.group_vec;
	    int row = multilist_group.getSelectedRow();
	    if( row > vec.size() - 1 )
		return;
	    // The vector is edited in place and the whole grid reloaded from it, so rows after the
	    // removed one shift up and stay aligned with their specs.
	    vec.removeElementAt( row );
	    multilist_group.setFilterSpecs( vec );
	    break;
	    }
	}
	// Modify and Remove, button indexes 2 and 3, stay enabled only while a row is selected.
	boolean bstate = multilist_group.getSelectedRow() >= 0;
	group_buttons.setButtonState( 2, bstate );
	group_buttons.setButtonState( 3, bstate );   
    }
    
    public GroupTopPanel()
    {
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	this.setLayout(gridBagLayout1);
	this.setSize(481,308);
	checkbox_function = new Checkbox("Lacks a function name");
	checkbox_function.setBounds(15,0,159,21);
	GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.gridx = 0;
	gridBagConstraints2.gridy = 0;
	gridBagConstraints2.gridwidth = 2;
	gridBagConstraints2.weightx = 1.0;
	gridBagConstraints2.weighty = 1.0;
	gridBagConstraints2.anchor = gridBagConstraints2.WEST;
	gridBagConstraints2.fill = gridBagConstraints2.NONE;
	gridBagConstraints2.insets = new java.awt.Insets(0,15,0,0);
	((GridBagLayout) this.getLayout()).setConstraints(checkbox_function, gridBagConstraints2);	    
	this.add(checkbox_function);
	checkbox_src = new Checkbox("Lacks a source filename");
	checkbox_src.setBounds(15,21,168,21);
	gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.gridx = 0;
	gridBagConstraints2.gridy = 1;
	gridBagConstraints2.gridwidth = 2;
	gridBagConstraints2.weightx = 1.0;
	gridBagConstraints2.weighty = 1.0;
	gridBagConstraints2.anchor = gridBagConstraints2.WEST;
	gridBagConstraints2.fill = gridBagConstraints2.NONE;
	gridBagConstraints2.insets = new java.awt.Insets(0,15,0,0);
	((GridBagLayout) this.getLayout()).setConstraints(checkbox_src, gridBagConstraints2);	    
	this.add(checkbox_src);
	label_match = new Label("Matches one or more of the following");
	label_match.setBounds(15,42,224,21);
	gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.gridx = 0;
	gridBagConstraints2.gridy = 2;
	gridBagConstraints2.gridwidth = 2;
	gridBagConstraints2.weightx = 1.0;
	gridBagConstraints2.weighty = 1.0;
	gridBagConstraints2.anchor = gridBagConstraints2.WEST;
	gridBagConstraints2.fill = gridBagConstraints2.NONE;
	gridBagConstraints2.insets = new java.awt.Insets(0,15,0,0);
	((GridBagLayout) this.getLayout()).setConstraints(label_match, gridBagConstraints2);	    
	this.add(label_match);
	panel_group_butt = new Panel();
	panel_group_butt.setLayout(new GridLayout(1,1,5,5));
	panel_group_butt.setBounds(0,0,0,0);
	gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.gridx = 1;
	gridBagConstraints2.gridy = 3;
	gridBagConstraints2.weightx = 1.0;
	gridBagConstraints2.weighty = 50.0;
	gridBagConstraints2.anchor = gridBagConstraints2.WEST;
	gridBagConstraints2.fill = gridBagConstraints2.VERTICAL;
	gridBagConstraints2.insets = new java.awt.Insets(0,10,0,0);
	((GridBagLayout) this.getLayout()).setConstraints(panel_group_butt, gridBagConstraints2);	    
	this.add(panel_group_butt);

	// Widths of 100, 150 and 198 add up to 448 pixels. The titles match the three '|'-separated
	// parts that FilterSpecDialog writes for each row.
	int[] widths = { 100, 150, 198  };
	String[] titles = { "PC", "Function", "Reference" };
	multilist_group = new MlGridList( widths, titles, true );
	multilist_group.setBounds( 5, 63, 463, 245 );
	gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.gridx = 0;
	gridBagConstraints2.gridy = 3;
	// The grid at column 0, row 3 has weight 50 in both directions, so it takes most of the extra
	// width when the panel is resized, against the button column's 1.0.
	gridBagConstraints2.weightx = 50;
	gridBagConstraints2.weighty = 50.0;
	gridBagConstraints2.anchor = gridBagConstraints2.WEST;
	gridBagConstraints2.fill = gridBagConstraints2.BOTH;
	gridBagConstraints2.insets = new java.awt.Insets(0,5,0,0);
	gridBagLayout1.setConstraints( multilist_group, gridBagConstraints2 );	    
	this.add( multilist_group );

	// Selection events from the grid reach onGridEvent, which keeps the Modify and Remove buttons
	// in step with the selection.
	multilist_group.addMlGridListener( this );

	String[] t1 = { "Add ...", "Modify ...", "Remove" };
	group_buttons = new MultiButton( this, t1, "North" );
	panel_group_butt.add( group_buttons );
	// No row is selected at construction, so Modify and Remove start disabled.
	group_buttons.setButtonState( 2, false );
	group_buttons.setButtonState( 3, false );   
	checkbox_function.addItemListener( this );
	checkbox_src.addItemListener( this );

	// Listeners are already attached here, but AWT raises no item event for programmatic setState,
	// so loading these values does not write them back.
	checkbox_function.setState( Project.lack_function );
	checkbox_src.setState( Project.lack_source );
	
	Vector spec_vec = Project.group_vec;
	// A null group vector leaves the grid empty.
	if( spec_vec == null )
	    return;
	multilist_group.setFilterSpecs( spec_vec );
    }

    /**
     * Rewrites both Project flags from both boxes whenever either box changes.
     */
    public void itemStateChanged( ItemEvent ie )
    {
	Project.lack_function = checkbox_function.getState();
	Project.lack_source = checkbox_src.getState();
    }

    /**
     * Event types other than these two leave the button states unchanged.
     */
    public void onGridEvent( MlGridEvent event ) 
    {
	// 5016: a row was selected, 5005: all rows deselected
	if( event.getType() == 5016 ) {
	    group_buttons.setButtonState( 2, true );
	    group_buttons.setButtonState( 3, true );   
	}
	else if( event.getType() == 5005 ) {
	    group_buttons.setButtonState( 2, false );
	    group_buttons.setButtonState( 3, false );   
	}
	}
}
