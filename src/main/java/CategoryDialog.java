/*
 * Shows allocation totals per group for one sample bar in an upper grid and, when a group row is
 * clicked, that group's residual call stack in a lower grid. loadSampleInfo fills the group grid
 * from the database. A click on a group row calls setGroupSampleInfo, which sends a stack request
 * over the write stream, reads the reply into list_info and then fills list_stack from that
 * vector. A double click on a stack row that has source info asks the main window to display that
 * source line. Mouse clicks are ignored while not connected.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import mlsoft.mct.MlGrid;
import mlsoft.mct.MlPanel;
import mlsoft.mct.MlResources;

public class CategoryDialog extends Dialog implements MviewDef, multiButtonCallback, 
					MouseListener {

	/**
	 * Main window, taken by casting the parent frame; used for fatal errors and source display
	 * requests.
	 */
	Mview mview;

	/**
	 * Rows of list_stack line up one-for-one with the elements of list_info, so a selected row
	 * index is used directly as a vector index.
	 */
	MlGridList list_stack,		// call stack
		list_groups;

	/**
	 * StackEntry objects from the last stack reply; the vector is created on the first
	 * loadSampleInfo call and cleared on later ones.
	 */
	Vector list_info;

	Panel panel1;
	Panel panel2,
		panel_groups;
	Label label1;
	Panel panel3,
		panel_stack;
	Label label2;
	Panel panel_action;

	/**
	 * The dialog has a single Dismiss button, so any index just hides it.
	 */
	public void MultiButton_Clicked(int index) {
		setVisible(false);
	}
	
	public CategoryDialog(Frame parent, boolean modal) {
		// The modal argument is not passed on; the dialog is created non-modal.
		super(parent,false);

		mview = (Mview) parent;

		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		setVisible(false);
		setSize(insets().left + insets().right + 565, insets().top + insets().bottom + 355);
		setBackground(Color.lightGray);

		// Two-row grid that splits the height evenly between the group section and the stack
		// section.
		panel1 = new Panel();
		panel1.setLayout(new GridLayout(2, 1, 0, 0));
		panel1.setBounds(insets().left + 10, insets().top + 5, 545, 324);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 50.0;
		gbc.weighty = 50.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 10, 0, 10);
		((GridBagLayout) getLayout()).setConstraints(panel1, gbc);
		add(panel1);

		panel2 = new Panel();
		gridBagLayout = new GridBagLayout();
		panel2.setLayout(gridBagLayout);
		panel2.setBounds(0, 0, 545, 162);
		panel1.add(panel2);

		label1 = new Label("Memory Allocated by Group");
		label1.setBounds(15, 10, 162, 23);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10, 15, 0, 0);
		((GridBagLayout) panel2.getLayout()).setConstraints(label1, gbc);
		panel2.add(label1);

		panel_groups = new Panel();
		panel_groups.setLayout(new GridLayout(1, 1, 0, 0));
		panel_groups.setBounds(0,33,395,129);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 50.0;
		gbc.weighty = 50.0;
		gbc.fill = GridBagConstraints.BOTH;
		// The 150 pixel right inset keeps the group grid narrower than the stack grid below it.
		gbc.insets = new Insets(0, 0, 0, 150);
		((GridBagLayout) panel2.getLayout()).setConstraints(panel_groups, gbc);
		panel2.add(panel_groups);

		panel3 = new Panel();
		gridBagLayout= new GridBagLayout();
		panel3.setLayout(gridBagLayout);
		panel3.setBounds(0, 162, 545, 162);
		panel1.add(panel3);

		label2 = new Label("Residual Call Stack of Selected Group");
		label2.setBounds(15,10,223,23);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10, 15, 0, 0);
		((GridBagLayout) panel3.getLayout()).setConstraints(label2, gbc);
		panel3.add(label2);

		panel_stack = new Panel();
		panel_stack.setLayout(new GridLayout(1, 1, 0, 0));
		panel_stack.setBounds(0, 33, 545, 129);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 50.0;
		gbc.weighty = 50.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout) panel3.getLayout()).setConstraints(panel_stack, gbc);
		panel3.add(panel_stack);

		panel_action = new Panel();
		panel_action.setLayout(new GridLayout(1, 1, 0, 0));
		panel_action.setBounds(insets().left, insets().top, 0, 0);

		// Weight 1.0 against 50.0 for panel1 sends nearly all spare height to the lists, not the
		// button row.
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 50.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10, 0, 10, 10);
		((GridBagLayout) getLayout()).setConstraints(panel_action, gbc);
		add(panel_action);

		this.setTitle("Allocation Categories");

		// set up the group list
		int group_widths[] = { 55, 120, 80, 115 };
		String group_titles[] = { "Group", "Current Allocation", "Net Calls", "Peak Allocation" };

		list_groups = new MlGridList(group_widths, group_titles, true);
		list_groups.reshape(0, 0, 527, 125);
		panel_groups.add(list_groups);
		
		// set up call stack list
		int widths[] = { 100, 150, 271 };
		String titles[] = { "PC", "Function", "Reference" };
		list_stack = new MlGridList(widths, titles, true);
		list_stack.setBounds(0, 0, 537, 267);
		panel_stack.add("Center", list_stack);

		String t1[] = new String[1];
		t1[0] = "Dismiss";
		MultiButton panel_buttons = new MultiButton (this, t1);
		panel_action.add(panel_buttons);

		/* register to receive window events for window closes */
		addWindowListener(Mview.utils);

		/* register for mouse events */
		list_groups.addMouseListener(this);
		list_stack.addMouseListener(this);
	}

	/** load up the grid of samples */
	public void loadSampleInfo(int bar) {
		// Indexed by group number from 0 up to TOTAL_GROUPS - 1.
		SampleInfo sample_info[] = Mview.getDatabase().getSampleInfo(bar);

		MlResources res = new MlResources();

		list_groups.prepNewText(TOTAL_GROUPS);
		list_stack.deleteAllRows();
		
		// (re-)create the vector for the stack entries
		if (list_info == null)
			list_info = new Vector ();
		else list_info.removeAllElements();
		
		int i = TOTAL_GROUPS;
		// Counts i down from TOTAL_GROUPS - 1 to 0; row = 10 - i, so i = 9 fills row 1 and i = 0
		// fills row 10.
		while (i-- > 0) {
			// create the sample display color widget
			Image image = this.createImage(20, 10);
			Graphics gr = image.getGraphics();

			// fill grid
			int row = 10 - i;

			res.clear();
			res.add("row", row);
			res.add("cellAlignment", 2);	// right aligned
			list_groups.setValues(res);
			// The leading "|" leaves column 0 empty for the swatch; alloc, calls and peak fill the
			// next three columns.
			list_groups.setStrings(row, "|" + String.valueOf(sample_info[i].alloc) +
				"|" + String.valueOf(sample_info[i].calls) +
				"|" + String.valueOf(sample_info[i].peak));
			
			gr.setColor(Mview.getProject().getBarColor(i));

			gr.fillRect(0, 0, 20, 10);
			// The Graphics is released once the swatch is painted; the image itself keeps the
			// pixels.
			gr.dispose();

			// add image to grid
			res.clear();
			res.add("column", 0);
			res.add("row", row);
			res.add("cellAlignment", 1);	// centered
			res.add("cellType", 1);		// image cell
			res.add("cellImage", image);
			list_groups.setValues(res);
		}
	}

	/* show the group sample information */
	public boolean setGroupSampleInfo (int group) {
		// Without a write stream no request can be sent, so the caller sees failure.
		CommWriteStream write_stream = Mview.getWriteStream();
		
		if (write_stream == null)
			return (false);

		WritePacket write_packet = write_stream.getWritePacket();
		// setNewPacket returns the sequence number that the reply must echo back.
		byte sequence = write_packet.setNewPacket(GET_STACK_CMD);	// get group stack
		write_packet.addIntToPacket(0);
		write_packet.addIntToPacket(group);

		write_packet.sendPacket(write_stream);

		ReadPacket read_packet = new ReadPacket(Mview.getReadStream());
		byte opcode = read_packet.getOpcodeFromPacket();
		byte seq = read_packet.getSequenceFromPacket();
		short length = read_packet.getLengthFromPacket();

		// A zero length or a mismatched sequence means the stream is out of step, so the error is
		// reported and the main window's fatalError runs.
		if ((length == 0) || (seq != sequence)) {
			read_packet.reportBadPacket();
			mview.fatalError();
			return (false);
		}

		// valid packet - parse it
		switch (opcode) {
			default:
				read_packet.reportBadPacket();
				return (false);

			// The reply carries an int error code that is shown with the failing group number.
			case 21:	// invalid request
				ErrorDialog.show("Failed to get stack for group " + group,
					read_packet.getIntFromPacket());
				return (false);

			case STACK_DATA:	// group stack
				// The echoed group number is read and discarded only to advance to the stack
				// entries.
				read_packet.getIntFromPacket();		// group number
				long pc;
				int line_number;
				String func, obj_name,src_file_name;
				StackEntry entry;

				list_info.removeAllElements();	// clear out last stack
				// Entries repeat until a zero PC; each nonzero PC is followed by a line number,
				// function, object name and source file name, in that order.
				do {
					// a zero PC ends the stack
					pc = read_packet.getLongFromPacket();
					if (pc != 0) {
						line_number = read_packet.getIntFromPacket();
						func = read_packet.getStringFromPacket();
						obj_name = read_packet.getStringFromPacket();
						src_file_name = read_packet.getStringFromPacket();
						
						// save all the references
						entry = new StackEntry (pc, line_number, func,
							obj_name, src_file_name);
						list_info.addElement(entry);
					}
				} while (pc != 0);
				break;
		}
		return (true);
	}

	/* set the dialog visible or invisible */
	public synchronized void setVisible(boolean b) {
		
		// The dialog is positioned before it is shown.
		if (b)
			MiscUtils.locateDialog(this);
			
		super.setVisible(b);
	}

	/* handle mouse events */
	public void mouseClicked(MouseEvent me) {
			
		// Clicking a group sends a request packet, so clicks are ignored while disconnected.
		if (Mview.getConnectedState() == false)
			return;

		Component comp = me.getComponent();
		if (comp == list_stack) {
			// A single click on the stack does nothing; only a double click opens source.
			if (me.getClickCount() > 1) {
			// if the selected entry has source info, go look at the source
				int row = list_stack.getSelectedRow();
				if (row >= 0) {
					StackEntry entry = (StackEntry) list_info.elementAt(row);
					if (entry.hasSourceInfo())
						mview.sendDisplaySrc(entry.getSourceFileName(), entry.getLineNumber());
				}
			}
			// otherwise do nothing
		} else { // grid list
			int line = list_groups.getSelectedRow();
			if ((line >= 0) &&  (line < 10)) {
				// On failure both the grid and the vector are cleared together so that row indexes
				// stay in step.
				if (setGroupSampleInfo(10 - line) == false) {
					list_stack.deleteAllRows();
					list_info.removeAllElements();
					return;
				}
				list_stack.setStackEntries(list_info);
			} else {
				list_stack.deleteAllRows();
				list_info.removeAllElements();
			}
		}
	}

	public void mousePressed(MouseEvent me) {}
    public void mouseReleased(MouseEvent me) {}
    public void mouseEntered(MouseEvent me) {}
    public void mouseExited(MouseEvent me) {}
}
