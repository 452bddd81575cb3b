import java.awt.Frame;
import java.io.DataInputStream;

/**
 * UnixDirectoryDialog is a Motif-style folder selection box for the folders
 * of the server's host: the folder, its sub-folders and the selection.
 * It lists the folders as UnixFilespecDialog does, without the files.
 */

public class UnixDirectoryDialog extends UnixFilespecDialog {

	// told the full path on OK
	protected unixDirCallback dir_callback;

	public UnixDirectoryDialog(Frame parent, unixDirCallback callback, String title,
		boolean modal, DataInputStream read_stream, CommWriteStream write_stream) {
		super(parent, title, true);
		dir_callback = callback;
		text_filter.setText(dirPath());
	}

	/**
	 * List the current folder; the selection is the folder.
	 */

	public void loadDirSelection() {
		listFolder();
		text_selection.setText(dirPath());
	}

	/**
	 * List a folder (the current one when empty); the selection is the folder.
	 */

	public void loadDirSelection(String dir) {
		if (dir.length() > 0)
			filter_dir = slashed(dir);
		loadDirSelection();
	}

	protected void selected(String path) {
		dir_callback.dirSelectedCallback(path);
	}
}
