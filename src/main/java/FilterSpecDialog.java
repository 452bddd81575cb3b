/*
 * Modal dialog that collects one filter specification (program counter, function, image file,
 * source file and line) and either appends it to or replaces one entry of a caller-owned Vector of
 * FilterSpec objects. A caller first stores the owner frame with setParent, then builds the dialog
 * with a grid and the vector, and calls show. On the commit button the typed fields become a new
 * FilterSpec and the vector is updated. Every row of the supplied grid is then rewritten from the
 * vector before the dialog closes. An entry whose fields are all empty closes the dialog without
 * touching the vector.
 */
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextField;
import java.util.Enumeration;
import java.util.Vector;

public class FilterSpecDialog extends Dialog implements MviewDef, multiButtonCallback
{
    /**
     * Owner frame for every dialog built through the list-based constructors; setParent must run
     * first, or those dialogs get whatever is stored here, which is null until then.
     */
    protected  static Frame top_frame;
    /**
     * The caller's vector of FilterSpec objects, held by reference, so additions and replacements
     * made here are seen directly by the caller.
     */
    protected Vector   spec_vec;
    protected int      element;	// row in the spec_vec 
    /**
     * True to append the committed spec, false to replace the entry at element; set only in the
     * constructors.
     */
    protected boolean  add_mode;
    /**
     * Grid whose rows are fully rewritten from spec_vec after each commit.
     */
    protected MlGridList  list;
    Label label_pc;
    Label label_fcn;
    Label label_image;
    Label label_src;
    Label label_line;
    TextField text_pc;
    TextField text_fcn;
    TextField text_image;
    TextField text_src;
    TextField text_line;
    MultiButton panel_buttons;
    
    /**
     * Handles the dialog's buttons by index: 1 commits the typed spec, 2 cancels, 3 opens help on
     * FILTER; any other index does nothing.
     */
    public void MultiButton_Clicked( int index )
    {
	switch( index ) {
	case 1:
	    FilterSpec spec = new FilterSpec();
	    // The PC field starts as "0x" (see the constructor), so that untouched prefix is stored as
	    // an empty PC.
	    spec.pc = new String(text_pc.getText());
	    if( spec.pc.equals( "0x" ) )
		spec.pc = new String( "" );
	    spec.function = new String(text_fcn.getText());
	    spec.image = new String(text_image.getText());
	    spec.source = new String(text_src.getText());
	    spec.line = new String(text_line.getText());

	    // If every field is empty nothing is stored: the dialog closes and the vector and grid
	    // stay as they were.
	    if( spec.pc.length() == 0 &&
		spec.function.length() == 0 &&
		spec.image.length() == 0 &&
		spec.source.length() == 0 &&
		spec.line.length() == 0 ) {
		
		dispose();
		return;
	    }

	    // Replace mode writes over the entry at element, which the four-argument constructor
	    // allows only when element was below the vector size at build time.
	    if( add_mode ) {
		spec_vec.addElement( spec );
	    }
	    else {
		spec_vec.setElementAt( spec, element );
	    }
	    
	    // The grid is sized to the new row count and then every row is rebuilt, not just the
	    // edited one, so row order always follows the vector.
	    list.prepNewText( spec_vec.size() );
	    int row = 0;
	    for( Enumeration e = spec_vec.elements(); e.hasMoreElements(); row++ ) {
		spec = (FilterSpec)e.nextElement();
		StringBuffer buffer = new StringBuffer( spec.pc + "|" );
		buffer.append( spec.function + "|" );
		if( spec.image.length() > 0 ) 
		    buffer.append( "<" + spec.image + ">" );
		buffer.append( spec.source );
		if( spec.line.length() > 0 )
		    buffer.append( ":" + spec.line );
		list.setStrings( row, buffer.toString() );
	    }
	    dispose();
	    break;
	case 2:		// Cancel
	    dispose();
	    break;
	case 3:
	    Mview.getGPAHelp().helpOn(FILTER);
	    break;
	}
    }    
    
    public void button3_Clicked( java.awt.Event event )
    {
	dispose();
    }
    
