/*
 * Settings panel for how call stacks are grouped: the upper area embeds a GroupTopPanel with the
 * rules for ignoring the deepest stack entry, and the lower area holds a two-choice radio group
 * and five attribute checkboxes. The constructor loads the controls from Project.compare_low and
 * Project.compare_vec. After that, every item change writes both values back, so the Project
 * fields match what the panel shows.
 */
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class GroupPanel extends Panel implements MviewDef, ItemListener
{
    Label label3;
    Panel panel_upper;
    Panel panel_lower;
    Panel panel_left;
    Label label1;
    Panel panel2;
    Checkbox checkbox_lowest, checkbox_entire;
    /**
     * Makes checkbox_lowest and checkbox_entire mutually exclusive, so exactly one is on once the
     * constructor has set its state.
     */
    CheckboxGroup cbg;
    Checkbox checkbox_fcn, checkbox_source, checkbox_image,
             checkbox_line, checkbox_pc;
    Panel panel_right;
    Label label2;
    Panel panel1;
    
    public GroupPanel()
    {
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	this.setLayout(gridBagLayout1);
	this.setSize(554,399);
	this.setBackground(Color.lightGray);
	// The sentence ends with "if it"; the conditions that complete it come from the GroupTopPanel
	// added to panel_upper.
	label3 = new Label("When grouping stacks, ignore the (recursively) deepest call stack entry if it");
	label3.setBounds(10,10,416,23);
	GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
	gridBagConstraints3.gridx = 0;
	gridBagConstraints3.gridy = 0;
	gridBagConstraints3.anchor = gridBagConstraints3.NORTHWEST;
	gridBagConstraints3.fill = gridBagConstraints3.NONE;
	gridBagConstraints3.insets = new java.awt.Insets(10,10,0,0);
	((GridBagLayout) this.getLayout()).setConstraints(label3, gridBagConstraints3);
	this.add(label3);
	panel_upper = new Panel();
	panel_upper.setLayout(new GridLayout(1,1,0,0));
	panel_upper.setBounds(10,33,544,208);
	gridBagConstraints3 = new GridBagConstraints();
	gridBagConstraints3.gridx = 0;
	gridBagConstraints3.gridy = 1;
	gridBagConstraints3.weightx = 50;
	// Vertical weight 50 against panel_lower's 1 gives nearly all extra height to the upper area,
	// so the embedded group list grows when the panel is enlarged.
	gridBagConstraints3.weighty = 50.0;
	gridBagConstraints3.fill = gridBagConstraints3.BOTH;
	gridBagConstraints3.insets = new java.awt.Insets(0,10,5,0);
	((GridBagLayout) this.getLayout()).setConstraints(panel_upper, gridBagConstraints3);
	this.add(panel_upper);
	panel_lower = new Panel();
	// One row and two columns: panel_left and panel_right split the lower area into equal halves.
	panel_lower.setLayout(new GridLayout(1,2,0,5));
	panel_lower.setBounds(0,255,554,143);
	gridBagConstraints3 = new GridBagConstraints();
	gridBagConstraints3.gridx = 0;
	gridBagConstraints3.gridy = 2;
	gridBagConstraints3.weightx = 50.0;
	gridBagConstraints3.weighty = 1.0;
	gridBagConstraints3.anchor = gridBagConstraints3.SOUTH;
	gridBagConstraints3.fill = gridBagConstraints3.HORIZONTAL;
	gridBagConstraints3.insets = new java.awt.Insets(5,0,0,0);
	((GridBagLayout) this.getLayout()).setConstraints(panel_lower, gridBagConstraints3);
	this.add(panel_lower);
	panel_left = new Panel();
	gridBagLayout1 = new GridBagLayout();
	panel_left.setLayout(gridBagLayout1);
	panel_left.setBounds(0,0,277,143);
	panel_lower.add(panel_left);
	label1 = new Label("Compare remaining stacks based on");
	label1.setBounds(10,0,219,21);
	gridBagConstraints3 = new GridBagConstraints();
	gridBagConstraints3.gridx = 0;
	gridBagConstraints3.gridy = 0;
	gridBagConstraints3.anchor = gridBagConstraints3.NORTHWEST;
	gridBagConstraints3.fill = gridBagConstraints3.NONE;
	gridBagConstraints3.insets = new java.awt.Insets(0,10,0,0);
	((GridBagLayout) panel_left.getLayout()).setConstraints(label1, gridBagConstraints3);
	panel_left.add(label1);
	panel2 = new Panel();
	// Uses the same five-row grid as panel1 on the right, though only two radio buttons are added
	// to it.
	panel2.setLayout(new GridLayout(5,1,0,0));
	panel2.setBounds(40,23,212,115);
	gridBagConstraints3 = new GridBagConstraints();
	gridBagConstraints3.gridx = 0;
	gridBagConstraints3.gridy = 1;
	gridBagConstraints3.fill = gridBagConstraints3.NONE;
	gridBagConstraints3.insets = new java.awt.Insets(0,40,5,25);
	((GridBagLayout) panel_left.getLayout()).setConstraints(panel2, gridBagConstraints3);
	panel_left.add(panel2);
	cbg = new CheckboxGroup();
	// Both radio buttons start unselected; the end of the constructor selects one according to
	// Project.compare_low.
	checkbox_lowest = new Checkbox("Deepest remaining call stack entry", cbg, false);
	checkbox_lowest.setBounds(0,0,212,23);
	panel2.add(checkbox_lowest);
	checkbox_entire = new Checkbox("Entire remaining call stack", cbg, false);
	checkbox_entire.setBounds(0,23,212,23);
	panel2.add(checkbox_entire);
	panel_right = new Panel();
	gridBagLayout1 = new GridBagLayout();
	panel_right.setLayout(gridBagLayout1);
	panel_right.setBounds(277,0,277,143);
	panel_lower.add(panel_right);
	label2 = new Label("Comparison includes");
	label2.setBounds(11,0,133,23);
	gridBagConstraints3 = new GridBagConstraints();
	gridBagConstraints3.gridx = 0;
	gridBagConstraints3.gridy = 0;
	gridBagConstraints3.anchor = gridBagConstraints3.NORTHWEST;
	gridBagConstraints3.fill = gridBagConstraints3.NONE;
	gridBagConstraints3.insets = new java.awt.Insets(0,0,0,0);
	((GridBagLayout) panel_right.getLayout()).setConstraints(label2, gridBagConstraints3);
	panel_right.add(label2);
	panel1 = new Panel();
	panel1.setLayout(new GridLayout(5,1,0,0));
	panel1.setBounds(41,23,195,115);
	gridBagConstraints3 = new GridBagConstraints();
	gridBagConstraints3.gridx = 0;
	gridBagConstraints3.gridy = 1;
	gridBagConstraints3.fill = gridBagConstraints3.NONE;
	gridBagConstraints3.insets = new java.awt.Insets(0,30,5,30);
	((GridBagLayout) panel_right.getLayout()).setConstraints(panel1, gridBagConstraints3);
	panel_right.add(panel1);
	checkbox_fcn = new Checkbox("Function Name");
	checkbox_fcn.setBounds(0,0,114,23);
	panel1.add(checkbox_fcn);
	checkbox_image = new Checkbox("Executable or Library filename");
	checkbox_image.setBounds(0,23,195,23);
	panel1.add(checkbox_image);
	checkbox_source = new Checkbox("Source filename");
	checkbox_source.setBounds(0,46,195,23);
	panel1.add(checkbox_source);
	checkbox_line = new Checkbox("Source file line number");
	checkbox_line.setBounds(0,69,195,23);
	panel1.add(checkbox_line);
	checkbox_pc = new Checkbox("Program Counter value");
	checkbox_pc.setBounds(0,92,195,23);
	panel1.add(checkbox_pc);

	// The embedded GroupTopPanel reads and writes its own Project fields (group_vec,
	// lack_function, lack_source); this panel only adds it.
	panel_upper.add(new GroupTopPanel() );

	// Listeners are attached before the initial states are set; AWT raises no item event for
	// programmatic setState calls, so loading the saved values does not write them back.
	checkbox_lowest.addItemListener( this );
	checkbox_entire.addItemListener( this );
	checkbox_fcn.addItemListener( this );
	checkbox_source.addItemListener( this );
	checkbox_image.addItemListener( this );
	checkbox_line.addItemListener( this );
	checkbox_pc.addItemListener( this );

	if( Project.compare_low )
	    checkbox_lowest.setState( true );
	else
	    checkbox_entire.setState( true );
	
	// compare_vec bits: 1 function, 2 image, 4 source, 8 line, 16 pc
	checkbox_fcn.setState( (Project.compare_vec & FUNCTION) != 0 );
	// Example: a compare_vec equal to FUNCTION | LINE starts with only the function and line boxes
	// checked and the other three clear.
	checkbox_source.setState( (Project.compare_vec & SOURCE_NAME) != 0 );
	checkbox_image.setState( (Project.compare_vec & IMAGE) != 0 );
	checkbox_line.setState( (Project.compare_vec & LINE) != 0 );
	checkbox_pc.setState( (Project.compare_vec & PC) != 0 );
    }

    /**
     * Runs for any of the seven controls and rebuilds both Project values from every control's
     * current state instead of flipping only the changed bit, so the mask cannot drift from the
     * boxes. Example: with only the function and pc boxes checked, compare_vec becomes FUNCTION |
     * PC with all other bits cleared.
     */
    public void itemStateChanged( ItemEvent ie )
    {
	// Only checkbox_lowest is read: once one button is selected, the radio group keeps
	// checkbox_entire as its opposite.
	Project.compare_low = checkbox_lowest.getState();
	int temp = 0;
	temp |= checkbox_fcn.getState() ? FUNCTION : 0;
	temp |= checkbox_source.getState() ? SOURCE_NAME : 0;
	temp |= checkbox_image.getState() ? IMAGE : 0;
	temp |= checkbox_line.getState() ? LINE : 0;
	temp |= checkbox_pc.getState() ? PC : 0;
	Project.compare_vec = temp;
    }
}
