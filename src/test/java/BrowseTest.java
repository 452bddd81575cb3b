/*
 * Tests the host's file and folder selection dialogs, which list folders through Mview's
 * connection to the server. Setup builds one temporary folder with two subfolders, one analysis
 * file and one text file, then starts Mview and connects it through ServerHarness. The tests check
 * what the Open dialog lists and the file it opens, moving between subfolders and calling back
 * with the chosen folder, and the server's error texts for a missing folder and for a plain file.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The host's file and folder selection boxes, listing through the server (request 3). */
class BrowseTest
{
    static Mview mview;
    static String dir;

    @BeforeAll
    static void start() throws Exception
    {
	Path tmp = Files.createTempDirectory("browse");
	// Symbolic links are resolved so dir matches the full paths the dialogs show; a linked
	// temporary folder would otherwise fail the string comparisons.
	dir = tmp.toRealPath().toString();
	Files.createDirectory(tmp.resolve("sub1"));
	Files.createDirectory(tmp.resolve("sub2"));
	// One allocation and its free make a loadable analysis file; notes.txt is there so the *.mout
	// filter has something to leave out.
	Files.writeString(tmp.resolve("run.mout"),
	    "A\t4096\t100\nS\t400100\tmain\tprog\tmain.c\t10\nF\t4096\nS\t400200\tmain\tprog\tmain.c\t12\n");
	Files.writeString(tmp.resolve("notes.txt"), "x\n");
	mview = ServerHarness.startMview();
	ServerHarness.connect(mview);
    }

    /**
     * Blocks until the task has run on the event thread, so the assertions after it see the
     * dialog's finished state.
     */
    static void onEdt(Runnable r) throws Exception
    {
	EventQueue.invokeAndWait(r);
    }

    @Test
    void openListsFolderAndOpensChosenFile() throws Exception
    {
	// The Open dialog is expected to start in this folder, as the filter text checked below shows.
	Mview.getProject().setString("instrument_dir", dir);
	onEdt(() -> mview.Open_Action(null));
	UnixFilespecDialog d = mview.file_open_dialog;
	// The two dot entries come first and the subfolders follow; notes.txt is absent from the file
	// list because of the filter.
	assertEquals(Arrays.asList(".", "..", "sub1", "sub2"), Arrays.asList(d.list_dirs.getItems()));
	assertEquals(Arrays.asList("run.mout"), Arrays.asList(d.list_files.getItems()));
	assertEquals(dir + "/*.mout", d.text_filter.getText());

	// click the file, then OK: Mview opens it
	onEdt(() -> {
	    d.list_files.select(0);
	    // List.select sends no item event in AWT, so the selection event the dialog listens for is
	    // sent by hand.
	    d.itemStateChanged(new ItemEvent(d.list_files, ItemEvent.ITEM_STATE_CHANGED, "run.mout", ItemEvent.SELECTED));
	    d.MultiButton_Clicked(1);
	});
	assertNull(ServerHarness.errorText());
	assertEquals(dir + "/run.mout", Mview.getProject().getString("datafile"));
    }

    @Test
    void folderDialogGoesIntoSubFolderAndCallsBack() throws Exception
    {
	String[] chosen = new String[1];
	UnixDirectoryDialog[] d = new UnixDirectoryDialog[1];
	onEdt(() -> {
	    // The callback only records the chosen name; the streams give the dialog its line to the
	    // server.
	    d[0] = new UnixDirectoryDialog(mview, name -> chosen[0] = name, "Folder", true,
		Mview.getReadStream(), Mview.getWriteStream());
	    d[0].loadDirSelection(dir);
	    // double click sub2, then ".." back, then sub1 and OK
	    d[0].actionPerformed(new ActionEvent(d[0].list_dirs, ActionEvent.ACTION_PERFORMED, "sub2"));
	});
	// sub2 is empty, so only the two dot entries are left.
	assertEquals(Arrays.asList(".", ".."), Arrays.asList(d[0].list_dirs.getItems()));
	assertEquals(dir + "/sub2", d[0].text_selection.getText());
	onEdt(() -> {
	    d[0].actionPerformed(new ActionEvent(d[0].list_dirs, ActionEvent.ACTION_PERFORMED, ".."));
	    d[0].actionPerformed(new ActionEvent(d[0].list_dirs, ActionEvent.ACTION_PERFORMED, "sub1"));
	    d[0].MultiButton_Clicked(1);
	});
	assertEquals(dir + "/sub1", chosen[0]);
	d[0].dispose();
    }

    @Test
    void refusedFolderShowsServerError() throws Exception
    {
	UnixDirectoryDialog[] d = new UnixDirectoryDialog[1];
	onEdt(() -> {
	    // Any callback here fails the test, since no folder should be chosen.
	    d[0] = new UnixDirectoryDialog(mview, name -> fail(name), "Folder", true,
		Mview.getReadStream(), Mview.getWriteStream());
	    d[0].loadDirSelection(dir + "/none");
	});
	String text = ServerHarness.errorText();
	assertTrue(text.contains("Cannot list folder " + dir + "/none/"), text);
	assertTrue(text.contains("Cannot get directory file status"), text);
	// After the refusal the folder list stays empty.
	assertEquals(0, d[0].list_dirs.getItemCount());

	// A file given as a folder gets a different server error.
	onEdt(() -> d[0].loadDirSelection(dir + "/notes.txt"));
	assertTrue(ServerHarness.errorText().contains("Cannot open directory"));
	d[0].dispose();
    }
}