    /**
     * Builds the hidden modal form: labels in column 0 and text fields in column 1 for rows 0 to
     * 4, and the button panel at row 6 spanning both columns. The dialog stays invisible until
     * show is called.
     */
    public FilterSpecDialog( Frame parent, boolean modal )
    {
	super( parent, true );
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	this.setLayout(gridBagLayout1);
	this.setVisible(false);
	// Base size is 430 by 246 plus the frame insets; the height is enlarged further after the
	// fields are added.
	this.setSize(insets().left + insets().right + 430,insets().top + insets().bottom + 246);
	label_pc = new Label("Program Counter");
	label_pc.setBounds( insets().left + 158 ,insets().top + 45,109,23);
	GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.gridx = 0;
	gridBagConstraints2.gridy = 0;
	gridBagConstraints2.anchor = gridBagConstraints2.EAST;
	gridBagConstraints2.fill = gridBagConstraints2.NONE;
	gridBagConstraints2.insets = new java.awt.Insets(0,5,0,0);
	((GridBagLayout) this.getLayout()).setConstraints(label_pc, gridBagConstraints2);	    
	this.add(label_pc);
	label_fcn = new Label("Function Name");
	label_fcn.setBounds( insets().left + 169 ,insets().top + 78,98,23);
	gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.gridx = 0;
	gridBagConstraints2.gridy = 1;
	gridBagConstraints2.anchor = gridBagConstraints2.EAST;
	gridBagConstraints2.fill = gridBagConstraints2.NONE;
	gridBagConstraints2.insets = new java.awt.Insets(0,5,0,0);
	((GridBagLayout) this.getLayout()).setConstraints(label_fcn, gridBagConstraints2);	    
	this.add(label_fcn);
	label_image = new Label("Image Filename");
	label_image.setBounds( insets().left + 163 ,insets().top + 111,104,23);
	gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.gridx = 0;
	gridBagConstraints2.gridy = 2;
	gridBagConstraints2.anchor = gridBagConstraints2.EAST;
	gridBagConstraints2.fill = gridBagConstraints2.NONE;
	gridBagConstraints2.insets = new java.awt.Insets(5,5,5,0);
	((GridBagLayout) this.getLayout()).setConstraints(label_image, gridBagConstraints2);	    
	this.add(label_image);
	label_src = new Label("Source Filename");
	label_src.setBounds( insets().left + 159 ,insets().top + 144,108,23);
	gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.gridx = 0;
	gridBagConstraints2.gridy = 3;
	gridBagConstraints2.anchor = gridBagConstraints2.EAST;
	gridBagConstraints2.fill = gridBagConstraints2.NONE;
	gridBagConstraints2.insets = new java.awt.Insets(5,5,5,0);
	((GridBagLayout) this.getLayout()).setConstraints(label_src, gridBagConstraints2);	    
	this.add(label_src);
	label_line = new Label("Source Line Number");
	label_line.setBounds( insets().left + 139 ,insets().top + 177,128,23);
	gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.gridx = 0;
	gridBagConstraints2.gridy = 4;
	gridBagConstraints2.anchor = gridBagConstraints2.EAST;
	gridBagConstraints2.fill = gridBagConstraints2.NONE;
	gridBagConstraints2.insets = new java.awt.Insets(5,5,5,0);
	((GridBagLayout) this.getLayout()).setConstraints(label_line, gridBagConstraints2);	    
	this.add(label_line);
	text_pc = new TextField(20);
	text_pc.setBounds( insets().left + 267 ,insets().top + 45,24,23);
	gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.gridx = 1;
	gridBagConstraints2.gridy = 0;
	gridBagConstraints2.fill = gridBagConstraints2.HORIZONTAL;
	gridBagConstraints2.insets = new java.awt.Insets(5,0,5,5);
	((GridBagLayout) this.getLayout()).setConstraints(text_pc, gridBagConstraints2);	    
	this.add(text_pc);
	text_fcn = new TextField(20);
	text_fcn.setBounds( insets().left + 267 ,insets().top + 78,24,23);
	gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.gridx = 1;
	gridBagConstraints2.gridy = 1;
	gridBagConstraints2.fill = gridBagConstraints2.HORIZONTAL;
	gridBagConstraints2.insets = new java.awt.Insets(5,0,5,5);
	((GridBagLayout) this.getLayout()).setConstraints(text_fcn, gridBagConstraints2);	    
	this.add(text_fcn);
	text_image = new TextField(20);
	text_image.setBounds( insets().left + 267 ,insets().top + 111,24,23);
	gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.gridx = 1;
	gridBagConstraints2.gridy = 2;
	gridBagConstraints2.fill = gridBagConstraints2.HORIZONTAL;
	gridBagConstraints2.insets = new java.awt.Insets(5,0,5,5);
	((GridBagLayout) this.getLayout()).setConstraints(text_image, gridBagConstraints2);	    
	this.add(text_image);
	text_src = new TextField(20);
	text_src.setBounds( insets().left + 267 ,insets().top + 144,24,23);
	gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.gridx = 1;
	gridBagConstraints2.gridy = 3;
	gridBagConstraints2.fill = gridBagConstraints2.HORIZONTAL;
	gridBagConstraints2.insets = new java.awt.Insets(5,0,5,5);
	((GridBagLayout) this.getLayout()).setConstraints(text_src, gridBagConstraints2);	    
	this.add(text_src);
	text_line = new TextField(20);
	text_line.setBounds( insets().left + 267 ,insets().top + 177,24,23);
	gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.gridx = 1;
	gridBagConstraints2.gridy = 4;
	gridBagConstraints2.fill = gridBagConstraints2.HORIZONTAL;
	gridBagConstraints2.insets = new java.awt.Insets(5,0,5,5);
	((GridBagLayout) this.getLayout()).setConstraints(text_line, gridBagConstraints2);	    
	this.add(text_line);
	setTitle("Filter Specification Dialog");
	Dimension d = getSize();
	// Height grows by seven times the value Mview.getTextAdjustment returns; a value of 3 adds 21
	// pixels.
	d.height += 7 * Mview.getTextAdjustment();
	setSize( d );
	Mview.adjustTextComponent( text_pc );
	Mview.adjustTextComponent( text_fcn );
	Mview.adjustTextComponent( text_image );
	Mview.adjustTextComponent( text_src );
	Mview.adjustTextComponent( text_line );
	// Passing this dialog as the callback routes the panel's clicks to MultiButton_Clicked.
	panel_buttons = new MultiButton(this);
	gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.gridx = 0;
	gridBagConstraints2.gridy = 6;
	gridBagConstraints2.gridwidth = 2;
	gridBagConstraints2.gridheight = 2;
	// No other component here has a weight, so these weights give the button panel all extra space
	// when the dialog is resized.
	gridBagConstraints2.weightx = 1.0;
	gridBagConstraints2.weighty = 1.0;
	gridBagConstraints2.fill = gridBagConstraints2.BOTH;
	((GridBagLayout) this.getLayout()).setConstraints(panel_buttons, gridBagConstraints2);
	this.add(panel_buttons);
	addWindowListener( Mview.utils );
	// The editing constructor overwrites this prefix when it loads an existing row.
	text_pc.setText( "0x" );
	text_pc.requestFocus();
    }

