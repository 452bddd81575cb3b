/*
 * Shows a table that pairs each allocation group with a bar color, and writes the chosen colors
 * back to the project. Showing the dialog sizes it first. Then drawColors fills each row from the
 * project's bar colors and records them in group_colors. The Customize button opens a
 * ColorSelectDialog for the selected row, which reports back through setSelectedColor. OK or Apply
 * copy group_colors into the project's "bar_colors" array and repaint the allocation plot. Grid
 * events turn the Customize button on and off.
 */
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;

import mlsoft.mct.MlGridEvent;
import mlsoft.mct.MlGridListener;
import mlsoft.mct.MlResources;

public class ColorDialog extends Dialog implements MviewDef,
						   multiButtonCallback,
						   MlGridListener {
    
    Frame parent;
    MlGridList list_colors;
    /**
     * Holds the color each group currently shows, indexed by group number. getColorImage writes
     * it, so every row drawn or recolored updates it, and OK or Apply read it back.
     */
    Color[] group_colors;

    Panel panel_colors;
    Panel panel_button;
    Panel panel_action;

    MultiButton button_custom;
    MultiButton button_action;

    /**
     * Both button strips report through this one callback, so their numbers must stay distinct; 1
     * is the Customize button.
     */
    public void MultiButton_Clicked(int button) {
	switch(button) {
	case 1:
	    {
		int sel_row=list_colors.getSelectedRow();
		if(sel_row<0) return;
		// Converts a table row to a group: row 10 is group 0, and any other row r is group r+1, so
		// row 2 gives group 3.
		sel_row=(sel_row==10) ? 0 : (sel_row+1);
		ColorSelectDialog csd=new ColorSelectDialog(parent,true,group_colors[sel_row]);
		// The selector dialog is modal, so show blocks until it closes; only then is the Customize
		// state refreshed from the current selection.
		csd.show();
		button_custom.setButtonState(1,(list_colors.getSelectedRow()>=0));
	    }
	    break;
	case 2:
	case 3:
	    {
		int new_colors[]=new int[TOTAL_GROUPS];
		for(int i=0;i<TOTAL_GROUPS;i++) {
		    new_colors[i]=group_colors[i].getRGB();
		}
		// Colors are stored as packed RGB ints, one per group in group order.
		Mview.getProject().setIntArray("bar_colors",new_colors);
		AllocFreePlot.getPlotCanvas().repaint();
		// Apply stops here and leaves the dialog open; OK falls through into the dispose case.
		if(button==3) return;
	    }
	case 4:
	    dispose();
	    break;
	case 5:
	    Mview.getGPAHelp().helpOn(MV_PROJECT_COLORS);
	    break;
	default:
	    break;
	}
    }

    public ColorDialog(Frame parent,boolean modal) {
	super(parent,false);
	this.parent=parent;

	group_colors=new Color[TOTAL_GROUPS];

	GridBagLayout gridBagLayout=new GridBagLayout();
	setLayout(gridBagLayout);
	setVisible(false);
	setSize(getInsets().left+getInsets().right+267,getInsets().top+getInsets().bottom+324);

			// Grid area....
	panel_colors=new Panel();
	panel_colors.setLayout(new GridLayout(1,1,0,0));
	panel_colors.setBounds(getInsets().left+10,getInsets().top+10,251,288);

	// Cell (0,0) takes the table and most of the extra space, cell (1,0) holds the Customize
	// strip, and row 1 spans both columns for the action buttons.
	GridBagConstraints gbc=new GridBagConstraints();
	gbc.gridx=0;
	gbc.gridy=0;
	gbc.weightx=50.0;
	gbc.weighty=50.0;
	gbc.fill=GridBagConstraints.BOTH;
	gbc.insets=new Insets(10,10,0,0);
	((GridBagLayout) getLayout()).setConstraints(panel_colors,gbc);
	add(panel_colors);

			// Multi Button for custom colors...
	panel_button=new Panel();
	panel_button.setLayout(new GridLayout(1,1,0,0));
	panel_button.setBounds(getInsets().left,getInsets().top,0,0);
	gbc=new GridBagConstraints();
	gbc.gridx=1;
	gbc.gridy=0;
	gbc.weightx=1.0;
	gbc.weighty=50.0;
	gbc.anchor=GridBagConstraints.EAST;
	gbc.fill=GridBagConstraints.VERTICAL;
	gbc.insets=new Insets(30,0,0,0);
	((GridBagLayout) getLayout()).setConstraints(panel_button,gbc);
	add(panel_button);

			// Multi Button for actions...
	panel_action=new Panel();
	panel_action.setLayout(new GridLayout(1,1,0,0));
	panel_action.setBounds(getInsets().left,getInsets().top,0,0);
	gbc=new GridBagConstraints();
	gbc.gridx=0;
	gbc.gridy=1;
	gbc.gridwidth=2;
	gbc.weightx=50.0;
	gbc.weighty=1.0;
	gbc.anchor=GridBagConstraints.SOUTH;
	gbc.fill=GridBagConstraints.HORIZONTAL;
	gbc.insets=new Insets(10,0,10,10);
	((GridBagLayout) getLayout()).setConstraints(panel_action,gbc);
	add(panel_action);

	setTitle("Color Relationship to Allocation Groups");

			// Grid List...
	int[] widths={100,117};
	String[] titles={"Group","Color"};
	list_colors=new MlGridList(widths,titles,false);
	list_colors.setBounds(20,20,318,116);
	panel_colors.add("Center",list_colors);
	list_colors.addMlGridListener(this);

			// Add custom button
	String custom[]={"Customize ..."};
	button_custom=new MultiButton(this,custom,"North");
	panel_button.add(button_custom);

			// Add action buttons...
	String actions[]={"OK","Apply","Cancel","Help"};
	button_action=new MultiButton(this,actions,"East",2);
	panel_action.add(button_action);
	addWindowListener(Mview.utils);
    }

    /**
     * Grows the dialog to fit, and never shrinks it. Height covers TOTAL_GROUPS text rows plus 30
     * pixels and the action strip; width covers 222 pixels plus the Customize strip.
     */
    public synchronized void setVisible(boolean visible) {
	if(visible) {
	    Dimension dim=getSize();
	    Insets insets=getInsets();
	    FontMetrics fm=list_colors.getFontMetrics(list_colors.getFont());
	    // get good size based on table layout and button layout
	    int height=TOTAL_GROUPS*fm.getHeight()+30+insets.top+insets.bottom+
		panel_action.getPreferredSize().height;
	    int width=222+insets.left+insets.right+panel_button.getPreferredSize().width;
	    dim.width=Math.max(dim.width,width);
	    dim.height=Math.max(dim.height,height);
	    setSize(dim);
	    MiscUtils.locateDialog(this);
	}
	// Rows are drawn only after the dialog is shown, because createImage returns null until the
	// component is displayable.
	super.setVisible(visible);
	if(visible) {
	    drawColors();
	}
    }

    protected void drawColors() {
	MlResources res=new MlResources();
	list_colors.prepNewText(TOTAL_GROUPS);
	// Walks the groups from TOTAL_GROUPS-1 down to 0. Group i>0 lands on row i-1 labelled i, and
	// group 0 lands on the last row; for example, group 3 goes on row 2.
	for(int i=TOTAL_GROUPS;i-->0;) {
	    int row=((i==0)?TOTAL_GROUPS:i)-1;
	    res.clear();
	    res.add("row",row);
	    res.add("cellAlignment",1);
	    list_colors.setValues(res);

	    // The "All Other" label's fixed row 10 matches the computed row only when TOTAL_GROUPS is
	    // 11.
	    if(i>0) list_colors.setStrings(i-1,String.valueOf(i));
	    else list_colors.setStrings(10,"All Other");

	    res.clear();
	    // Column 1 becomes an image cell holding the group's swatch; building the image also
	    // stores the color in group_colors.
	    Image image=getColorImage(i,Mview.getProject().getBarColor(i));
	    res.add("column",1);
	    res.add("row",row);
	    res.add("cellType",1);
	    res.add("cellImage",image);
	    list_colors.setValues(res);
	}
	list_colors.selectRow(0,false);
    }

    /**
     * Called from the selector's OK. It updates only the selected row's swatch and group_colors,
     * so nothing reaches the project until OK or Apply.
     */
    public void setSelectedColor(Color color) {
	int row=list_colors.getSelectedRow();
	int i=(row==10)?0:(row+1);
	MlResources res=new MlResources();
	res.clear();
	Image image=getColorImage(i,color);
	res.add("column",1);
	res.add("row",row);
	res.add("cellImage",image);
	list_colors.setValues(res);
    }

    /**
     * Draws a 44x15 image in the project's background color, with a 40x10 swatch inset 2 pixels
     * left and right, 3 above and 2 below. It records the color as the group's current color
     * before returning the image.
     */
    protected Image getColorImage(int group,Color color) {
	Image image=createImage(44,15);
	Graphics gr=image.getGraphics();
	gr.setColor(Mview.getProject().getBkgColor());
	gr.fillRect(0,0,44,15);
	gr.setColor(color);
	gr.fillRect(2,3,40,10);
	gr.dispose();
	group_colors[group]=color;
	return image;
    }

    /**
     * Type 5016 enables Customize and 5005 disables it; any other event type leaves the button
     * unchanged.
     */
    public void onGridEvent(MlGridEvent event) {
	// enable or disable the custom button depending on the grid event type
	if(event.getType()==5016) button_custom.setButtonState(1,true);
	else if(event.getType()==5005) button_custom.setButtonState(1,false);
    }

}
