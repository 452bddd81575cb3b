import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.beans.PropertyVetoException;
import java.io.DataInputStream;

import symantec.itools.awt.BorderPanel;

/**
 * InstrumentDialog represents the dialog which allows the user to specify the
 * application executable to be instrumented along with instrumentation options.
 *
 */

public class InstrumentDialog extends Dialog
	implements
		MviewDef,
		multiButtonCallback,unixDirCallback,unixFileCallback,reinstCallback,
		ItemListener,ActionListener,KeyListener,MouseListener,TextListener {

	// parent window
	protected static Mview mview;

	// saved values
	protected int need_width;
	protected int need_height;

	// additional control state information
	protected boolean	in_lib_path;
	protected boolean	in_dyn_path;
	protected boolean	browsing_cwd;
	protected boolean	save_curr_dir;
	protected boolean	save_inst_dir;
	protected boolean	is_instrumented;
	protected boolean	analysis_available;

	// parsed out lists
	protected String[]	shared_dirs;
	protected String[]	dynamic_libs;
	protected boolean[]	inst_dyn_lib;

	// dialogs that use callbacks
	protected UnixDirectoryDialog cwd_dir_dialog;
	protected UnixFilespecDialog exec_file_dialog;
	protected UnixDirectoryDialog path_add_dialog;
	protected UnixDirectoryDialog inst_dir_dialog;
	protected UnixFilespecDialog dyn_add_dialog;

	// dialog to provide feedback to user during instrumentation
	protected static InstrumentMessageDialog inst_msg_dialog;

	FixedTabPanel tab_instrument;
	Panel panel_cwd_image;
	BorderPanel panel_cwd;
	TextField text_cwd;
	Panel border_cwd_browse;
	BorderPanel panel_image;
	TextField text_image;
	Panel border_exec_browse;
	BorderPanel panel_inst;
	TextField text_inst;
	Panel border_inst_browse;
	Panel panel_shared_search;
	BorderPanel panel_shared;
	BorderPanel panel_shared_list;
	Panel panel_shared_buttons;
	Panel panel_dynamic;
	BorderPanel panel_dynamic_all;
	BorderPanel panel_dynamic_list;
	Panel panel_dynamic_buttons;
	BorderPanel panel_action;
	ScrolledList shared_list;
	ScrolledList dynamic_list;
	MultiButton panel_action_buttons;
	MultiButton button_cwd_browse;
	MultiButton button_exec_browse;
	MultiButton add_buttons;
	MultiButton button_inst_browse;
	MultiButton dynamic_buttons;

	/**
	 * This method is called to notify us that a button was pressed.
	 * @param button - index of button pressed
	 */

	public void MultiButton_Clicked(int button) {
		Project proj = mview.getProject();

		switch (button) {

		case 1: // add search directory
			// set which list this applies to
			in_lib_path = true;

			// bring up the dialog to select a directory
			if (path_add_dialog == null)
				path_add_dialog = new UnixDirectoryDialog(mview, this,
					"Add Directory to Search Path", true,
					mview.getReadStream(), mview.getWriteStream());
			path_add_dialog.loadDirSelection();
			path_add_dialog.setVisible(true);
			// Browse dialogs keep the streams passed when they were built. If the connection is
			// gone after setVisible returns, the instance is dropped so the next press builds one
			// with the streams current then.
			if (!mview.getConnectedState())
				path_add_dialog = null;
			break;

		case 2: // remove search directory
			// get the selected item
			int index = shared_list.getSelectedIndex();
			if (index == -1)
				return;

			// remove it from the list
			shared_list.delItem(index);
			break;

		case 3: // move search directory up
			// get the selected item
			index = shared_list.getSelectedIndex();
			// index < 1 rejects both no selection (-1) and the top item. With three items and
			// index 2 selected, the item moves to index 1.
			if (index < 1)
				return;

			// insert it before previous
			String temp = shared_list.getItem(index);
			shared_list.delItem(index);
			shared_list.addItem(temp, index - 1);
			break;

		case 4: // move search directory down
			// get the selected item
			index = shared_list.getSelectedIndex();
			// This rejects no selection and the last item. With 5 items, count - 2 is 3, so index
			// 4 returns, while index 1 moves to index 2.
			if ((index == -1) || (index > (shared_list.countItems() - 2)))
				return;

			// insert it after next
			temp = shared_list.getItem(index);
			shared_list.delItem(index);
			shared_list.addItem(temp, index + 1);
			break;

		case 5: // add dynamic library
			// set which list this applies to
			in_dyn_path = true;

			// bring up the dialog to select a filespec
			if (dyn_add_dialog == null)
				dyn_add_dialog = new UnixFilespecDialog(mview, this,
					"Add File to Dynamic-loaded List", true,
					mview.getReadStream(), mview.getWriteStream());
			dyn_add_dialog.loadFileSelection();
			dyn_add_dialog.setVisible(true);
			if (!mview.getConnectedState())
				dyn_add_dialog = null;
			break;

		case 6: // remove dynamic library
			// get the selected item
			index = dynamic_list.getSelectedIndex();
			if (index == -1)
				return;

			// remove it from the list
			dynamic_list.delItem(index);
			break;

		case 7: // instrument
			// make sure we have a cwd, an image and an instrument directory
			boolean missing_field = false;
			if (text_cwd.getText().length() == 0) {
				ErrorDialog.show("You must specify a Current Directory");
				missing_field = true;
			}
			else if (text_image.getText().length() == 0) {
				ErrorDialog.show("You must specify an Application "
					+ "Executable Image");
				missing_field = true;
			}
			else if (text_inst.getText().length() == 0) {
				ErrorDialog.show("You must specify a Directory for "
					+ "Memory Profiler Files");
				missing_field = true;
			}
			// Validation stops at the first empty field. All three fields sit on the first tab, so
			// that tab is brought forward.
			if (missing_field) {
				// display first tab
				try {
					tab_instrument.setCurrentPanelNdx(0);
				} catch (PropertyVetoException e) {} // ignore problems
				return;
			}
	
			// check for shared library list
			shared_dirs = null;
			int count = shared_list.countItems();
			if (count > 0) {
				shared_dirs = new String[count];
				for (int i = 0; i < count; i++)
					shared_dirs[i] = new String(shared_list.getItem(i));
			}
	
			// check for dynamic shared library list
			dynamic_libs = null;
			inst_dyn_lib = null;
			count = dynamic_list.countItems();
			if (count > 0) {
				dynamic_libs = new String[count];
				for (int i = 0; i < count; i++) {
					dynamic_libs[i] = new String(dynamic_list.getItem(i));
				}
				// default to instrumenting every one
				inst_dyn_lib = new boolean[count];
				for (int i = 0; i < count; i++) {
					inst_dyn_lib[i] = true;
				}
			}
	
			// check image status
			if (!checkImageStatus()) {
				setVisible(false);
				return;
			}
	
			// we have everything we need - save project
			if (save_curr_dir) {
				proj.setString("execute_cwd", text_cwd.getText());
			}
			proj.setString("instrument_image", text_image.getText());
			if (save_inst_dir)
				proj.setString("instrument_dir", text_inst.getText());
			proj.setStringArray("instrument_search", shared_dirs);
			proj.setStringArray("instrument_dyn_list", dynamic_libs);
			proj.setBooleanArray("instrument_do_dyn", inst_dyn_lib);
	
			// start instrumentation (unless it has already been instrumented)
			if (is_instrumented) {
				ReinstDialog dialog = new ReinstDialog(mview, true);
				dialog.setVisible(true);
				break;
			}
			else {
				instrumentImage();
			}
		// don't break - hide dialog after instrumenting
		case 8: // cancel
			setVisible(false);
			break;

		case 9: // help
			mview.getGPAHelp().helpOn(INSTRUMENT);
			break;

		case 10: // browse current directory
			// Clearing in_lib_path lets dirSelectedCallback reach the browsing_cwd branch, so the
			// directory lands in text_cwd.
			in_lib_path = in_dyn_path = false;
			browsing_cwd = true;
			if (cwd_dir_dialog == null)
				cwd_dir_dialog = new UnixDirectoryDialog(mview, this,
					"Current Directory", true,
					mview.getReadStream(), mview.getWriteStream());
			cwd_dir_dialog.loadDirSelection(text_cwd.getText());
			cwd_dir_dialog.setVisible(true);
			if (!mview.getConnectedState())
				cwd_dir_dialog = null;
			break;

		case 11: // browse executable
			// fileSelectedCallback tests only in_dyn_path, so clearing it routes the chosen file
			// into text_image.
			in_dyn_path = false;
			if (exec_file_dialog == null)
				exec_file_dialog = new UnixFilespecDialog(mview, this,
					"Application Executable to Instrument", true,
					mview.getReadStream(), mview.getWriteStream());
			exec_file_dialog.loadFileSelection(getImagePath());
			exec_file_dialog.setVisible(true);
			if (!mview.getConnectedState())
				exec_file_dialog = null;
			break;

		case 12: // browse instrument directory
			// dirSelectedCallback tests in_lib_path first, then browsing_cwd. Clearing both sends
			// the chosen directory to text_inst.
			in_lib_path = browsing_cwd = false;
			if (inst_dir_dialog == null)
				inst_dir_dialog = new UnixDirectoryDialog(mview, this,
					"Directory for Memory Profiler Files", true,
					mview.getReadStream(), mview.getWriteStream());
			inst_dir_dialog.loadDirSelection(text_inst.getText());
			inst_dir_dialog.setVisible(true);
			if (!mview.getConnectedState())
				inst_dir_dialog = null;
			break;
		}
	}

	/**
	 * This method is called when a file is selected in a filespec dialog.
	 * @param filename - complete filespec selected
	 */

	public void fileSelectedCallback(String filename) {
		// in_dyn_path, set by the dynamic list's Add button, sends the file to that list;
		// otherwise it replaces the image path. Both routes require a live connection.
		if (in_dyn_path) {
			if (!mview.getConnectedState()) {
				ErrorDialog.show("You must connect to server before "
					+ "selecting shared libraries");
				return;
			}

			dynamic_list.addItem(filename);
		}
		else {
			if (!mview.getConnectedState()) {
				ErrorDialog.show("You must connect to server "
					+ "before selecting application executable");
				return;
			}

			text_image.setText(filename);
		}
	}

	/**
	 * This method is called when a directory is selected in a directory dialog.
	 * @param dirname - directory selected
	 */

	public void dirSelectedCallback(String dirname) {
		// in_lib_path is tested before browsing_cwd, so a browsing_cwd left over from an earlier
		// browse does not matter while adding a search directory.
		if (in_lib_path) {
			if (!mview.getConnectedState()) {
				ErrorDialog.show("You must connect to "
					+ "server before setting search path");
				return;
			}

			shared_list.addItem(dirname);
		}
		else {
			if (!mview.getConnectedState()) {
				ErrorDialog.show("You must connect to "
					+ "server before selecting directory");
				return;
			}

			if (browsing_cwd) {
				text_cwd.setText(dirname);
				save_curr_dir = true;
				// Choosing a current directory also fills the profiler directory, unless that one
				// was already browsed or typed (save_inst_dir).
				if (!save_inst_dir) {
					text_inst.setText(dirname);
				}
			}
			else {
				text_inst.setText(dirname);
				save_inst_dir = true;
			}
		}
	}

	/**
	 * InstrumentDialog - constructor.
	 * @param parent - parent frame of this dialog
	 * @param modal - unused; the dialog is always modeless
	 */

	public InstrumentDialog(Frame parent, boolean modal) {
		super(parent, false);

		// mview is static and reassigned by every construction. The static checkImageStatus and
		// receiveInstrumentSetupReply use it, so a dialog must be constructed before they are
		// called.
		mview = (Mview) parent;
		this.setLayout(new BorderLayout(0, 0));
		setVisible(false);
		// Height 302 is the 262-pixel tab panel plus the 40-pixel action panel. Both sizes grow
		// with the text adjustment: an adjustment of 2 gives 499 by 310, plus insets.
		this.setSize(this.insets().left + this.insets().right + 485 + (7 * Mview.getTextAdjustment()),
					 this.insets().top + this.insets().bottom + 302 + (4 * Mview.getTextAdjustment()));
		this.setBackground(Color.lightGray);

		// Construct components
		tab_instrument = new FixedTabPanel();
		try {
			String[] tab_labels = { "Directories & Image", "Shared Library Search", "Dynamic Shared Libraries" };
			tab_instrument.setPanelLabels(tab_labels) ;
		}
		catch (PropertyVetoException e) {}
		try {
			// Index 2 stays current while the panels are built, and panel_dynamic is the only tab
			// panel not hidden. The first tab is selected once the lists and buttons are added.
			tab_instrument.setCurrentPanelNdx(2) ;
		}
		catch (PropertyVetoException e) {}
		tab_instrument.setBounds(this.insets().left, this.insets().top, 485, 262);
		this.add("Center", tab_instrument);
		panel_cwd_image = new Panel();
		panel_cwd_image.setLayout( new GridLayout(3, 1, 0, 5));
		panel_cwd_image.setVisible(false);
		panel_cwd_image.setBounds(12, 33, 461, 218);
		tab_instrument.add(panel_cwd_image);
		panel_cwd = new BorderPanel();
		try {
			panel_cwd.setBevelStyle(0);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_cwd.setLabel("Current Directory");
		}
		catch (PropertyVetoException e) {}
		try {
			panel_cwd.setIPadSides(10);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_cwd.setPaddingRight(1);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_cwd.setPaddingBottom(1);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_cwd.setPaddingLeft(1);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_cwd.setAlignStyle(0);
		}
		catch (PropertyVetoException e) {}
		GridBagLayout gridBagLayout = new GridBagLayout();
		panel_cwd.setLayout(gridBagLayout);
		panel_cwd.setBounds(0, 0, 461, 69);
		panel_cwd_image.add(panel_cwd);
		text_cwd = new TextField();
		text_cwd.setBounds(0, 5, 420, 23);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 50.0;
		gbc.weighty = 1.0;
		gbc.fill = gbc.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout) panel_cwd.getLayout()).setConstraints(text_cwd, gbc);
		panel_cwd.add(text_cwd);
		border_cwd_browse = new Panel();
		border_cwd_browse.setLayout( new GridLayout( 1, 1, 0, 0));
		border_cwd_browse.setBounds(0, 0, 0, 0);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0, 10, 0, 0);
		((GridBagLayout) panel_cwd.getLayout()).setConstraints(border_cwd_browse, gbc);
		panel_cwd.add(border_cwd_browse);
		panel_image = new BorderPanel();
		try {
			panel_image.setBevelStyle(0);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_image.setLabel("Application Executable Image");
		}
		catch (PropertyVetoException e) {}
		try {
			panel_image.setIPadSides(10);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_image.setPaddingRight(1);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_image.setPaddingBottom(1);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_image.setPaddingLeft(1);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_image.setAlignStyle(0);
		}
		catch (PropertyVetoException e) {}
		gridBagLayout = new GridBagLayout();
		panel_image.setLayout(gridBagLayout);
		panel_image.setBounds(0, 74, 461, 69);
		panel_cwd_image.add(panel_image);
		text_image = new TextField();
		text_image.setBounds(0, 5, 420, 23);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 50.0;
		gbc.weighty = 1.0;
		gbc.fill = gbc.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout) panel_image.getLayout()).setConstraints(text_image, gbc);
		panel_image.add(text_image);
		border_exec_browse = new Panel();
		border_exec_browse.setLayout( new GridLayout( 1, 1, 0, 0));
		border_exec_browse.setBounds(0, 0, 0, 0);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0, 10, 0, 0);
		((GridBagLayout) panel_image.getLayout()).setConstraints(border_exec_browse, gbc);
		panel_image.add(border_exec_browse);
		panel_inst = new BorderPanel();
		try {
			panel_inst.setBevelStyle(0);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_inst.setLabel("Directory for Memory Profiler Files");
		}
		catch (PropertyVetoException e) {}
		try {
			panel_inst.setIPadSides(10);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_inst.setPaddingRight(1);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_inst.setPaddingBottom(1);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_inst.setPaddingLeft(1);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_inst.setAlignStyle(0);
		}
		catch (PropertyVetoException e) {}
		gridBagLayout = new GridBagLayout();
		panel_inst.setLayout(gridBagLayout);
		panel_inst.setBounds(0, 148, 461, 69);
		panel_cwd_image.add(panel_inst);
		text_inst = new TextField();
		text_inst.setBounds(0, 5, 420, 23);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 50.0;
		gbc.weighty = 1.0;
		gbc.fill = gbc.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout) panel_inst.getLayout()).setConstraints(text_inst, gbc);
		panel_inst.add(text_inst);
		border_inst_browse = new Panel();
		border_inst_browse.setLayout( new GridLayout( 1, 1, 0, 0));
		border_inst_browse.setBounds(0, 0, 0, 0);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0, 10, 0, 0);
		((GridBagLayout) panel_inst.getLayout()).setConstraints(border_inst_browse, gbc);
		panel_inst.add(border_inst_browse);
		panel_shared_search = new Panel();
		panel_shared_search.setLayout( new GridLayout( 1, 1, 0, 0));
		panel_shared_search.setVisible(false);
		panel_shared_search.setBounds(12, 33, 461, 218);
		tab_instrument.add(panel_shared_search);
		panel_shared = new BorderPanel();
		try {
			panel_shared.setBevelStyle(0);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_shared.setLabel("Shared Library Search List");
		}
		catch (PropertyVetoException e) {}
		try {
			panel_shared.setIPadSides(10);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_shared.setPaddingRight(1);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_shared.setPaddingBottom(1);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_shared.setPaddingLeft(1);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_shared.setAlignStyle(0);
		}
		catch (PropertyVetoException e) {}
		gridBagLayout = new GridBagLayout();
		panel_shared.setLayout(gridBagLayout);
		panel_shared.setBounds(0, 0, 461, 218);
		panel_shared_search.add(panel_shared);
		panel_shared_list = new BorderPanel();
		try {
			panel_shared_list.setBevelStyle(3);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_shared_list.setIPadBottom(0);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_shared_list.setIPadSides(0);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_shared_list.setPaddingRight(0);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_shared_list.setPaddingBottom(5);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_shared_list.setPaddingTop(5);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_shared_list.setIPadTop(0);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_shared_list.setPaddingLeft(5);
		}
		catch (PropertyVetoException e) {}
		panel_shared_list.setLayout( new GridLayout( 1, 1, 5, 5));
		panel_shared_list.setBounds(0, 0, 427, 182);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 50 ;
		gbc.weighty = 50 ;
		gbc.fill = gbc.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout) panel_shared.getLayout()).setConstraints(panel_shared_list, gbc);
		panel_shared.add(panel_shared_list);
		panel_shared_buttons = new Panel();
		panel_shared_buttons.setLayout( new GridLayout( 1, 1, 0, 0));
		panel_shared_buttons.setBounds(0, 0, 0, 0);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 50 ;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.VERTICAL;
		gbc.insets = new Insets(5, 10, 0, 0);
		((GridBagLayout) panel_shared.getLayout()).setConstraints(panel_shared_buttons, gbc);
		panel_shared.add(panel_shared_buttons);
		panel_dynamic = new Panel();
		panel_dynamic.setLayout( new GridLayout( 1, 1, 0, 0));
		panel_dynamic.setBounds(12, 33, 461, 218);
		tab_instrument.add(panel_dynamic);
		panel_dynamic_all = new BorderPanel();
		try {
			panel_dynamic_all.setBevelStyle(0);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_dynamic_all.setLabel("Dynamically-loaded Shared Libraries");
		}
		catch (PropertyVetoException e) {}
		try {
			panel_dynamic_all.setIPadSides(10);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_dynamic_all.setPaddingRight(1);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_dynamic_all.setPaddingBottom(1);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_dynamic_all.setPaddingLeft(1);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_dynamic_all.setAlignStyle(0);
		}
		catch (PropertyVetoException e) {}
		gridBagLayout = new GridBagLayout();
		panel_dynamic_all.setLayout(gridBagLayout);
		panel_dynamic_all.setBounds(0, 0, 461, 218);
		panel_dynamic.add(panel_dynamic_all);
		panel_dynamic_list = new BorderPanel();
		try {
			panel_dynamic_list.setBevelStyle(3);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_dynamic_list.setIPadBottom(0);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_dynamic_list.setIPadSides(0);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_dynamic_list.setPaddingRight(0);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_dynamic_list.setPaddingBottom(5);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_dynamic_list.setPaddingTop(5);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_dynamic_list.setIPadTop(0);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_dynamic_list.setPaddingLeft(5);
		}
		catch (PropertyVetoException e) {}
		panel_dynamic_list.setLayout( new GridLayout( 1, 1, 5, 5));
		panel_dynamic_list.setBounds(0, 0, 427, 182);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 50 ;
		gbc.weighty = 50 ;
		gbc.fill = gbc.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout) panel_dynamic_all.getLayout()).setConstraints(panel_dynamic_list, gbc);
		panel_dynamic_all.add(panel_dynamic_list);
		panel_dynamic_buttons = new Panel();
		panel_dynamic_buttons.setLayout( new GridLayout( 1, 1, 0, 0));
		panel_dynamic_buttons.setBounds(0, 0, 0, 0);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 50 ;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.VERTICAL;
		gbc.insets = new Insets(5, 10, 0, 0);
		((GridBagLayout) panel_dynamic_all.getLayout()).setConstraints(panel_dynamic_buttons, gbc);
		panel_dynamic_all.add(panel_dynamic_buttons);
		panel_action = new BorderPanel();
		try {
			panel_action.setBevelStyle(3);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_action.setIPadBottom(0);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_action.setIPadSides(0);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_action.setPaddingRight(10);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_action.setPaddingBottom(10);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_action.setPaddingTop(5);
		}
		catch (PropertyVetoException e) {}
		try {
			panel_action.setIPadTop(0);
		}
		catch (PropertyVetoException e) {}
		panel_action.setLayout( new GridLayout( 1, 1, 5, 5));
		panel_action.setBounds(this.insets().left, this.insets().top + 262, 485, 40);
		this.add("South", panel_action);

		// set the title and adjust the text fields
		this.setTitle("Prepare Executable for Profiling");
		mview.adjustTextComponent(text_cwd);
		mview.adjustTextComponent(text_image);
		mview.adjustTextComponent(text_inst);
		this.invalidate();
		this.validate();

        // construct all the scrolled lists
        shared_list = new ScrolledList(this);
        panel_shared_list.add(shared_list);
        String[] add_button_labels = { "Add ...", "Remove", "Move Up", "Move Down" };
        // Cases 1 to 4 of MultiButton_Clicked handle these four labels in order.
        add_buttons = new MultiButton(this, add_button_labels, "North");
        panel_shared_buttons.add(add_buttons);
        dynamic_list = new ScrolledList(this);
        panel_dynamic_list.add(dynamic_list);
        String[] dynamic_button_labels = { "Add ...", "Remove" };
        // Start index 5 makes these buttons report 5 and 6, the cases that edit the dynamic list.
        dynamic_buttons = new MultiButton(this, dynamic_button_labels, "North", 5);
        panel_dynamic_buttons.add(dynamic_buttons);
		try {
			// The first tab is selected only now, after both lists and their buttons are in place.
			tab_instrument.setCurrentPanelNdx(0) ;
		}
		catch (PropertyVetoException e) {}
        // construct all the buttons
        String action_button_labels[] = { "Instrument", "Cancel", "Help" };
        // These report 7 to 9, matching the Instrument, Cancel and Help cases.
        panel_action_buttons = new MultiButton(this, action_button_labels, "East", 7);
        panel_action.add(panel_action_buttons);
        String browse_button_labels[] = { "Browse ..." };
        // The browse buttons share one label array but report 10, 11 and 12, which select the
        // field being browsed.
        button_cwd_browse = new MultiButton(this, browse_button_labels, "North", 10);
        border_cwd_browse.add(button_cwd_browse);
        button_exec_browse = new MultiButton(this, browse_button_labels, "North", 11);
        border_exec_browse.add(button_exec_browse);
        button_inst_browse = new MultiButton(this, browse_button_labels, "North", 12);
        border_inst_browse.add(button_inst_browse);

    	// Install listeners for additional events
    	this.addWindowListener(mview.utils);
    	text_cwd.addKeyListener(this);
    	text_cwd.addMouseListener(this);
    	text_inst.addKeyListener(this);
    	text_image.addMouseListener(this);
    	text_inst.addMouseListener(this);
	}

	/**
	 * InstrumentDialog - constructor with title.
	 * @param parent - parent frame of this dialog
	 * @param title - title of this dialog
	 * @param modal - unused; the dialog is always modeless
	 */

	public InstrumentDialog(Frame parent, String title, boolean modal) {
		this(parent, modal);
    	this.setTitle(title);
	}

	/**
	 * setVisible - sets visibility of dialog. We want to setup default values
	 * each time this is called, so we need to override how it works.
	 * @param visible - whether the dialog should be visible
	 */

	public synchronized void setVisible(boolean visible) {
		if (visible)
			MiscUtils.locateDialog(this);
		super.setVisible(visible);
		// The early return on hide also covers the constructor, which calls setVisible(false)
		// before any text field or list exists. Refill code placed above this return would meet
		// null fields.
		if (!visible)
			return;

		Project proj = mview.getProject();

		// Empty fields are refilled from mview and the project each time the dialog is shown. Text
		// already present survives Cancel and a later show.
		if (text_cwd.getText().length() == 0) {
			text_cwd.setText(mview.getExecuteDir());
		}
		if (text_image.getText().length() == 0) {
			text_image.setText(proj.getString("instrument_image"));
		}
		if (text_inst.getText().length() == 0) {
			text_inst.setText(mview.getInstrumentDir());
		}
		// Lists are loaded from the project only when empty, so entries edited before Cancel
		// remain.
		if (shared_list.countItems() == 0) {
			String[] array = proj.getStringArray("instrument_search");
			if (array != null)
				for (int i = 0; i < array.length; i++) {
					shared_list.addItem(array[i]);
				}
		}
		if (dynamic_list.countItems() == 0) {
			String[] array = proj.getStringArray("instrument_dyn_list");
			if (array != null)
				for (int i = 0; i < array.length; i++) {
					dynamic_list.addItem(array[i]);
				}
		}
	}

	/**
	 * This method is called when state of ScrolledList changes.
	 * @param ie - ItemEvent that occurred
	 */

	public void itemStateChanged(ItemEvent ie) {
	}

	/**
	 * This method is called when an ActionEvent occurs.
	 * @param ae - ActionEvent that occurred
	 */

	public void actionPerformed(ActionEvent ae) {
	}

	/**
	 * Reinstrument dialog asks user whether to override existing status
	 * @param override - true, if button pressed forcing full instrumentation
	 */

	public void ReinstButton_Clicked(boolean override) {
		// With override, instrumentation runs before the dialog is hidden. Without it, nothing is
		// instrumented and mview's Run_Action is called with null after hiding.
		if (override)
			instrumentImage();
		setVisible(false);
		if (!override)
			mview.Run_Action(null);
	}

	/**
	 * keyTyped - Representation of key having been typed.
	 * @param ke - KeyEvent that occurred
	 */

	public void keyTyped(KeyEvent ke) {
		Object obj = ke.getSource();

		if (obj == text_cwd) {
			// mark that the current directory has been typed in
			if (!save_inst_dir)
				text_cwd.addTextListener(this);
			save_curr_dir = true;
		}
		else if (obj == text_inst) {
			// mark that the directory has been typed in
			save_inst_dir = true;
		}
	}

	/**
	 * keyPressed - Representation of key having been pressed.
	 * @param ke - KeyEvent that occurred
	 */

	public void keyPressed(KeyEvent ke) {
	}

	/**
	 * keyReleased - Representation of key having been released.
	 * @param ke - KeyEvent that occurred
	 */

	public void keyReleased(KeyEvent ke) {
	}

	/**
	 * textValueChanged - Text present in a text component was changed.
	 * @param te - TextEvent that occurred.
	 */

	public void textValueChanged(TextEvent te) {
		// propagate change in cwd field to inst field
		text_inst.setText(text_cwd.getText());

		// no need to listen for future updates
		text_cwd.removeTextListener(this);
	}

	/**
	 * This method is used to initialize the shared library ScrolledList.
	 */

	public void initSharedList() {
		// Server entries come first and project entries are appended after them. Duplicates are
		// not removed.
		shared_list.clear();
		initSharedListFromServer();
		initSharedListFromProject();
	}

	/**
	 * This method is used get the list values from the saved project.
	 */

	protected void initSharedListFromProject() {
		// get pointer to currently selected project
		Project proj = mview.getProject();
		if (proj == null)
			return;

		// get the array containing the search directories
		String[] shared_dirs = proj.getStringArray("instrument_search");
		if (shared_dirs == null)
			return;

		// add each entry to list
		for (int i = 0; i < shared_dirs.length; i++)
			shared_list.addItem(shared_dirs[i]);
	}

	/**
	 * This method is used to read the current list values from the server.
	 */

	protected void initSharedListFromServer() {
		// get pointer to sockets read and write streams
		DataInputStream read_stream = mview.getReadStream();
		CommWriteStream write_stream = mview.getWriteStream();
		if ((read_stream == null) || (write_stream == null))
			return;

		// generate a packet requesting library information
		WritePacket write_packet = write_stream.getWritePacket();
		// Request opcode 4 carries no body, and the reply is read at once from the same stream.
		byte sequence = write_packet.setNewPacket((byte) 4);
		write_packet.sendPacket(write_stream);

		// read the reply packet
		ReadPacket read_packet = new ReadPacket(read_stream);
		byte opcode = read_packet.getOpcodeFromPacket();
		byte seq = read_packet.getSequenceFromPacket();
		short length = read_packet.getLengthFromPacket();

		// validate the packet
		if ((length == 0) || (seq != sequence)) {
			// A zero length or a sequence other than the request's is treated as fatal for the
			// connection.
			read_packet.reportBadPacket();
			mview.fatalError();
			return;
		}

		// different things are expected from the different kinds of packets
		switch (opcode) {
		// A reply length of 1 is taken as an empty list. Otherwise strings are read until an empty
		// one ends the list.
		case 25: // library information
			// the server looks through "LD_LIBRARY_PATH" for shared libraries
			if (length == 1)
				break;

			// the rest of the packet is a list of strings
			while (true) {
				String entry = read_packet.getStringFromPacket();
				if (entry.length() == 0)
					break;
				shared_list.addItem(entry);
			}
			break;

		case 21: // error
			// handle errors encountered during the process
			ErrorDialog.show("Failure accessing LD_LIBRARY_PATH information",
				read_packet.getIntFromPacket());
			break;

		default:
			// unexpected packet
			read_packet.reportBadPacket();
			break;
		}
	}

	/**
	 * This method sends the instrumentation setup and retrieves the image status.
	 * @return true, if instrumentation information successfully retrieved
	 */

	protected boolean checkImageStatus() {

		// get pointer to sockets read and write streams
		DataInputStream read_stream = mview.getReadStream();
		CommWriteStream write_stream = mview.getWriteStream();
		// A missing stream means there is no server connection.
		if ((read_stream == null) || (write_stream == null)) {
			ErrorDialog.show("You must connect to server to Prepare Application" );
			return false;
		}

		// generate a packet requesting instrumentation information
		byte sequence = sendInstrumentSetupPacket(shared_dirs, dynamic_libs, getImagePath(),
			text_inst.getText(), inst_dyn_lib, write_stream);

		boolean[] instrumented = new boolean[1];
		boolean[] analyzed = new boolean[1];
		int[] error_code = new int[1];
		if (!receiveInstrumentSetupReply(sequence, instrumented, analyzed,
			error_code, read_stream)) {
			// A zero code means the reply was malformed and already reported, so no second error
			// dialog is shown.
			if (error_code[0] != 0)
				ErrorDialog.show("Failure in Prepare Executable for Profiling information", error_code[0]);
			return false;
		}

		// handle positive replies
		is_instrumented = instrumented[0];
		analysis_available = analyzed[0];
		return true;
	}

	/**
	 * This method checks the image status using the settings saved in the project.
	 * @param instrumented - array set to whether there was a memory profiler component
	 * @param analyzed - array set to whether there is a static analysis component
	 * @param err_code - array set to non-zero if errors encountered
	 * @return true, if static analysis information successfully retrieved
	 */

	public static boolean checkImageStatus(boolean[] instrumented,
		boolean[] analyzed, int[] err_code) {

		// get pointer to currently selected project
		Project proj = mview.getProject();

		// get pointer to sockets read and write streams
		DataInputStream read_stream = mview.getReadStream();
		CommWriteStream write_stream = mview.getWriteStream();

		// validate setup parameters
		String instrument_image = proj.getString("instrument_image");
		if (instrument_image.length() == 0) {
			ErrorDialog.show("You must specify an Application Executable Image");
			return false;
		}

		// directory for the memory profiler files
		String instrument_dir = mview.getInstrumentDir();

		// make sure image name is absolute
		if (!instrument_image.startsWith("/")) {
			String image_dir = mview.getExecuteDir();
			if (image_dir.endsWith("/"))
				instrument_image =
					new String(image_dir + instrument_image);
			else
				instrument_image =
					new String(image_dir + "/" + instrument_image);
		}

		// retrieve any other lists from the project
		String[] shared_dirs = proj.getStringArray("instrument_search");
		String[] dynamic_libs = proj.getStringArray("instrument_dyn_list");
		boolean[] inst_dyn_lib = proj.getBooleanArray("instrument_do_dyn");

		// make sure the image has been prepared
		byte sequence = sendInstrumentSetupPacket(shared_dirs, dynamic_libs,
			instrument_image, instrument_dir, inst_dyn_lib, write_stream);
		return receiveInstrumentSetupReply(sequence, instrumented,
			analyzed, err_code, read_stream);
	}

	/**
	 * This method is used to receive the packet sent from the server.
	 * @param sequence - sequence number for the transaction
	 * @param is_instrumented - array set to whether there was a memory profiler component
	 * @param analysis_available - array set to whether there is a static analysis component
	 * @param error_code - array set to non-zero if errors encountered
	 * @param read_stream - input stream from socket to server
	 * @return true, if instrumentation setup was confirmed
	 */

	protected static boolean receiveInstrumentSetupReply(byte sequence,
		boolean[] is_instrumented, boolean[] analysis_available,
		int[] error_code, DataInputStream read_stream) {

		// read the reply packet
		ReadPacket read_packet = new ReadPacket(read_stream);
		byte opcode = read_packet.getOpcodeFromPacket();
		byte seq = read_packet.getSequenceFromPacket();
		short length = read_packet.getLengthFromPacket();

		// validate the packet
		error_code[0] = 0;
		if ((length == 0) || (seq != sequence)) {
			read_packet.reportBadPacket();
			mview.fatalError();
			return false;
		}

		// different things are expected from the different kinds of packets
		switch (opcode) {
		case EXECUTABLE_STATUS: // setup confirmed
			// Two status bytes follow: instrumented, then analysis available. Any non-zero byte
			// counts as true. The out arrays need at least one element.
			is_instrumented[0] = (read_packet.getByteFromPacket() != 0);
			analysis_available[0] = (read_packet.getByteFromPacket() != 0);
			return true;

		case 21: // error
			// handle errors encountered during the process
			error_code[0] = read_packet.getIntFromPacket();
			break;

		default:
			// unexpected packet
			read_packet.reportBadPacket();
			break;
		}
		return false;
	}

	/**
	 * This method is used to setup the list of shared library search directories.
	 * @param shared_dirs - list of shared library directories to check first
	 * @param dynamic_libs - list of dynamic shared libraries
	 * @param instrument_image - program pathname to be analyzed
	 * @param instrument_dir - directory for the memory profiler files
	 * @param inst_dyn_lib - flags whether dynamic libraries should be instrumented
	 * @param write_stream - outbound stream
	 * @return - sequence number associated with this setup
	 */

	protected static byte sendInstrumentSetupPacket(String[] shared_dirs,
		String[] dynamic_libs, String instrument_image, String instrument_dir,
		boolean[] inst_dyn_lib, CommWriteStream write_stream) {

		// generate a Prepare Executable for Profiling request packet
		WritePacket write_packet = write_stream.getWritePacket();
		// The packet body goes in this order: the shared-directory count and the dynamic-library
		// count as shorts, the image path, the profiler directory, each shared directory, then for
		// each dynamic library a flag byte followed by its name. A null array sends a count of 0
		// and no entries. Counts are cast to short, so lists above 32767 entries would wrap.
		byte sequence = write_packet.setNewPacket(SETUP_INST_CMD);
		write_packet.addShortToPacket((shared_dirs == null) ? (short) 0 : (short) shared_dirs.length);
		write_packet.addShortToPacket((dynamic_libs == null) ? (short) 0 : (short) dynamic_libs.length);
		write_packet.addStringToPacket(instrument_image);
		write_packet.addStringToPacket(instrument_dir);
		if (shared_dirs != null) {
			for (int i = 0; i < shared_dirs.length; i++) {
				write_packet.addStringToPacket(shared_dirs[i]);
			}
		}
		if (dynamic_libs != null) {
			for (int i = 0; i < dynamic_libs.length; i++) {
				// With no flag array, every library is sent with flag 0. With one, inst_dyn_lib
				// must be at least as long as dynamic_libs.
				if (inst_dyn_lib == null)
					write_packet.addByteToPacket((byte) 0);
				else
					write_packet.addByteToPacket((byte)
						(inst_dyn_lib[i] ? 1 : 0));
				write_packet.addStringToPacket(dynamic_libs[i]);
			}
		}
		write_packet.sendPacket(write_stream);
		return sequence;
	}

	/**
	 * This method asks the server to instrument the executable.
	 */

	protected void instrumentImage() {
		byte seq;
		boolean finished = false;

		// get pointer to sockets read and write streams
		DataInputStream read_stream = mview.getReadStream();
		CommWriteStream write_stream = mview.getWriteStream();
		if ((read_stream == null) || (write_stream == null)) {
			ErrorDialog.show("You must connect to server to Instrument");
			return;
		}

		// bring up an instrumentation progress dialog
		inst_msg_dialog = new InstrumentMessageDialog(mview, false);
		inst_msg_dialog.setVisible(true);

		// generate a packet requesting instrumentation
		WritePacket write_packet = write_stream.getWritePacket();
		byte sequence = write_packet.setNewPacket(INSTRUMENT_CMD);
		write_packet.sendPacket(write_stream);

		// wait for each informational message
		while (!finished) {
			ReadPacket read_packet = new ReadPacket(read_stream);
			byte opcode = read_packet.getOpcodeFromPacket();
			seq = read_packet.getSequenceFromPacket();
			short length = read_packet.getLengthFromPacket();

			// validate the packet (message packets are exempt)
			if ((opcode != STDIO_MESSAGE) &&
				(opcode != STDERR_MESSAGE) &&
				((length == 0) || (seq != sequence))) {
				read_packet.reportBadPacket();
				mview.fatalError();
				return;
			}

			// handle the packet
			switch (opcode) {

			case STDIO_MESSAGE: // informational messages
			case STDERR_MESSAGE:
				String message = read_packet.getStringFromPacket();
				if (inst_msg_dialog != null)
					inst_msg_dialog.append(message);
				break;

			case 20: // instrumentation complete
				if (inst_msg_dialog != null)
					inst_msg_dialog.append("Executable " +
						text_image.getText() + " successfully prepared.\n");
				finished = true;
				break;

			case 21: // error
		    	// handle errors encountered during instrumentation
				ErrorDialog.show("Failure in Preparing Executable for Profiling", read_packet.getIntFromPacket());
				// On error the progress dialog is made dismissable and shown again if it was
				// hidden, so its collected output stays readable.
				if (inst_msg_dialog != null) {
					inst_msg_dialog.enableDismiss();
					if (!inst_msg_dialog.isVisible()) {
						inst_msg_dialog.setVisible(true );
					}
				}
				return;

			default:
		    	// unexpected packet
				read_packet.reportBadPacket();
				return;
			}
		}

		// instrumentation completed - allow user to dismiss the dialog
		if (inst_msg_dialog != null)
			inst_msg_dialog.enableDismiss();
	}

	/**
	 * This is a support routine to get a full path to the image.
	 * @return - absolute pathname of image
	 */

	protected String getImagePath() {

		// prepend current directory if image is not absolute
		String temp = text_image.getText();
		if (temp.startsWith("/"))
			return temp;

		// get the current directory & make sure it ends in slash
		String cwd = save_curr_dir ? text_cwd.getText() : mview.getExecuteDir();
		if (!cwd.endsWith("/"))
			cwd = cwd.concat("/");

		// append the directory & relative name to current working directory
		return cwd.concat(temp);
	}

	/**
	 * This method is called when a mouse is clicked in a text field.
	 * @param me - MouseEvent that occurred
	 */

	public void mouseClicked(MouseEvent me) {
		Object obj = me.getSource();

		// Clicking one field clears the selection in the other two, so only the clicked field
		// shows a selection.
		if (obj != text_cwd)
			text_cwd.select(0, 0);
		if (obj != text_image)
			text_image.select(0, 0);
		if (obj != text_inst)
			text_inst.select(0, 0);
	}

	/**
	 * This method is called when a mouse is pressed in a text field.
	 * @param me - MouseEvent that occurred
	 */

	public void mousePressed(MouseEvent me) {
	}

	/**
	 * This method is called when a mouse is released in a text field.
	 * @param me - MouseEvent that occurred
	 */

	public void mouseReleased(MouseEvent me) {
	}

	/**
	 * This method is called when a mouse enters a text field.
	 * @param me - MouseEvent that occurred
	 */

	public void mouseEntered(MouseEvent me) {
	}

	/**
	 * This method is called when a mouse exits a text field.
	 * @param me - MouseEvent that occurred
	 */

	public void mouseExited(MouseEvent me) {
	}
}