    /**
     * Opens in add mode, so a committed spec is appended to spec_vec. The owner is the static
     * top_frame.
     */
    public FilterSpecDialog( MlGridList list, String title, Vector spec_vec )
    {
	this(top_frame, true );
	setTitle( title );
	this.list = list;
	this.spec_vec = spec_vec;
	add_mode = true;
    }
    
    /**
     * Opens on row element of spec_vec. When that row exists the fields are filled from it and a
     * commit replaces it; when element is at or past the size the fields stay blank and a commit
     * appends. Example: with three specs, element 1 edits the second, element 3 appends a fourth.
     */
    public FilterSpecDialog( MlGridList list, String title, Vector spec_vec, int element )
    {
	this(top_frame, true );
	setTitle( title );
	this.list = list;
	this.spec_vec = spec_vec;
	this.element = element;
	add_mode = true;	// a row past the end of the list is added
	if( element < spec_vec.size() ) {
	    add_mode = false;
	    // Fields show the stored strings as they are, so a PC stored empty after the "0x" check
	    // appears as an empty field, not "0x".
	    FilterSpec temp = (FilterSpec)spec_vec.elementAt( element );
	    text_pc.setText( temp.pc );
	    text_fcn.setText( temp.function );
	    text_image.setText( temp.image );
	    text_src.setText( temp.source );
	    text_line.setText( temp.line );
	}
    }
    
    /**
     * Positions the dialog through MiscUtils.locateDialog before it becomes visible; because the
     * dialog is modal, super.show does not return until the dialog is hidden or disposed.
     */
    public synchronized void show() 
    {
	MiscUtils.locateDialog( this );
	super.show();
    }

    /**
     * Stores the owner frame used by every later dialog built through the list-based constructors.
     */
    public final static void setParent( Frame parent )
    {
	top_frame = parent;
    }
};
