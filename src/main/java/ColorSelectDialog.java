/*
 * Lets the user pick one color from the fixed SELECT_COLORS palette and hands it back to the color
 * dialog. Clicking a palette swatch copies its background into the current-selection panel. OK
 * passes that panel's background to Mview.getColorDialog().setSelectedColor and closes; Cancel
 * just closes. Swatches are added on show, and swatch_added keeps later shows from adding them
 * again. The dialog is always modal, so show blocks the caller until it closes.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class ColorSelectDialog extends Dialog implements MviewDef,
							 multiButtonCallback {
    /**
     * Reads the color from whichever component was clicked, so one instance can serve every swatch
     * canvas.
     */
    static class LocalMouseAdapter extends MouseAdapter {
	
	private ColorSelectDialog dialog;

	public void mouseClicked(MouseEvent me) {
	    Component comp=me.getComponent();
	    dialog.panel_selected.setBackground(comp.getBackground());
	    dialog.panel_selected.repaint();
	}

	LocalMouseAdapter(ColorSelectDialog dialog) {
	    this.dialog=dialog;
	}
    }

    public void MultiButton_Clicked(int button) {
	switch(button) {
	// OK reports the current selection to the dialog returned by Mview.getColorDialog, then falls
	// through to close like Cancel.
	case 1:
	    ColorDialog cd=Mview.getColorDialog();
	    cd.setSelectedColor(panel_selected.getBackground());
	case 2:
	    dispose();
	    break;
	default:
	    break;
	}
    }

    public ColorSelectDialog(Frame parent,boolean modal) {
	// Always modal, regardless of the modal argument.
	super(parent,true);

	GridBagLayout gridBagLayout=new GridBagLayout();
	setLayout(gridBagLayout);
	setVisible(false);
	setSize(getInsets().left+getInsets().right+326,getInsets().top+getInsets().bottom+210);

			// panel_upper
	panel_upper=new Panel();
	// Three stacked rows with 5-pixel gaps: two palette rows and the current-selection sample.
	panel_upper.setLayout(new GridLayout(3,1,0,5));
	panel_upper.setBounds(getInsets().left+25,getInsets().top+20,276,168);
	GridBagConstraints gbc=new GridBagConstraints();
	gbc.gridx=0;
	gbc.gridy=0;
	gbc.weightx=50.0;
	gbc.weighty=50.0;
	gbc.fill=GridBagConstraints.BOTH;
	gbc.insets=new Insets(20,25,0,25);
	((GridBagLayout) getLayout()).setConstraints(panel_upper,gbc);
	add(panel_upper); 
	
			// panel_colors1
	panel_colors1=new Panel();
	panel_colors1.setLayout(new GridLayout(1,8,5,5));
	panel_colors1.setBounds(0,0,276,52);
	panel_upper.add(panel_colors1);

			// panel_colors2
	panel_colors2=new Panel();
	panel_colors2.setLayout(new GridLayout(1,8,5,5));
	panel_colors2.setBounds(0,57,276,52);
	panel_upper.add(panel_colors2);

			// panel1....
	panel1=new Panel();
	gridBagLayout=new GridBagLayout();
	panel1.setLayout(gridBagLayout);
	panel1.setBounds(0,114,276,52);
	panel_upper.add(panel1);

			// panel_sample...
	panel_sample=new Panel();
	// The label and the selection panel share one row in equal cells, 10 pixels apart.
	panel_sample.setLayout(new GridLayout(1,1,10,0));
	panel_sample.setBounds(10,19,226,23);
	gbc=new GridBagConstraints();
	gbc.fill=GridBagConstraints.NONE;
	gbc.insets=new Insets(10,5,0,35);
	((GridBagLayout) panel1.getLayout()).setConstraints(panel_sample,gbc);
	panel1.add(panel_sample);

			// label 
	label_selected=new Label("Current selection",Label.RIGHT);
	label_selected.setBounds(0,0,108,23);
	panel_sample.add(label_selected);
			// panel_selected
	panel_selected=new Panel();
	// No layout: the panel only shows its background color.
	panel_selected.setLayout(null);
	panel_selected.setBounds(118,0,108,23);
	panel_sample.add(panel_selected);

			// panel_action
	panel_action=new Panel();
	panel_action.setLayout(new GridLayout(1,1,0,0));
	panel_action.setBounds(getInsets().left,getInsets().top,0,0);
	gbc=new GridBagConstraints();
	gbc.gridx=0;
	gbc.gridy=1;
	gbc.weightx=50.0;
	gbc.weighty=1.0;
	gbc.anchor=GridBagConstraints.SOUTH;
	gbc.fill=GridBagConstraints.HORIZONTAL;
	gbc.insets=new Insets(10,0,10,10);
	((GridBagLayout) getLayout()).setConstraints(panel_action,gbc);
	add(panel_action);

	setTitle("Color Selector");
	addWindowListener(Mview.utils);

	String labels[]={"OK","Cancel"};
	MultiButton panel_buttons=new MultiButton(this,labels);
	panel_action.add(panel_buttons);
    }

    /**
     * One flag per palette color, set once its swatch is added, so repeated shows never duplicate
     * canvases; instance fields are initialized before the constructor body runs.
     */
    boolean[] swatch_added=new boolean[MviewDef.SELECT_COLORS.length];

    Panel panel_upper;
    Panel panel_colors1;
    Panel panel_colors2;
    Panel panel1;
    Panel panel_sample;
    Label label_selected;
    Panel panel_selected;
    Panel panel_action;

    /**
     * Starts with init as the current selection, so OK without any click returns the group's
     * existing color.
     */
    public ColorSelectDialog(Frame parent,boolean modal,Color init) {
	this(parent,modal);
	panel_selected.setBackground(init);
	panel_selected.repaint();
    }

    /**
     * Grows the dialog to at least the upper panel's preferred size and adds the swatches before
     * the modal show blocks.
     */
    public synchronized void show() {
	Dimension dim=getSize();
	Dimension up=panel_upper.getPreferredSize();
	dim.width=Math.max(dim.width,up.width);
	dim.height=Math.max(dim.height,up.height);
	setSize(dim);
	MiscUtils.locateDialog(this);
	drawChoices();
	super.show();
    }

    protected void drawChoices() {
	LocalMouseAdapter lma=new LocalMouseAdapter(this);
	// do this only once per instance
	invalidate();
	for(int i=0;i<MviewDef.SELECT_COLORS.length;i++) {
	    if(!swatch_added[i]) {
		Canvas p=new Canvas();
		p.setBackground(MviewDef.SELECT_COLORS[i]);
		// fill the two rows evenly
		if(i<(MviewDef.SELECT_COLORS.length/2)) panel_colors1.add(p);
		else panel_colors2.add(p);
		p.addMouseListener(lma);
		swatch_added[i]=true;
	    }
	}
	validate();
    }

}
