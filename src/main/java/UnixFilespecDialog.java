import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.DataInputStream;
import java.util.regex.Pattern;

/**
 * UnixFilespecDialog is a Motif-style file selection box for the files of
 * the server's host: the filter (folder and file pattern), the folders and
 * the matching files of the folder, and the selection.  The folder is read
 * from the server (request 3) through the streams Mview holds at that time,
 * so a dialog kept over a reconnection lists through the new connection.
 */

public class UnixFilespecDialog extends Dialog
	implements multiButtonCallback, ActionListener, ItemListener {

	// parent window
	protected Frame parent;

	// told the full path on OK
	protected unixFileCallback file_callback;

	// folder listed (ends in a slash) and the pattern of the files shown
	protected String filter_dir;
	protected String filter_suffix = "*";

	// true in a folder selection box (no files list)
	protected boolean dirs_only;

	Label label_filter;
	TextField text_filter;
	Label label_dirs;
	List list_dirs;
	Label label_files;
	List list_files;
	Label label_selection;
	TextField text_selection;
	MultiButton panel_buttons;

	/**
	 * This method is called to notify us that a button was pressed.
	 * @param button - index of button pressed
	 */

	public void MultiButton_Clicked(int button) {
		switch (button) {
		case 1: // OK
			setVisible(false);
			selected(text_selection.getText());
			break;

		case 2: // filter
			if (dirs_only)
				filter_dir = slashed(text_filter.getText());
			else
				setFilterSpec(text_filter.getText());
			if (listFolder())
				text_selection.setText(folderSelection());
			break;

		case 3: // cancel
			setVisible(false);
			break;
		}
	}

	public UnixFilespecDialog(Frame parent, String title, boolean modal,
		DataInputStream read_stream, CommWriteStream write_stream) {
		this(parent, (unixFileCallback) parent, title, modal, read_stream, write_stream);
	}

	public UnixFilespecDialog(Frame parent, unixFileCallback callback, String title,
		boolean modal, DataInputStream read_stream, CommWriteStream write_stream) {
		this(parent, title, false);
		file_callback = callback;
	}

	protected UnixFilespecDialog(Frame parent, String title, boolean dirs_only) {
		super(parent, title, false);
		this.parent = parent;
		this.dirs_only = dirs_only;
		filter_dir = slashed(Mview.getExecuteDir());

		setLayout(new GridBagLayout());
		setVisible(false);
		setSize(getInsets().left + getInsets().right + (dirs_only ? 340 : 480),
			getInsets().top + getInsets().bottom + 380);

		label_filter = new Label("Filter");
		add(label_filter, place(0, 0, 2, 0.0));
		text_filter = new TextField();
		add(text_filter, place(0, 1, 2, 0.0));
		label_dirs = new Label("Folders");
		add(label_dirs, place(0, 2, dirs_only ? 2 : 1, 0.0));
		list_dirs = new List();
		add(list_dirs, place(0, 3, dirs_only ? 2 : 1, 1.0));
		if (!dirs_only) {
			label_files = new Label("Files");
			add(label_files, place(1, 2, 1, 0.0));
			list_files = new List();
			add(list_files, place(1, 3, 1, 1.0));
			list_files.addItemListener(this);
			list_files.addActionListener(this);
		}
		label_selection = new Label("Selection");
		add(label_selection, place(0, 4, 2, 0.0));
		text_selection = new TextField();
		add(text_selection, place(0, 5, 2, 0.0));
		String[] labels = {"OK", "Filter", "Cancel"};
		panel_buttons = new MultiButton(this, labels);
		add(panel_buttons, place(0, 6, 2, 0.0));

		Dimension d = getSize();
		d.height += 2 * Mview.getTextAdjustment();
		setSize(d);
		Mview.adjustTextComponent(text_filter);
		Mview.adjustTextComponent(text_selection);

		text_filter.setText(filter_dir + filter_suffix);
		addWindowListener(Mview.utils);
		text_filter.addActionListener(this);
		text_selection.addActionListener(this);
		list_dirs.addItemListener(this);
		list_dirs.addActionListener(this);
	}

	protected GridBagConstraints place(int x, int y, int width, double weighty) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.weightx = 1.0;
		gbc.weighty = weighty;
		gbc.fill = (weighty > 0) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 5, 2, 5);
		return gbc;
	}

	public synchronized void setVisible(boolean b) {
		if (b)
			MiscUtils.locateDialog(this);
		super.setVisible(b);
	}

	/**
	 * Set the filter: a folder (ending in a slash) and optionally a pattern.
	 */

	public void setFilterSpec(String spec) {
		int slash = spec.lastIndexOf('/');
		filter_dir = spec.substring(0, slash + 1);
		if (slash + 1 < spec.length())
			filter_suffix = spec.substring(slash + 1);
		text_filter.setText(filter_dir + filter_suffix);
	}

	/**
	 * Set the pattern of the files shown, e.g. "*.mout".
	 */

	public void setFilterSuffix(String suffix) {
		filter_suffix = suffix;
		text_filter.setText(filter_dir + filter_suffix);
	}

	/**
	 * List the filter's folder; the selection is the folder.
	 */

	public void loadFileSelection() {
		listFolder();
		text_selection.setText(filter_dir);
	}

	/**
	 * List the folder of a file; the selection is the file.
	 */

	public void loadFileSelection(String path) {
		filter_dir = path.substring(0, path.lastIndexOf('/') + 1);
		listFolder();
		text_selection.setText(path);
	}

	/**
	 * Ask the server for the folder filter_dir and fill the lists.
	 * Returns false when the server refused the folder.
	 */

	protected boolean listFolder() {
		list_dirs.removeAll();
		if (list_files != null)
			list_files.removeAll();

		if (!Mview.getConnectedState()) {
			ErrorDialog.show("You must connect to server before browsing folders");
			return false;
		}

		CommWriteStream write_stream = Mview.getWriteStream();
		WritePacket write_packet = write_stream.getWritePacket();
		byte sequence = write_packet.setNewPacket((byte) 3);	// list folder
		write_packet.addStringToPacket(filter_dir);
		write_packet.sendPacket(write_stream);

		ReadPacket read_packet = new ReadPacket(Mview.getReadStream());
		byte opcode = read_packet.getOpcodeFromPacket();
		byte seq = read_packet.getSequenceFromPacket();
		short length = read_packet.getLengthFromPacket();

		if ((length == 0) || (seq != sequence)) {
			read_packet.reportBadPacket();
			((Mview) parent).fatalError();
			return false;
		}

		switch (opcode) {
		case 24: // folder listing
			filter_dir = slashed(read_packet.getStringFromPacket());
			Pattern files = pattern(filter_suffix);
			for (;;) {
				int type = read_packet.getByteFromPacket();
				String name = read_packet.getStringFromPacket();
				if (name.length() == 0)
					break;
				if (type == 1)
					list_dirs.add(name);
				else if ((list_files != null) && files.matcher(name).matches())
					list_files.add(name);
			}
			text_filter.setText(dirs_only ? folderSelection() : filter_dir + filter_suffix);
			return true;

		case 21: // fail
			ErrorDialog.show("Cannot list folder " + filter_dir,
				read_packet.getIntFromPacket());
			return false;

		default:
			read_packet.reportBadPacket();
			return false;
		}
	}

	// the full path of a folder in the list
	protected String folderPath(String name) {
		if (name.equals("."))
			return dirPath();
		if (name.equals("..")) {
			String dir = dirPath();
			int slash = dir.lastIndexOf('/');
			return (slash > 0) ? dir.substring(0, slash) : "/";
		}
		return filter_dir + name;
	}

	// the folder listed, without the final slash
	protected String dirPath() {
		if (filter_dir.length() < 2)
			return filter_dir;
		return filter_dir.substring(0, filter_dir.length() - 1);
	}

	// the selection after listing a folder
	protected String folderSelection() {
		return dirs_only ? dirPath() : filter_dir;
	}

	protected static String slashed(String dir) {
		return dir.endsWith("/") ? dir : dir + "/";
	}

	// a shell pattern (* and ?) as a regular expression
	protected static Pattern pattern(String glob) {
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < glob.length(); i++) {
			char c = glob.charAt(i);
			if (c == '*')
				regex.append(".*");
			else if (c == '?')
				regex.append('.');
			else
				regex.append(Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(regex.toString());
	}

	protected void selected(String path) {
		file_callback.fileSelectedCallback(path);
	}

	public void actionPerformed(ActionEvent ae) {
		Object target = ae.getSource();
		if (target == text_filter) {
			MultiButton_Clicked(2);
		}
		else if (target == text_selection) {
			MultiButton_Clicked(1);
		}
		else if (target == list_dirs) {
			// double click: go into the folder
			filter_dir = slashed(folderPath(ae.getActionCommand()));
			if (listFolder())
				text_selection.setText(folderSelection());
		}
		else if (target == list_files) {
			// double click: choose the file
			text_selection.setText(filter_dir + ae.getActionCommand());
			MultiButton_Clicked(1);
		}
	}

	public void itemStateChanged(ItemEvent ie) {
		if (ie.getStateChange() != ItemEvent.SELECTED)
			return;
		Object target = ie.getSource();
		if (target == list_dirs) {
			String path = folderPath(list_dirs.getSelectedItem());
			if (dirs_only)
				text_selection.setText(path);
			else
				text_filter.setText(slashed(path) + filter_suffix);
		}
		else if (target == list_files) {
			text_selection.setText(filter_dir + list_files.getSelectedItem());
		}
	}
}
