/*
 * Runs the main window of a memory profiler: an AWT frame with an allocation/free plot pane above
 * a call-detail pane, a draggable splitter between them, a five-field status bar and pull-down
 * menus. The frame registers itself as the listener for its menus, mouse and component events, and
 * dispatches each to a handler method. All server traffic goes over the shared static
 * read_stream/write_stream pair as one request and one reply: build a packet with a fresh sequence
 * byte, send it, read a reply, and treat an empty reply or a mismatched sequence as fatal through
 * fatalError, which drops the connection and disables data-dependent menus. Project settings live
 * in a static Project built by setupProject or setCockpitProperties, replaced from .mvw files and
 * saved back, and other classes reach this shared state through static getters. With -host and
 * -port on the command line it also opens a cockpit Client session and takes its project settings
 * from that client.
 */
import cockpit.Client;
import cockpit.ClientListener;
import cockpit.EasyClientAdapter;
import cockpit.accounts.Profile;
import cockpit.accounts.ProfileTable;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import symantec.itools.awt.BorderPanel;
import symantec.itools.awt.StatusBar;
import symantec.itools.awt.shape.HorizontalLine;
import symantec.itools.lang.OS;

/**
 * The frame is its own listener for menu actions, checkbox menu items, mouse and splitter drags,
 * and its own resize/move/show events; most state is static so collaborating classes can read it
 * without a frame reference.
 */
public class Mview extends Frame implements MviewDef, unixFileCallback, MouseMotionListener, MouseListener, ActionListener, ItemListener, ComponentListener, ClientListener {
    // user's home directory, holds the default project file
    protected static String home = System.getProperty("user.home");

    /**
     * Resolved once at class load from the working directory; the icon that setVisible loads is
     * looked up in the images folder beneath it.
     */
    protected static String mviewPath = System.getProperty("user.dir");
    protected static String mviewImagesPath = mviewPath + File.separator + "images";
    protected static String mviewIconFile = mviewImagesPath + File.separator + "mviewicon.gif";

    // mview properties
    protected static String  prop_file = new String("Mview.mvw");

    // application and data file to profile
    protected static String image = new String("/usr/bin/mcam");

    // Current working directory for uploading & downloading
    protected static String current_dir = new String("/");

    // Miscellanious graphics utility functions
    protected static MiscUtils utils;

    /**
     * Created once in the constructor and shared through static getters; plot_canvas and
     * index_canvas are taken from alloc_free_plot.
     */
    protected static AllocFreePlot alloc_free_plot;
    protected static SingleSample single_sample;
    /**
     * Replaced wholesale by setupProject; autoConnectAndLoad keeps the object but swaps its
     * contents.
     */
    protected static Project project;
    protected static Database database;

    /**
     * connected is changed by setConnectedState and cleared directly by window closing; menu
     * handlers read it after modal dialogs return to notice a lost connection.
     */
    protected static Comm comm;
    protected static boolean connected;

    /**
     * Supplied through setReadStream/setWriteStream; setConnectedState(false) closes both and sets
     * them to null, so any packet exchange needs a live connection.
     */
    protected static DataInputStream read_stream;
    protected static CommWriteStream write_stream;

    // Dialogs and canvases
    protected UnixFilespecDialog file_open_dialog;
    /**
     * Both file dialogs are built lazily and reused; they are set to null on disconnect or project
     * load so the next use rebuilds them with the current streams and directories.
     */
    protected UnixFilespecDialog file_save_dialog;
    /**
     * Static so getInstDialog can hand it to other classes; may be null until Prep Executable is
     * first chosen.
     */
    protected static InstrumentDialog inst_dialog;
    protected RunDialog run_dialog;
    protected PlotCanvas plot_canvas;
    protected IndexCanvas index_canvas;
    protected static CategoryDialog category_dialog;
    protected static ColorDialog color_dialog;
    protected static VirtualColors virtual_colors;
    protected static PopupStack popup_stack;
    protected static GPAHelp gpa_help;
    /**
     * Tells fileSelectedCallback which branch to take: true from Open_Action and loadNewProject,
     * false from FileSave_Action.
     */
    protected boolean  opening_file;

    /**
     * Set when a project is loaded while disconnected, cleared by loadNewProject and
     * clearAutoConnect; read through getAutoConnect.
     */
    protected static boolean auto_connect;
    /**
     * Guards the one-time load of the saved project in setVisible; setCockpitProperties also sets
     * it on success so that load is skipped.
     */
    protected static boolean proj_initialized;

    // sizing constants
    protected int split_height = 15;
    
    // dragging of splitter bar
    protected int old_y;                // last position when dragging
    /**
     * old_y holds the pointer y captured at the press that started the drag; mouseDragged measures
     * movement from it.
     */
    protected int orig_y;               // original position when dragging
    protected boolean dragging_split;   // true if dragging splitter

    // previous window position, restored on the next resize
    protected Rectangle former_pos;

    /**
     * Host address and port of the cockpit client connection, set only by the three-argument
     * constructor.
     */
    protected InetAddress address;
    protected int port;

    /**
     * True only after the three-argument constructor runs; it selects cockpit behaviour in help
     * files, source display, passwords and shutdown.
     */
    protected static boolean in_cockpit;
    protected static Client client;
    public static EasyClientAdapter client_adapter;

    protected static ProfileTable profile_table;
    protected static Profile profile;

    /**
     * Ensures the end-session message is sent at most once even if windowClosing fires again.
     */
    protected boolean sent_end_session = false;

    protected static boolean debug;

    /**
     * The source directory list goes to the server once; sendDisplaySrc sets this only after the
     * server acknowledges it.
     */
    protected static boolean sent_use_list;   // True if use list sent to server

    /**
     * panel_top uses BorderLayout with top_line north, panel_display center and panel_status
     * south; panel_display has no layout manager, so resizePanels places panel_alloc,
     * panel_splitter and panel_single by hand.
     */
    Panel panel_top;
    HorizontalLine top_line;
    Panel panel_display;
    BorderPanel panel_splitter;
    Panel split_filler;
    Panel panel_alloc;
    Panel panel_single;
    Panel panel_status;
    StatusBar status_1;
    StatusBar status_2;
    StatusBar status_3;
    StatusBar status_4;
    StatusBar status_5;
    /**
     * Menu items are compared by identity in actionPerformed and modifyAreaView, so these fields
     * must stay the exact objects added to the menu bar.
     */
    MenuBar mainMenuBar;
    Menu menu_file;
    MenuItem menu_file_connect;
    MenuItem menu_file_open;
    MenuItem menu_file_saveas;
    MenuItem menu_file_exit;
    Menu menu_action;
    MenuItem menu_action_prep;
    MenuItem menu_action_run;
    Menu menu_project;
    MenuItem menu_project_open;
    MenuItem menu_project_colors;
    MenuItem menu_project_save;
    MenuItem menu_project_saveas;
    Menu menu_view;
    CheckboxMenuItem menu_view_virtual;
    CheckboxMenuItem menu_view_bytes;
    CheckboxMenuItem menu_view_events;
    CheckboxMenuItem menu_view_rate;
    CheckboxMenuItem menu_view_single;
    MenuItem menu_view_category;
    MenuItem menu_view_filter;
    Menu menu_help;
    MenuItem menu_help_topics;
    MenuItem menu_help_about;
    
    /**
     * Passes forced=true, the only value for which ShowConnectDialog shows anything.
     */
    void Connect_Action(ActionEvent ae)
    { // Connect menu item
	ShowConnectDialog(true);
    }
    
    /**
     * The dialog object is kept between uses, but its directory filter is reset from the
     * instrument directory on every open.
     */
    void Open_Action(ActionEvent ae)
    { // Open menu item

	// Put up file selection dialog
	if(file_open_dialog == null)
	    file_open_dialog = new UnixFilespecDialog(this, "Open Analysis File", true, read_stream, write_stream);

	// set up dir &  file selectors
	String datafile;
	// getInstrumentDir falls back to the execute directory and then to current_dir when the
	// project values are empty.
	if((datafile = getInstrumentDir()) != null)
	  {
	      // The filter spec is a directory ending in '/', so one is appended when missing;
	      // "/tmp/run" becomes "/tmp/run/".
	      if(!datafile.endsWith("/")) datafile += "/";
	      file_open_dialog.setFilterSpec(datafile);
	      file_open_dialog.setFilterSuffix("*.mout");
	  }

	// Display dialog
	opening_file = true;
	// opening_file is set first because the chosen file comes back through fileSelectedCallback,
	// which branches on that flag.
	file_open_dialog.loadFileSelection();
	file_open_dialog.setVisible(true);

	// note connection may have been broken while the dialog was up
	if(!connected)
	  {
	      // Dropping the dialog makes the next open build a new one around the new streams, since
	      // this one was given the old streams when it was made.
	      file_open_dialog = null;
	      return;
	  }
    }

    /**
     * Unlike the open dialog, the save dialog's directory filter is set only when the dialog is
     * first built, so later project directory changes reach it only after it is disposed.
     */
    void FileSave_Action(ActionEvent ae)
    { // Save menu item
	if(file_save_dialog == null)
	  {
	      file_save_dialog = new UnixFilespecDialog(this, "Save Analysis File As ...", true, read_stream, write_stream);

	      // set up dir &  file selectors
	      String datafile;
	      if((datafile = getInstrumentDir()) != null)
		{
		    if(!datafile.endsWith("/")) datafile += "/";
		    file_save_dialog.setFilterSpec(datafile);
		    file_save_dialog.setFilterSuffix("*");
		}
	  }

	// Display dialog
	opening_file = false;
	file_save_dialog.loadFileSelection();
	file_save_dialog.setVisible(true);

	// note connection may have been broken while the dialog was up
	if(!connected)
	  {
	      file_save_dialog = null;
	      return;
	  }
    }

    /**
     * Handles a file chosen in either UnixFilespecDialog; the branch is chosen by opening_file,
     * not by which dialog called.
     */
    public void fileSelectedCallback(final String filename)
    { // called when file selected

	if(opening_file)
	  {
	      // the name "test" loads test data without a server
	      boolean testing = filename.equals("test");
	      // The name "test" bypasses the connection check and uses a fixed count, so test data can
	      // load with no server.
	      if(!testing && !connected)
		{
		    ErrorDialog.show("You must connect to server before opening analysis file");
		    return;
		}

	      // get sample count from server
	      setStatus2Text("Opening datafile");
	      // openDatafile returns the server's sample count, or -1 after it has already reported a
	      // failure.
	      int sample_count = testing ? 220 : openDatafile(filename);
	      setStatus2Text("Datafile opened");
	      // Resets the wait cursor that openDatafile sets, on every outcome including failure.
	      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

	      // A zero count is a valid reply but leaves nothing to plot, so nothing else is changed.
	      if(sample_count == 0)
	        {
		    ErrorDialog.show("Server reports 0 samples in datafile");
		    return;
	        }

	      // Negative counts were already reported by openDatafile; only the status text is cleared
	      // here.
	      if(sample_count < 0)
	        {
	            setStatus2Text("");
		    return;
	        }
	      // Recording the datafile in the project lets a saved project reopen it later through
	      // loadNewProject.
	      project.setString("datafile", filename);

	      setStatus4Text(sample_count + " Samples");

	      // The database is loaded only after the datafile name and sample count are recorded; the
	      // testing flag goes with the count.
	      getDatabase().loadDatabaseNew(sample_count, testing);

	      // enable index buttons
	      single_sample.setEnableDirectionButtons(true);
	      alloc_free_plot.enableZoomIn(true);
	  }
	else
	  {              // saving file

	      // The save branch sends the name to the server and expects exactly one reply packet.
	      if(connected == false)
		{
		    ErrorDialog.show("You must connect to server before saving analysis file");
		    return;
		}

	      WritePacket write_packet = write_stream.getWritePacket();
	      byte sequence = write_packet.setNewPacket(SAVE_ANALYSIS_CMD);
	      write_packet.addStringToPacket(filename);
	      write_packet.sendPacket(write_stream);

	      ReadPacket read_packet = new ReadPacket(read_stream);
	      byte opcode = read_packet.getOpcodeFromPacket();
	      byte seq = read_packet.getSequenceFromPacket();
	      short length = read_packet.getLengthFromPacket();

	      // Any reply that is empty or carries another sequence number means the stream is out of
	      // step, so the connection is dropped.
	      if(length == 0 || seq != sequence)
		{
		    read_packet.reportBadPacket();
		    fatalError();
		    return;
		}

	      switch(opcode)
	        {
	          case 20:    // ack
		    return;

	          case 21:    // fail
		    // The fail reply carries an integer error code, which ErrorDialog shows with the
		    // message.
		    ErrorDialog.show("Failure saving analysis file", read_packet.getIntFromPacket());
		    return;

	          default:
		    // An unexpected opcode is only reported; unlike a bad sequence, it does not drop the
		    // connection.
		    read_packet.reportBadPacket();
		    break;
	        }
	    }
    }

   /*
    *    Open the data file and return number of samples
    */
    protected int openDatafile(String filename)
      {
	  // Sends the open request, then reads replies until a terminating one: progress replies
	  // update the status bar and loop, a data-available reply returns the sample count, a fail
	  // reply returns -1, and an empty or mis-sequenced reply breaks out to the fatal path.
	  ReadPacket read_packet;

	  WritePacket write_packet = write_stream.getWritePacket();
	  byte sequence = write_packet.setNewPacket(OPEN_ANALYSIS_CMD);
	  write_packet.addStringToPacket(filename);
	  write_packet.sendPacket(write_stream);

	  // The wait cursor stays up across all progress replies; the caller restores the default
	  // cursor.
	  setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	  while(true)
	    {
	      read_packet = new ReadPacket(read_stream);
	      byte opcode = read_packet.getOpcodeFromPacket();
	      byte seq = read_packet.getSequenceFromPacket();
	      short length = read_packet.getLengthFromPacket();

	      // Breaking here skips the switch and reaches the report-and-disconnect code after the
	      // loop.
	      if(length == 0 || seq != sequence) break;

	      switch(opcode)
	        {
	          case 21:    // fail
		    ErrorDialog.show("Failure opening data file", read_packet.getIntFromPacket());
		    return -1;
	
	          case 32:    // progress
		    // The percentage comes from the server as-is; setProgress clamps it to 0..100 before
		    // display.
		    int percent = read_packet.getIntFromPacket();
		    setProgress(percent);
		    break;

	          case DATA_AVAILABLE:    // datafile info
	      	    // Clears the progress text before the count is returned.
	      	    hideProgress();

                    return read_packet.getIntFromPacket();

	          default:
	            read_packet.reportBadPacket();
	            return -1;
	        }
	    }
	
	  // Bad packet or wrong sequence
	  read_packet.reportBadPacket();
	  // Reached only through the break above, so the connection is dropped and -1 is returned.
	  fatalError();
	  return -1;
      }
    
    /**
     * Help is closed before the quit dialog opens; the modal QuitDialog decides whether the
     * program ends.
     */
    void Exit_Action(ActionEvent ae)
    { // Exit menu item
	if(gpa_help != null) gpa_help.helpQuit();

	QuitDialog quit = new QuitDialog(this, true);

	quit.setVisible(true);
    }

    /**
     * The instrument dialog is built once; initSharedList is called only after the first
     * setVisible(true) returns.
     */
    void Instrument_Action(ActionEvent ae)
    { // Prep Executable menu item

	if(inst_dialog == null)
	  {
	      inst_dialog = new InstrumentDialog(this, true);
	      inst_dialog.setVisible(true);
	      inst_dialog.initSharedList();
	  }
	else
	    inst_dialog.setVisible(true);
	  
	// A lost connection discards the dialog so it is rebuilt on the next use.
	if(!connected)
	  {
	      inst_dialog = null;
	      return;
	  }
    }

    /**
     * The run dialog is reused between uses and discarded if the connection drops while it is up.
     */
    void Run_Action(ActionEvent ae)
    { // Run Executable menu item
	if(run_dialog == null) run_dialog = new RunDialog(this, true);
	  
	run_dialog.setVisible(true);

	if(!connected)
	  {
	      run_dialog = null;
	      return;
	  }
    }

    /**
     * getFile returns null when the user cancels, which leaves the current project untouched.
     */
    void ProjectOpen_Action(ActionEvent ae)
    { // Open menu item
	// Put up file selection dialog
	FileDialog fd = new FileDialog(this, "Open Project", FileDialog.LOAD);
	fd.setFile("*.mvw");
	fd.setVisible(true);
	String proj_name = fd.getFile();
	if(proj_name == null) return;

	// Auto connet to server & load new project
	autoConnectAndLoad(fd.getDirectory() + proj_name);
    }

    /**
     * Replaces the current project settings with a .mvw file, disposes dialogs built from the old
     * settings, then either opens its datafile now or asks for a connection first.
     */
    public void autoConnectAndLoad(String proj_file)
      {
	// Save current area view states
	boolean[] old_areas = project.getBooleanArray("area_visible");
	// Old visibility states are captured before the properties are replaced, so UpdateAreaViews
	// can move from the old state to the new one.
	boolean  old_stack = project.getBoolean("single_visible");

	// load new project
	try(FileInputStream file = new FileInputStream(proj_file))
	  {
	        // Reading into a separate Properties first means a failed read returns before clear(),
	        // leaving the current project as it was.
	        Properties loaded = new Properties();
	        loaded.load(file);
	        project.clear();
	        project.putAll(loaded);
	  }
	catch(IOException e)
	  {
	        // Give up
	        return;
	  }

	// The project name becomes the file just read, so a later Save writes back to that same file.
	project.setString("project_name", proj_file);

	// get rid of these so they can be recreated with new parameters
	file_open_dialog = (UnixFilespecDialog)windowDispose(file_open_dialog);
	// Together with the open dialog above, each cached dialog is disposed and its field set to
	// null so the next use builds it from the new project's settings.
	file_save_dialog = (UnixFilespecDialog)windowDispose(file_save_dialog);
	inst_dialog = (InstrumentDialog)windowDispose(inst_dialog);
	run_dialog = (RunDialog)windowDispose(run_dialog);
	category_dialog = (CategoryDialog)windowDispose(category_dialog);
	virtual_colors = (VirtualColors)windowDispose(virtual_colors);
	popup_stack = (PopupStack)windowDispose(popup_stack);

	// When disconnected, auto_connect marks the load as pending and the connect dialog is shown;
	// the datafile is not opened here and the area views are not updated here.
	if(connected == false)
	  {
	    auto_connect = true;
	    ShowConnectDialog(true);
	  }
	else
	  {
	    // Opens the datafile before the visibility change, so the views are rebuilt against the
	    // new data.
	    loadNewProject();
	    UpdateAreaViews(old_areas, old_stack);
	  }
      }

    /**
     * Opens the project's saved datafile, if any, and marks the project unchanged afterwards.
     */
    void loadNewProject()
      {
	// load new datafile
	String datafile = project.getString("datafile");

        // Cleared first, so a pending auto-connect is finished even when the project has no
        // datafile.
        auto_connect = false;

	// An empty datafile name returns early and leaves the props-changed flag as it was.
	if(datafile.length() == 0) return;

	opening_file = true;
	// Forces the open branch of fileSelectedCallback, which rewrites "datafile" with the same
	// name.
	fileSelectedCallback(datafile);

	// Reset after the open because fileSelectedCallback itself stores "datafile" into the project.
	project.setPropsChanged(false);
      }

    /**
     * Always returns null, so callers dispose a window and clear their field in one assignment.
     */
    Window windowDispose(Window win)
      {
	if(win != null) win.dispose();
	return null;
      }

    void ProjectColors_Action(ActionEvent ae)
    { // Colors menu item
	  // A fresh modal ColorDialog each time; the static field keeps the latest one for
	  // getColorDialog.
	  color_dialog = new ColorDialog(this, true);
	  color_dialog.setVisible(true);
    }


    /**
     * Writes the project properties to the path in project_name, with that name in the header
     * comment; any IOException becomes an error dialog.
     */
    void ProjectSave_Action(ActionEvent ae)
    { // Save menu item
	String proj_name = project.getString("project_name");
	  
	try
	  {
		FileOutputStream file = new FileOutputStream(proj_name);
	        getProject().save(file, "Mview project " + proj_name);
	        file.close();
	  }
	catch(IOException e)
	  {
		ErrorDialog.show("Failed to save project " + proj_name);
	  }
    }

    /**
     * The name chosen in the dialog is stored in project_name before the save, so it stays even if
     * the write then fails.
     */
    void ProjectSaveAs_Action(ActionEvent ae)
    { // Save As menu item
	String proj_name = project.getString("project_name");
	FileDialog fd = new FileDialog(this, "Save Project As", FileDialog.SAVE);
	fd.setFile(proj_name);
	fd.setVisible(true);
	String filespec = fd.getFile();
	if(filespec == null) return;

	project.setString("project_name", fd.getDirectory() + filespec);

	ProjectSave_Action(ae);
    }

    /**
     * Applies a View checkbox change; the checkbox already shows its new state. Returns true when
     * the change was applied and false for an unknown item or a refused change.
     */
    protected boolean modifyAreaView(CheckboxMenuItem checkbox)
      {	// method as part of uniform update logic for all 4 areas

	boolean state = checkbox.getState();   // state after menu item change

	// display selected area (0 virtual, 1 bytes, 2 events, 3 rate)
	int area;
	// Each area checkbox maps to its area constant and goes through project.showArea/hideArea
	// below.
	if(checkbox == menu_view_virtual) area = AREA_VIRT;
	else if(checkbox == menu_view_bytes) area = AREA_BYTES;
	else if(checkbox == menu_view_events) area = AREA_EVENTS;
	else if(checkbox == menu_view_rate) area = AREA_RATE;
	else if(checkbox == menu_view_single)
	  {
	    // Call Detail shows or hides the lower pane and its splitter together;
	    // componentResized(null) re-runs the layout, and the null event is never read.
	    project.setBoolean("single_visible", state);    // set visibility
	    panel_single.setVisible(state);
	    panel_splitter.setVisible(state);
	    componentResized(null);
	    return true;
	  }
	else return false;

	// showArea/hideArea report whether the change was accepted; if not, the checkbox is set back
	// to its old state so the menu matches the project.
	boolean status =
	  state ? project.showArea(area) : project.hideArea(area);
	if(status)
	  {
	    componentResized(null);
	    return true;
          }

	// Revert original area visibility on error
	checkbox.setState(!state);
	return false;
      }

    /**
     * Moves the area views from the states saved before a project load to the states that project
     * holds, keeping the menu checkboxes, panels and stored settings in step.
     */
    void UpdateAreaViews(boolean[] old_areas, boolean old_stack)
      {	// method as part of uniform update logic for all 4 areas
	// Save new area visibility states (from the loaded project)
	boolean[] new_areas = project.getBooleanArray("area_visible");
	// The loaded values are set aside and the old ones put back, so each showArea/hideArea call
	// below starts from what is actually on screen.
	boolean  new_stack = project.getBoolean("single_visible");

	// Load original area visibility states
	project.setBooleanArray("area_visible", old_areas);
	project.setBoolean("single_visible", old_stack);

	// Now update each area view based on new requested visibility states
	for(int area = 0; area < AREAS; area++)
	  {	
	    // new_areas is read for indices 0..AREAS-1, so the loaded "area_visible" array must have
	    // at least AREAS entries.
	    boolean new_state = new_areas[area];

	    if(new_state)
		project.showArea(area);
	    else
		project.hideArea(area);

	    // Now display selected areas
	    switch(area)
	      {
		case AREA_VIRT:
		  menu_view_virtual.setState(new_state);    // set visibility
		  break;
		case AREA_BYTES:
		  menu_view_bytes.setState(new_state);    // set visibility
		  break;
		case AREA_EVENTS:
		  menu_view_events.setState(new_state);    // set visibility
		  break;
		case AREA_RATE:
		  menu_view_rate.setState(new_state);    // set visibility
		  break;
	      }
	  }

	// The Call Detail pane is switched directly, without showArea/hideArea.
	panel_single.setVisible(new_stack);
	panel_splitter.setVisible(new_stack);
	menu_view_single.setState(new_stack);
	// The loaded values are written back whatever showArea/hideArea returned, so the project ends
	// up matching the loaded file.
	project.setBooleanArray("area_visible", new_areas);
	project.setBoolean("single_visible", new_stack);
	componentResized(null);		// as the Call Detail menu item does

	// Invalidate everything and drop cached images and the index first, then repaint and validate,
	// so the plots are redrawn at the new area sizes.
	invalidate();
	alloc_free_plot.invalidate();
	alloc_free_plot.invalidateComponents();
	plot_canvas.invalidate();
	plot_canvas.invalidateImage();
	index_canvas.invalidate();
	IndexCanvas.invalidateIndex();
	index_canvas.repaint();
	plot_canvas.repaint();
	alloc_free_plot.validateComponents();
	validate();
      }

    /**
     * The category dialog is non-modal and reused; each time it is shown it reloads details for
     * the plot's current marker.
     */
    void Category_Action(ActionEvent ae)
      { // Category menu item
	if(category_dialog == null)
	    category_dialog = new CategoryDialog(this, false);
	category_dialog.setVisible(true);
	category_dialog.loadSampleInfo(plot_canvas.getMarker());
      }

    /**
     * A new non-modal filter dialog every time; no reference is kept.
     */
    void Filter_Action(ActionEvent ae)
      { // Filter menu item
	FilterDialog filter_dialog = new FilterDialog(this, false);
	filter_dialog.setVisible(true);
      }

    void About_Action(ActionEvent ae)
    { // About menu item
	new AboutDialog(this, true).setVisible(true);
    }    

    /**
     * The colour popup is built on first use and reused, shown at the given point.
     */
    void popupVirtualColors(Point p)
      {	// Put up popup menu to choose range of colors for virtual memory
	if(virtual_colors == null) virtual_colors = new VirtualColors(this);
	virtual_colors.setVisible(true, p);
      }

    /**
     * Only hides a popup that exists and is visible; mousePressed calls this so any click
     * dismisses it.
     */
    void hideVirtualColors()
      { // Remove virtual colors pull down menu
	if(virtual_colors != null && virtual_colors.isVisible())
	  {
	    virtual_colors.setVisible(false);
	  }
      }

    /**
     * The group stack popup is built on first use and reused for any group.
     */
    void popupGroupStack(int group, Point p)
      {	// Put up popup showing the stack of a group
	if(popup_stack == null) popup_stack = new PopupStack(this);
	popup_stack.show(group, p);
      }

    void hideGroupStack()
      { // Remove group stack pull down menu
	if(popup_stack != null && popup_stack.isVisible())
	  {
	    popup_stack.setVisible(false);
	  }
      }

    /**
     * Creates the Project with default values for every setting, stored as strings because the
     * project is a Properties table.
     */
    public void setupProject(String project_file_name)
      {
	Properties dp = new Properties();
	dp.put("project_name", project_file_name);
	// Both permission masks are stored as decimal strings of the hex constants.
	dp.put("virtual_perm", String.valueOf(0xff));
	dp.put("min_perm", "0");
	dp.put("excl_others", "0");
	dp.put("lack_fcn_perm", "0");
	dp.put("lack_src_perm", "0");
	dp.put("comp_low_perm", "0");
	dp.put("compare_perm", String.valueOf(0x1f));
	// Height of the upper pane in thousandths of the display height; resizePanels turns 700 into
	// 70% of it.
	dp.put("alloc_free_height", "700");
	// Lists are colon-separated strings with one entry per area, four here: "30:30:20:20" for
	// heights and "1:1:1:1" for all visible.
	dp.put("area_heights", "30" + ":" +  "30" + ":" +  "20" + ":" + "20");
	dp.put("area_visible", "1" + ":" +  "1" + ":" +  "1" + ":" + "1");
	dp.put("single_visible", "1");
	dp.put("bkg_color", String.valueOf(Color.lightGray.getRGB()));

	// Bar colours are joined as colon-separated RGB ints, one per group from 0 to TOTAL_GROUPS-1;
	// rate_colors does the same for exactly three entries.
	String temp = new String(String.valueOf(BAR_COLORS[0].getRGB()));
	for(int i = 1; i < TOTAL_GROUPS; i++)
	    temp = temp.concat(":" + String.valueOf(BAR_COLORS[i].getRGB()));
	dp.put("bar_colors", temp);

	temp = new String(String.valueOf(RATE_COLORS[0].getRGB()));
	temp = temp.concat(":" + String.valueOf(RATE_COLORS[1].getRGB()));
	temp = temp.concat(":" + String.valueOf(RATE_COLORS[2].getRGB()));
	dp.put("rate_colors", temp);

	// The default table goes to the Project with the file name; this replaces any earlier project
	// object.
	project = new Project(dp, project_file_name);
      }

    /**
     * Shows the modal connect dialog, seeded with the target program path from the command line or
     * its default.
     */
    public void ShowConnectDialog(boolean forced)
      { // Connect menu item
	// Calls with forced=false do nothing.
	if(!forced) return;
	
	ConnectDialog cd = new ConnectDialog(this, "Connect to Server", true, image);

	  cd.setVisible(true);
	
    }

    // no-arg constructor
    public Mview()
      {
	// An empty home or a bare "c:\" root falls back to the working directory, and a trailing
	// separator is added so home + prop_file is a path: "/home/u" gives "/home/u/Mview.mvw".
	if(home.length() == 0 || home.equalsIgnoreCase("c:\\"))
	    home = System.getProperty("user.dir");
	if(home.endsWith(File.separator) == false) home += File.separator;

	// Outside Windows the frame takes the system menu colour and a 10-point font; the background
	// is set again to light gray further down.
	if(!OS.isWindows())
	  {
	    // default colors
	    Color bg_color = SystemColor.menu;
	    setBackground(bg_color);

	    // default fonts
	    Font font = new Font("Helvetica", Font.PLAIN, 10);
	    setFont(font);
        }

	// Shared helpers and the Database are created before any panel, since AllocFreePlot and
	// SingleSample are built later in this constructor.
	utils = new MiscUtils();

	database = new Database(this);

	// connected ?
	connected = false;
	comm = new Comm();

	// ErrorDialog and FilterSpecDialog need a parent frame before any error can be shown.
	ErrorDialog.setParent(this);
	ErrorDialog.setErrorCodes(ERROR_CODES);
	FilterSpecDialog.setParent(this);

	setLayout(new BorderLayout(0, 0));

	setVisible(false);
	// The initial client area is 676x468 plus the window insets; the frame stays hidden until
	// setVisible(true).
	setSize(insets().left + insets().right + 676, insets().top + insets().bottom + 468);
	setBackground(Color.lightGray);
	panel_top = new Panel();
	panel_top.setLayout(new BorderLayout(0, 0));
	// Fixed bounds inside BorderLayout parents are replaced when those parents lay out; only
	// children of panel_display keep hand-set bounds.
	panel_top.setBounds(insets().left, insets().top, 676, 468);
	add("Center", panel_top);
	top_line = new HorizontalLine();
	// Each bean setter declares PropertyVetoException, so every call is wrapped and a veto is
	// ignored, leaving the default.
	try
	  {
	    top_line.setBevelStyle(0);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	top_line.setBounds(0, 0, 676, 2);
	panel_top.add("North", top_line);
	panel_display = new Panel();
	panel_display.setLayout(null);
	panel_display.setBounds(0, 10, 676, 418);
	panel_top.add("Center", panel_display);
	panel_splitter = new BorderPanel();
	try
	  {
	    panel_splitter.setBevelStyle(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    panel_splitter.setIPadBottom(2);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    panel_splitter.setIPadSides(0);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    panel_splitter.setPaddingRight(0);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    panel_splitter.setPaddingBottom(2);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    panel_splitter.setPaddingTop(2);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    panel_splitter.setPaddingLeft(0);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	panel_splitter.setLayout(new GridLayout(1, 1, 0, 0));
	// Placeholder bounds; resizePanels moves the splitter under the plot pane once the real
	// display size is known.
	panel_splitter.setBounds(-25, 253, 648, 12);
	panel_display.add(panel_splitter);
	split_filler = new Panel();
	split_filler.setLayout(null);
	split_filler.setBounds(0, 0, 647, 3);
	// split_filler fills the splitter's 1x1 grid, so presses on the bar land on it or the
	// splitter, both watched by this frame.
	panel_splitter.add(split_filler);
	panel_alloc = new Panel();
	panel_alloc.setLayout(new GridLayout(1, 1, 0, 0));
	panel_alloc.setBounds(0, 0, 20, 40);
	panel_display.add(panel_alloc);
	panel_single = new Panel();
	panel_single.setLayout(new GridLayout(1, 1, 0, 0));
	panel_single.setBounds(0, 270, 611, 140);
	panel_display.add(panel_single);
	panel_status = new Panel();
	// A 1x5 GridLayout gives the five status bars equal widths, so their hand-set bounds do not
	// last.
	panel_status.setLayout(new GridLayout(1, 5, 0, 0));
	panel_status.setBounds(0, 428, 676, 40);
	panel_top.add("South", panel_status);
	// status_1 starts as "Not Connected", the same text setConnectedState(false) puts back.
	status_1 = new StatusBar();
	try
	  {
	    status_1.setBevelStyle(0);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_1.setIPadBottom(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_1.setIPadSides(5);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_1.setStatusText("Not Connected");
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	status_1.setLayout(new BorderLayout(0, 0));
	try
	  {
	    status_1.setPaddingRight(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_1.setPaddingBottom(2);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_1.setPaddingTop(2);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_1.setIPadTop(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_1.setPaddingLeft(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	status_1.setBounds(0, 0, 135, 40);
	panel_status.add(status_1);
	status_2 = new StatusBar();
	try
	  {
	    status_2.setBevelStyle(0);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_2.setIPadBottom(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_2.setIPadSides(5);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	status_2.setLayout(new BorderLayout(0, 0));
	try
	  {
	    status_2.setPaddingRight(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_2.setPaddingBottom(2);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_2.setPaddingTop(2);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_2.setIPadTop(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_2.setPaddingLeft(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	status_2.setBounds(135, 0, 135, 40);
	panel_status.add(status_2);
	status_3 = new StatusBar();
	try
	  {
	    status_3.setBevelStyle(0);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_3.setIPadBottom(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_3.setIPadSides(5);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	status_3.setLayout(new BorderLayout(0, 0));
	try
	  {
	    status_3.setPaddingRight(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_3.setPaddingBottom(2);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_3.setPaddingTop(2);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_3.setIPadTop(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_3.setPaddingLeft(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	status_3.setBounds(270, 0, 135, 40);
	panel_status.add(status_3);
	status_4 = new StatusBar();
	try
	  {
	    status_4.setBevelStyle(0);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_4.setIPadBottom(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_4.setIPadSides(5);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	status_4.setLayout(new BorderLayout(0, 0));
	try
	  {
	    status_4.setPaddingRight(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_4.setPaddingBottom(2);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_4.setPaddingTop(2);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_4.setIPadTop(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_4.setPaddingLeft(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	status_4.setBounds(405, 0, 135, 40);
	panel_status.add(status_4);
	status_5 = new StatusBar();
	try
	  {
	    status_5.setBevelStyle(0);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_5.setIPadBottom(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_5.setIPadSides(5);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	status_5.setLayout(new BorderLayout(0, 0));
	try
	  {
	    status_5.setPaddingRight(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_5.setPaddingBottom(2);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_5.setPaddingTop(2);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_5.setIPadTop(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	try
	  {
	    status_5.setPaddingLeft(1);
	  }
	    catch(java.beans.PropertyVetoException e)
	          {
	          }
	status_5.setBounds(540, 0, 135, 40);
	panel_status.add(status_5);
	setTitle("Memory Profiler");

	// The frame listens to its own resize, move and show events; mouse listeners go on the frame
	// and both splitter parts for dragging and context help.
	this.addComponentListener(this);
	this.addWindowListener(new LocalWindowAdapter(this));
	this.addMouseListener(this);
	split_filler.addMouseListener(this);
	split_filler.addMouseMotionListener(this);
	panel_splitter.addMouseListener(this);
	panel_splitter.addMouseMotionListener(this);

	// The plot is built only after its host panel exists, and the two canvases are taken from it
	// for later repaint calls.
	alloc_free_plot = new AllocFreePlot(this);
	panel_alloc.add(alloc_free_plot);

	plot_canvas = alloc_free_plot.getPlotCanvas();
	index_canvas = alloc_free_plot.getIndexCanvas();

	single_sample = new SingleSample(this);
	panel_single.add(single_sample);

	mainMenuBar = new MenuBar();
	menu_file = new Menu("File");
	menu_file_connect = new MenuItem("Connect ...");
	menu_file.add(menu_file_connect);
	menu_file.addSeparator();
	menu_file_open = new MenuItem("Open ...");
	menu_file.add(menu_file_open);
	menu_file_saveas = new MenuItem("Save As ...");
	menu_file.add(menu_file_saveas);
	menu_file.addSeparator();
	menu_file_exit = new MenuItem("Exit");
	menu_file.add(menu_file_exit);
	mainMenuBar.add(menu_file);
	menu_action = new Menu("Action");
	menu_action_prep = new MenuItem("Prep Executable ...");
	menu_action.add(menu_action_prep);
	menu_action_run = new MenuItem("Run Executable ...");
	menu_action.add(menu_action_run);
	mainMenuBar.add(menu_action);
	menu_project = new Menu("Project");
	menu_project_open = new MenuItem("Open ...");
	menu_project.add(menu_project_open);
	menu_project.addSeparator();
	menu_project_colors = new MenuItem("Colors ...");
	menu_project.add(menu_project_colors);
	menu_project.addSeparator();
	menu_project_save = new MenuItem("Save");
	menu_project.add(menu_project_save);
	menu_project_saveas = new MenuItem("Save As ...");
	menu_project.add(menu_project_saveas);
	mainMenuBar.add(menu_project);
	menu_view = new Menu("View");
	menu_view_virtual = new CheckboxMenuItem("Virtual");
	menu_view_virtual.setState(true);
	menu_view.add(menu_view_virtual);
	menu_view_bytes = new CheckboxMenuItem("Bytes");
	menu_view_bytes.setState(true);
	menu_view.add(menu_view_bytes);
	menu_view_events = new CheckboxMenuItem("Events");
	menu_view_events.setState(true);
	menu_view.add(menu_view_events);
	menu_view_rate = new CheckboxMenuItem("Rate");
	menu_view_rate.setState(true);
	menu_view.add(menu_view_rate);
	menu_view_single = new CheckboxMenuItem("Call Detail");
	menu_view_single.setState(true);
	menu_view.add(menu_view_single);
	menu_view.addSeparator();
	menu_view_category = new MenuItem("Category");
	menu_view.add(menu_view_category);
	menu_view.addSeparator();
	menu_view_filter = new MenuItem("Filter ...");
	menu_view.add(menu_view_filter);
	mainMenuBar.add(menu_view);
	menu_help = new Menu("Help");
	// The help menu is set as the bar's help menu and also added like the others.
	mainMenuBar.setHelpMenu(menu_help);
	menu_help_topics = new MenuItem("Help Topics");
	menu_help.add(menu_help_topics);
	menu_help.addSeparator();
	menu_help_about = new MenuItem("About Memory Profiler");
	menu_help.add(menu_help_about);
	mainMenuBar.add(menu_help);
	setMenuBar(mainMenuBar);

	// Items that need a connection or a loaded datafile start disabled; setConnectedState and
	// enableMenuLoaded turn them on.
	menu_file_open.setEnabled(false);
	menu_file_saveas.setEnabled(false);
	menu_action_prep.setEnabled(false);
	menu_action_run.setEnabled(false);
	menu_view_category.setEnabled(false);
	menu_view_filter.setEnabled(false);

	// add this object as listener to all pull down menu items
	for(int i = mainMenuBar.getMenuCount(); i-- > 0; )
	  {
	    Menu menu = mainMenuBar.getMenu(i);
	    for(int j = menu.getItemCount(); j-- > 0; )
	      {
		MenuItem item = menu.getItem(j);
		// Checkbox items report through itemStateChanged and all other items through
		// actionPerformed, matching the two dispatch methods.
		if(item instanceof CheckboxMenuItem)
		    ((CheckboxMenuItem)item).addItemListener(this);
		else
		    item.addActionListener(this);
	      }
	  }

      }

    /**
     * Cockpit mode: builds the whole window first, then connects a Client to the given host and
     * port and builds the project from that client's settings.
     */
    public Mview(String title, InetAddress address, int port)
      {
	this();
	
	this.address = address;
	this.port = port;

	// Set before the check below, so this constructor always takes the cockpit branch.
	in_cockpit = true;

	// Create client connection to Developer Studio
	if(isInCockpit())
	  {
	      // The adapter receives this frame as its ClientListener and is given the Client as its
	      // sender once connected.
	      client_adapter = new EasyClientAdapter(this);
	      try
	        {
	            client = new Client(this.address, this.port, client_adapter, false);
	            client_adapter.setSender(client);

	            // Announce the start of a memory profiling session
		    client.sendStartSession(256);
		}
	      catch(IOException e)
		{
		    // A connection failure is shown but construction goes on, so the window still opens.
		    exceptionOccurred(e, "Connecting to Developer Studio");
		}

	      // The profile table is fetched before setCockpitProperties, which looks up the account
	      // profile in it.
	      profile_table = ProfileTable.getProfileTable();

	      // Get settings from the Developer Studio project
	      setCockpitProperties();

	      // Cockpit mode uses its own help file.
	      gpa_help = new GPAHelp(this, "help" + File.separator + "mview_tk.hlp");
	  }
	else
	{
	      gpa_help = new GPAHelp(this, "help" + File.separator + "mview.hlp");

	      //	Set up a new project using the prop file name as the name of the project
	      setupProject(home + prop_file);
	}
      
	setTitle(title);
      }

    public Mview(String title)
      {
	// Standalone mode: window first, then help and a default project named after the properties
	// file in the home directory.
	this();

	setTitle(title);

	gpa_help = new GPAHelp(this, "help" + File.separator + "mview.hlp");

	//	Set up a new project using the prop file name as the name of the project
	setupProject(home + prop_file);
      }

    /**
     * ClientListener callback, also called directly for local client errors; the context text says
     * what was being done.
     */
    public void exceptionOccurred(Exception e, String context)
    {
       ErrorDialog.show("Mview: error occurred while communicating with Developer Studio: " + context + ": " + e);
    }

    /**
     * Only the type and length of an unrecognised message are shown.
     */
    public void receiveUnknownMessage(int type, byte[] bytes)
    {
       ErrorDialog.show("Mview: received unknown message type " + type + ", length = " + bytes.length);
    }

    /**
     * A stop request from the client ends the session through the quit dialog's confirm path
     * without showing the dialog.
     */
    public void receiveStop()
    {
	if(gpa_help != null) gpa_help.helpQuit();

	QuitDialog quit = new QuitDialog(this, true);
	quit.yesButton_Clicked();
    }

    /**
     * These client replies need no handling here.
     */
    public void receiveSyncFilesAck(int id, int status) {}

    public void receiveFileInProjAck(int id, int result) {}

    public void receiveGetPropAck(int id, int type, String[] result) {}

    /**
     * Asks the client to show a source file at a line; does nothing outside cockpit mode.
     */
    public void sendDisplaySrc(String filename, int line_number)
    {
	if(debug) System.err.println("DisplaySrc, filename = " + filename + ", line = " + line_number);
      
	if(isInCockpit() == false) return;
      
	try
	{
	    // If use list has not been sent yet, send it this time.
	    if(sent_use_list == false)
	    {
		// The source directory list goes first, once per session; if the server rejects it, the
		// request is dropped and the list is sent again next time.
		String use_list[] = project.getStringArray("source_dirs");
		if(sendUseList(use_list) == false) return;
		sent_use_list = true;
	    }

	    // Apply use list
	    String result_filename = applyUseList(filename);
	    // applyUseList returns null when the server cannot map the name; that is reported here.
	    if(result_filename == null)
	    {
		ErrorDialog.show("Mview: Can't locate source file for " + filename);
		return;
	    }

	    client.sendDisplaySrc(result_filename, 0, line_number, 1);
	}
	catch(IOException e)
	{
	    ErrorDialog.show("Mview: error displaying source code: " + e);
	}
    }

      /**
       * Asks the server to resolve a source file name against the directory list it was given,
       * returning the resolved name or null.
       */
      public String applyUseList(String filename)
      {
	String result = null;

	// Uses the static streams, so it needs a live connection.
	WritePacket write_packet = getWriteStream().getWritePacket();
	byte sequence = write_packet.setNewPacket(FIND_SOURCE_FILE_CMD);
	write_packet.addStringToPacket(filename);
	write_packet.sendPacket(getWriteStream());

	ReadPacket read_packet = new ReadPacket(getReadStream());
	byte opcode = read_packet.getOpcodeFromPacket();
	byte seq = read_packet.getSequenceFromPacket();
	short length = read_packet.getLengthFromPacket();

	// A bad reply drops the connection and returns null.
	if(length == 0 || seq != sequence)
	{
	    read_packet.reportBadPacket();
	    fatalError();
	    return result;
	}

	switch(opcode)
	{
	case SOURCE_FILE_DATA:    // use list applied
	    result = read_packet.getStringFromPacket();
	    break;

	case 21:    // fail
	    int fail_code = read_packet.getIntFromPacket();
	    // NO_FILE_FOUND is not shown here because the caller reports it; other failure codes are
	    // shown with their code.
	    if(fail_code != NO_FILE_FOUND)
	    {
		ErrorDialog.show("Can't locate source file for " + filename, fail_code);
	    }
	    break;

	default:
	    read_packet.reportBadPacket();
	    break;
	}

	return result;
      }

      /**
       * Sends the source directory list and returns true only on an ack; a bad reply also drops
       * the connection.
       */
      public boolean sendUseList(String[] use_list)
      {
	boolean result = false;

	WritePacket write_packet = getWriteStream().getWritePacket();
	byte sequence = write_packet.setNewPacket(SET_SOURCE_DIR_LIST_CMD);

	// A null list sends the command with no directory strings.
	for (int i = 0; use_list != null && i < use_list.length; i++)
	    write_packet.addStringToPacket(use_list[i]);

	write_packet.sendPacket(getWriteStream());

	ReadPacket read_packet = new ReadPacket(getReadStream());
	byte opcode = read_packet.getOpcodeFromPacket();
	byte seq = read_packet.getSequenceFromPacket();
	short length = read_packet.getLengthFromPacket();
				
	if(length == 0 || seq != sequence)
	{
	    read_packet.reportBadPacket();
	    fatalError();
	    return result;
	}

	switch(opcode)
	{
	case 20:    // ack
	    result = true;
	    break;

	case 21:    // fail
	    int fail_code = read_packet.getIntFromPacket();
	    ErrorDialog.show("Can't set source directory list", fail_code);
	    break;

	default:
	    read_packet.reportBadPacket();
	    break;
	}

	return result;
      }

    /**
     * Hiding just passes through; showing also places the window, sets its icon, loads a saved
     * project the first time, and syncs the View menu with the project.
     */
    public synchronized void setVisible(boolean b)
      {
	// Hiding needs no further setup
	if(!b)
	  {
	    super.setVisible(false);
	    return;
	  }

	//	Position the window
	setLocation(50, 50);

	// The icon is optional; a missing file leaves the default icon.
	Image iconImage = MiscUtils.getIconImage(mviewIconFile);

	if(iconImage != null)
	  {
            setIconImage(iconImage);
	  }


	// The frame is shown while holding the AWT tree lock.
	synchronized(getTreeLock())
	  {
	    super.setVisible(true);
          }

	// During startup, load coordinates from previously saved project
	if(!proj_initialized)
	  {
		// Check for default project file by name
	        String proj = project.getString("project_name");
	        // Only a project other than the default properties file is loaded: "Mview.mvw" or home
	        // + "Mview.mvw" is skipped, and so is an empty name.
	        if(proj.length() != 0 && !proj.equals(prop_file) && !proj.equals(home + prop_file))
	          {
		    autoConnectAndLoad(proj);
	          }
	        // Set after the check so the saved project is loaded at most once, even if the window
	        // is shown again.
	        proj_initialized = true;
	  }


	// correct menu items during startup
	for(int i = mainMenuBar.getMenuCount(); i-- > 0; )
	  {
	    Menu menu = mainMenuBar.getMenu(i);
	    for(int j = menu.getItemCount(); j-- > 0; )
	      {
		MenuItem item = menu.getItem(j);
		if(item instanceof CheckboxMenuItem)
		  {
		    CheckboxMenuItem cast_item = (CheckboxMenuItem)item;
		    // Each checkbox takes its state from the project; Call Detail also shows or hides its
		    // pane and re-runs the layout.
		    if(cast_item == menu_view_virtual)
		        menu_view_virtual.setState(project.getAreaVisible(AREA_VIRT));
		    else if(cast_item == menu_view_bytes)
		        menu_view_bytes.setState(project.getAreaVisible(AREA_BYTES));
		    else if(cast_item == menu_view_events)
		        menu_view_events.setState(project.getAreaVisible(AREA_EVENTS));
		    else if(cast_item == menu_view_rate)
		        menu_view_rate.setState(project.getAreaVisible(AREA_RATE));
	            else if(cast_item == menu_view_single)
		      {
		        boolean visible = project.getBoolean("single_visible");
		        menu_view_single.setState(visible);
                        panel_single.setVisible(visible);
		        panel_splitter.setVisible(visible);
			resizePanels();
		      }
		  }
	      }
	  }

      }

    /**
     * Places the panes inside panel_display by hand, using "alloc_free_height" in thousandths when
     * Call Detail is on and the full height when it is off.
     */
    public void resizePanels()
      {
	int alloc_percent;

	// Set the sizes of each panel
	Rectangle display_bounds = panel_display.getBounds();
	int total_height = display_bounds.height;
	int width = display_bounds.width;

	// The plot image is dropped so it is rebuilt at the new size.
	alloc_free_plot.getPlotCanvas().invalidateImage();
	panel_alloc.invalidate();
	panel_splitter.invalidate();
	panel_single.invalidate();

	if(menu_view_single.getState())
	  {
	    // split display area into 2 panes
	    alloc_percent = project.getInt("alloc_free_height");
	  }
	else
	  {
	    // single pane will use all display area
	    alloc_percent = 1000;
	  }

	// E.g. height 418 at 700 gives 700*418/1000 = 292 (integer division), so the plot pane is 292
	// high.
	int alloc_height = alloc_percent * total_height / 1000;
	panel_alloc.setBounds(0, 0, width, alloc_height);

	if(alloc_percent != 1000)
	  {
	    // Continuing the example, the splitter sits at 292 with height 15, and the lower pane
	    // starts at 292+15+2 = 309 with 418-309 = 109 left; at 1000 the hidden splitter and pane
	    // are not moved.
	    int alloc_and_split = alloc_height + split_height + 2;
	    total_height -= alloc_and_split;
	    panel_splitter.setBounds(0, alloc_height, width, split_height);
	    panel_single.setBounds(0, alloc_and_split, width, total_height);
          }
	validate();
      }

    public void componentHidden(ComponentEvent ce)
    { // Does nothing
    }

    /**
     * Keeps the previous window rectangle and stores the new one in Database, so a resize can put
     * back the position from before it.
     */
    public void componentMoved(ComponentEvent ce)
    { // track position of window
	former_pos = Database.getMviewRectangle();
	Database.setMviewRectangle(getBounds());
    }

    /**
     * The layout is always redone; the data reload runs only once a database is loaded.
     */
    public void componentResized(ComponentEvent ce)
    { // Changes to the size of window occur here
	  resizePanels();

	// do nothing if no database loaded yet
	if(Database.getDatabaseLoaded() == false) return;

	// restore the previous position before reloading
	if(former_pos != null)
	  {
	    // former_pos is used once and cleared, so a later resize without a move does not restore a
	    // stale rectangle.
	    Database.setMviewRectangle(former_pos);
	    former_pos = null;
	  }
		
	invalidate();                // force re-paint of all Mview window
	plot_canvas.invalidateImage(); // re-build image, ie. re-paint
	IndexCanvas.invalidateIndex(); // re-build index

	// correct PlotCanvas scroll_index if it is not in accord
	DisplayDesc dd = Database.getDisplayDesc();
	// The scroll index is the scroll offset in bars: offset 300 with bar width 6 gives index 50.
	if(dd != null)
		dd.scroll_index = alloc_free_plot.getScrollX() / dd.bar_width;

	database.loadDatabaseResize(getBounds());	// Use current getBounds() !!!

	plot_canvas.repaint();
	index_canvas.repaint();
	validate();
    }

    public void componentShown(ComponentEvent ce)
    { // Window displayed
	former_pos = Database.getMviewRectangle();
	Database.setMviewRectangle(getBounds());
    }

    /**
     * The move cursor shows only over the filler inside the splitter.
     */
    public void mouseEntered(MouseEvent me)
    { // Detect when mouse is above the splitter bar
	if((me.getSource() == split_filler))
	    setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
    }

    public void mouseExited(MouseEvent me)
    { // Detect when mouse is above the splitter bar
	// While dragging, the move cursor stays even when the pointer leaves the filler.
	if((me.getSource() == split_filler) && !dragging_split)
	    setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Every press first closes the popups; a right-button press goes to context help, and a press
     * on the splitter starts a drag.
     */
    public void mousePressed(MouseEvent me)
    { // Used to start the dragging operation
	hideVirtualColors();                           // remove any active pull down menus
	hideGroupStack();

	// context help on right button
	if((me.getModifiers() & MouseEvent.META_MASK) != 0)
	  {
	    // AWT sets META_MASK on right-button presses, so those give context help and never start a
	    // drag.
	    doContextHelp(me);
	    return;
	  }

	Object source = me.getSource();
	if((source == split_filler) || (source == panel_splitter))
	  {
	    // old_y is taken only at the first press of a drag, so later presses during the same drag
	    // do not move the origin.
	    if(!dragging_split) old_y = me.getY();
	    dragging_split = true;
        }
    }

    /**
     * Ends a drag by turning the splitter's top edge into thousandths of the display height, e.g.
     * 250 of 418 gives 1000*250/418 = 598, then re-runs the layout.
     */
    public void mouseReleased(MouseEvent me)
      { // Used to complete drag operation
	if(!dragging_split) return;
	int disp_height = panel_display.getSize().height;
	   
	// Determine new height of alloc pane
	int  new_y = panel_splitter.getBounds().y;
	project.setInt("alloc_free_height", 1000 * new_y / disp_height);
	   
	// Indicate end of dragging
	dragging_split = false;
	resizePanels();
    }

    public void mouseClicked(MouseEvent me)
    { // Does nothing
    }

    /**
     * Moves the splitter by the pointer's offset from the drag origin, clamped between 2 and the
     * display height less the splitter height and 2 pixels.
     */
    public void mouseDragged(MouseEvent me)
      { // Used to move splittler bar
	if(!dragging_split) return;

	// Compute the new height for the top plane
	int dy = me.getY() - old_y;

	// With a 418-pixel display and a 15-pixel splitter, the top edge can go no lower than 401.
	int max_pos = panel_display.getSize().height - split_height - 2;

	// Move the spliiter divider line
	Rectangle pos = panel_splitter.getBounds();
	pos.y = Math.min(pos.y + dy, max_pos);
	pos.y = Math.max(pos.y, 2);
	panel_splitter.setBounds(pos);
    }

    public void mouseMoved(MouseEvent me)
    { // Does nothing
    }

    /**
     * Only checkbox menu items are registered for item events, so the cast holds.
     */
    public void itemStateChanged(ItemEvent ie)
      {
	modifyAreaView((CheckboxMenuItem)ie.getSource());
      }

    /**
     * Dispatches menu actions first by label for Category, then by parent menu and item identity.
     */
    public void actionPerformed(ActionEvent ae)
    { // pull down menu selection made
      Object obj = ae.getSource();
      String label = ae.getActionCommand();

      // Each item registered here sits directly in one of the pull-down menus, so its parent is a
      // Menu.
      Menu parent = (Menu)((MenuItem)obj).getParent();

      // sensitive to caption, independent of pull down group
      if(label.equalsIgnoreCase("Category"))
        {
	  Category_Action(ae);

        // otherwise dispatch by pull down group and item
        } else if(parent == menu_file)
	  {
	    if(obj == menu_file_connect)
	        Connect_Action(ae);
	    else if(obj == menu_file_open)
	        Open_Action(ae);
	    else if(obj == menu_file_saveas)
	        FileSave_Action(ae);
	    else if(obj == menu_file_exit)
	        Exit_Action(ae);
	  }
        else if(parent == menu_action)
          {
	  if(obj == menu_action_prep)
	      Instrument_Action(ae);
	  else if(obj == menu_action_run)
	      Run_Action(ae);
	  }
        else if(parent == menu_project)
          {
	    if(obj == menu_project_open)
	        ProjectOpen_Action(ae);
	    else if(obj == menu_project_colors)
	        ProjectColors_Action(ae);
	    else if(obj == menu_project_save)
	        ProjectSave_Action(ae);
	    else if(obj == menu_project_saveas)
	        ProjectSaveAs_Action(ae);
	  }
        else if(parent == menu_view)
          {
	    if(obj == menu_view_category)
	        Category_Action(ae);
	    else if(obj == menu_view_filter)
	        Filter_Action(ae);
          }
        else if(parent == menu_help)
          {
	    if(obj == menu_help_about)
	        About_Action(ae);
	    else if(obj == menu_help_topics)
	        gpa_help.helpOn();
          }
    }

    // The `main' function for the application.
    public static void main(String[] args)
      {
	// Parses -host NAME, -port NUMBER and one bare argument that replaces the target program path;
	// the first bad argument stops parsing and exits with -1.
	String hostname = null;
	int port = -1;
	int err_count = 0;

	Mview mview = null;

	for(int i = 0; i < args.length; i++)
	  {
		if(args[i].equals("-host"))
	          {
		    i++;
		    if(i >= args.length)
		      {
		    	System.err.println("Missing argument to -host");
		        err_count++;
		        break;
		      }
		    hostname = args[i];
        	  }
		else if(args[i].equals("-port"))
	          {
		    i++;
		    if(i >= args.length)
		      {
		    	System.err.println("Missing argument to -port");
		        err_count++;
		        break;
		      }
		    try
		      {
		        port = Integer.parseInt(args[i]);
		      }
		    catch(NumberFormatException e)
		      {
		        System.err.println("Invalid port number " + args[i] + ": " + e);
		        err_count++;
		        break;
		      }
        	  }
        	else
	          {
		    if(args[i].startsWith("-"))
		      {
		    	System.err.println("Unrecognized option " + args[i]);
		        err_count++;
		        break;
		      }
		    // A later bare argument replaces an earlier one.
		    image = new String(args[i]);
        	  }
	  }

	if(err_count != 0)
	  {
	     System.exit(-1);
	  }

	// Cockpit mode needs both host and port; with only one of them the window starts in standalone
	// mode.
	if(hostname != null && port != -1)
	{
		InetAddress adr = null;
		try
		{
		    adr = InetAddress.getByName(hostname);
		}
		catch(UnknownHostException e)
		{
		    System.err.println("Error looking up hostname " + hostname + ": " + e);
		    // An unresolvable host name ends the program before any window is built.
		    System.exit(-1);
		}

		// Display the window
		mview = new Mview("Memory Profiler", adr, port);
	}
	else
	  {
		mview = new Mview("Memory Profiler");
	  }

	// shown on the event thread: setVisible locks the frame, and the
	// event thread may hold the tree lock while it waits for the frame
	final Mview shown = mview;
	java.awt.EventQueue.invokeLater(new Runnable() {
	    public void run()
	      {
		shown.setVisible(true);

		// The connect dialog comes up right after the window, on the same event-thread task.
		shown.ShowConnectDialog(true);
	      }
	  });
      }

    /**
     * Clamps the value into 0..100 before display: 150 shows "Progress 100%" and -5 shows
     * "Progress 0%".
     */
    public void setProgress(int percent)
      {
	percent = (percent > 100) ? 100 : percent;
	percent = (percent < 0) ? 0 : percent;
	setStatus5Text("Progress " + percent + "%");
      }

    public void hideProgress()
      {
	setStatus5Text("");
      }
    
    /**
     * Builds the project from the cockpit client's settings: the project file is desktop root +
     * project name + ".mvw", and execution, instrumentation, library, source and account settings
     * are copied in.
     */
    protected void setCockpitProperties()
      {
	String desktop_root_path;
	String project_name;

	try
	  {
	    desktop_root_path = client_adapter.getDesktopRootPath();
	    project_name = client_adapter.getProjectName();

	    // The separator is added only when missing, so root "/d" and project "p" give "/d/p.mvw".
	    if(!desktop_root_path.endsWith(File.separator))
	      desktop_root_path += File.separator;

    	    // Set project filename
	    setupProject(desktop_root_path + project_name + ".mvw");

	    // Set other project info
	    String cwd_path;
	    cwd_path = client_adapter.getRemoteWorkingDirectory();
	    // With no remote working directory, the server root path is used.
	    if(cwd_path == null)
	    {
		cwd_path = client_adapter.getServerRootPath();
	    }
	    project.setString("execute_cwd", cwd_path);

	    String inst_path;
	    // With no remote datafile directory, instrumentation uses the working directory chosen
	    // above.
	    inst_path = client_adapter.getRemoteDataFileDirectory();
	    if(inst_path == null)
	    {
		inst_path = cwd_path;
	    }
	    project.setString("instrument_dir", inst_path);

	    project.setString("execute_options", client_adapter.getProgramArguments());
	    project.setStringArray("instrument_dyn_list", client_adapter.getDynamicLibraryList());
	    project.setString("instrument_image", client_adapter.getRemoteTargetExecutable());
	    project.setStringArray("instrument_search", client_adapter.getSharedLibraryDirectoryList());
	    project.setStringArray("source_dirs", client_adapter.getUseDirectoryList());

	    // Set server hostname, username from Developer Studio
	    String alias = client_adapter.getAccountAlias();
	    // Host and user name are copied only when the account alias matches a profile; profile
	    // stays null otherwise, which turns off hasPassword.
	    profile = profile_table.getProfile(alias);
	    if(profile != null)
	    {
		project.setString("hostname", profile.hostname);
		project.setString("username", profile.username);
	    }
	}
	catch(IOException e)
	  {
	    exceptionOccurred(e, "Picking up Developer Studio Project Settings");
	    // If the failure came before setupProject ran, a default standalone project is made so
	    // project is never null; proj_initialized stays false in this case.
	    if(project == null)
	      setupProject(home + prop_file);	// no project name from the Studio
	    return;
	  }

	// Set only on success, so setVisible does not replace these settings with a project file.
	proj_initialized = true;
      }


      /**
       * Sends the exclusion settings: the virtual vector, the minimum size, then one group per
       * filter spec with any non-empty field, and returns true only on an ack.
       */
      protected boolean sendExcludePacket()
        {
	  WritePacket	   write_packet;
	  ReadPacket	   read_packet;
	  Enumeration	   e;
	  byte		   opcode, sequence, seq;
	  short		   length;

	  write_packet = write_stream.getWritePacket();
	  sequence = write_packet.setNewPacket(SET_EXCLUDE_CMD);

	  // Header fields come first, in this order, before any spec groups.
	  write_packet.addVectorToPacket(Project.virtual_vec);
	  write_packet.addIntToPacket(Project.min_size);

	  Vector vec = Project.exclude_vec;
	  if(vec.size() > 0)
	    {
	      e = vec.elements();
	      while(e.hasMoreElements())
	        {
	          FilterSpec spec = (FilterSpec)(e.nextElement());
	          // mask counts the non-empty fields; e.g. a spec with only function and image set
	          // gives 2, followed by a FUNCTION tag and string and then an IMAGE tag and string.
	          byte mask = 0;
	          if(spec.pc.length() > 0)	mask++;
	          if(spec.function.length() > 0)	mask++;
	          if(spec.image.length() > 0)	mask++;
	          if(spec.source.length() > 0)	mask++;
	          if(spec.line.length() > 0)	mask++;
	          // A spec with every field empty writes nothing at all.
	          if(mask != 0)	            // any item to filter?
		    {	
		      write_packet.addByteToPacket(mask);
	              if(spec.pc.length() > 0)
	                {
		          write_packet.addByteToPacket(PC);
		          write_packet.addStringToPacket(spec.pc);
	                }
	              if(spec.function.length() > 0)
	                {
		          write_packet.addByteToPacket(FUNCTION);
		          write_packet.addStringToPacket(spec.function);
	                }
	              if(spec.image.length() > 0)
	                {
		          write_packet.addByteToPacket(IMAGE);
		          write_packet.addStringToPacket(spec.image);
	                }
	              if(spec.source.length() > 0)
	                {
		          write_packet.addByteToPacket(SOURCE_NAME);
		          write_packet.addStringToPacket(spec.source);
	                }
	              if(spec.line.length() > 0)
	                {
		          write_packet.addByteToPacket(LINE);
		          write_packet.addStringToPacket(spec.line);
	                }
                    }
                }
              }

	  // The reply is handled as in the other exchanges: empty or mis-sequenced drops the
	  // connection, a fail shows its code, and an unknown opcode is only reported.
	  write_packet.sendPacket(write_stream);

	  read_packet =  new ReadPacket(read_stream);
	  opcode = read_packet.getOpcodeFromPacket();
	  seq = read_packet.getSequenceFromPacket();
	  length = read_packet.getLengthFromPacket();

	  if(length == 0 || seq != sequence)
	    {
	      read_packet.reportBadPacket();
	      fatalError();
	      return false;
	    }

	  switch(opcode)
	    {
	      case 20:    // ack
	        return true;
		  
	      case 21:    // fail
		  
	        ErrorDialog.show("You must open a data file before defining filters",
			         read_packet.getIntFromPacket());
		    
	        return false;
		  
	      default:
		  
	        read_packet.reportBadPacket();
	        return false;
	    }
      }


      /**
       * Sends grouping settings: three flag bytes, the compare setting as one byte, then filter
       * specs encoded exactly as in sendExcludePacket.
       */
      protected boolean sendGroupPacket()
        {
	  WritePacket	   write_packet;
	  ReadPacket	   read_packet;
	  Enumeration	   e;
	  byte		   opcode, sequence, seq;
	  short		   length;

	  write_packet = write_stream.getWritePacket();
	  sequence = write_packet.setNewPacket(SET_GROUP_CMD);

	  // Booleans go as single bytes, 1 for true and 0 for false.
	  write_packet.addByteToPacket((byte)(Project.lack_function? 1 : 0));
	  write_packet.addByteToPacket((byte)(Project.lack_source? 1 : 0));
	  write_packet.addByteToPacket((byte)(Project.compare_low? 1 : 0));
	  // The cast keeps only the low 8 bits of compare_vec.
	  write_packet.addByteToPacket((byte)Project.compare_vec);

	  Vector vec = Project.group_vec;
	  if(vec.size() > 0)
	    {
	      e = vec.elements();
	      while(e.hasMoreElements())
	        {
		  FilterSpec spec = (FilterSpec)(e.nextElement());
		  byte mask = 0;
		  if(spec.pc.length() > 0)	mask++;
		  if(spec.function.length() > 0)	mask++;
	          if(spec.image.length() > 0)	mask++;
	          if(spec.source.length() > 0)	mask++;
	          if(spec.line.length() > 0)	mask++;
		  // As in the exclude packet, a spec with no non-empty field is skipped.
		  if(mask != 0)	            // any item to filter?
		    {
		      write_packet.addByteToPacket(mask);
	              if(spec.pc.length() > 0)
	                {
	                  write_packet.addByteToPacket(PC);
		          write_packet.addStringToPacket(spec.pc);
	                }
	              if(spec.function.length() > 0)
	                {
		          write_packet.addByteToPacket(FUNCTION);
		          write_packet.addStringToPacket(spec.function);
	                }
	              if(spec.image.length() > 0)
	                {
		          write_packet.addByteToPacket(IMAGE);
		          write_packet.addStringToPacket(spec.image);
	                }
	              if(spec.source.length() > 0)
	                {
		          write_packet.addByteToPacket(SOURCE_NAME);
		          write_packet.addStringToPacket(spec.source);
	                }
	              if(spec.line.length() > 0)
	                {
		          write_packet.addByteToPacket(LINE);
		          write_packet.addStringToPacket(spec.line);
	                }
                    }
                }
              }

	  write_packet.sendPacket(write_stream);

	  read_packet =  new ReadPacket(read_stream);
	  opcode = read_packet.getOpcodeFromPacket();
	  seq = read_packet.getSequenceFromPacket();
	  length = read_packet.getLengthFromPacket();

	  // Same reply validation as sendExcludePacket; a bad reply drops the connection.
	  if(length == 0 || seq != sequence)
	    {
	      read_packet.reportBadPacket();
	      fatalError();
	      return false;
	    }

	  switch(opcode)
	    {
	      case 20:    // ack
	        return true;
		  
	      case 21:    // fail
		  
	        ErrorDialog.show("You must open a data file before defining filters",
			         read_packet.getIntFromPacket());
		    
	        return false;
		  
	      default:
		  
	        read_packet.reportBadPacket();
	        return false;
	    }
      }


      /**
       * The plot is asked only when the call-detail pane does not handle the event, since || stops
       * at the first true.
       */
      protected boolean doContextHelp(MouseEvent me)
        {
	  return single_sample.doContextHelp(me)
	  || alloc_free_plot.doContextHelp(me);
        }


      /**
       * Outside Windows, gives a text component in a GridBagLayout extra internal height; other
       * layouts are left alone.
       */
      static public void adjustTextComponent(Component c)
	{
	  // enlarge text components in grid bag layouts on non-Windows platforms
	  if(OS.isWindows()) return;

	  Container parent = c.getParent();

	  LayoutManager layout = parent.getLayout();
	  if(!(layout instanceof GridBagLayout)) return;

	  GridBagLayout gbl = (GridBagLayout)layout;
	  // getConstraints returns a copy, so the changed constraints must be set back for them to
	  // take effect.
	  GridBagConstraints gbc = gbl.getConstraints(c);

	  gbc.ipady = getTextAdjustment();

	  gbl.setConstraints(c, gbc);
	}

      /**
       * 0 on Windows and 10 pixels elsewhere.
       */
      static public int getTextAdjustment()
	{ 
	  if(OS.isWindows())
	    return 0;

	  // add text components that are normally 'squished'
	  // 2*3d fudge
	  return 5 + 5;
	}

      //
      // access methods of Mview data
      //

      public static Project getProject()
      {
	  return project;
      }

      public static Database getDatabase()
      {
	  return database;
      }

      public static void setCurrentDir(String cwd)
      {
	  current_dir = new String(cwd);
      }

      /**
       * An empty "execute_cwd" falls back to current_dir, which is "/" until setCurrentDir changes
       * it.
       */
      public static String getExecuteDir()
      { // return Project setting, else the current directory
	  String temp = getProject().getString("execute_cwd");
	  if(temp.length() == 0) return  current_dir;
	  return temp;
      }

      /**
       * Fallback chain: "instrument_dir", then "execute_cwd", then current_dir.
       */
      public static String getInstrumentDir()
      { // return Project setting, else the execute directory
	  String temp = getProject().getString("instrument_dir");
	  if(temp.length() == 0) return getExecuteDir();
	  return temp;
      }

      public static AllocFreePlot getAllocFreePlot()
      {
	  return alloc_free_plot;
      }

      public static SingleSample getSingleSample()
      {
	  return single_sample;
      }

      public static CategoryDialog getCategoryDialog()
      {
	  return category_dialog;
      }

      public static ColorDialog getColorDialog()
      {
	  return color_dialog;
      }

      public static InstrumentDialog getInstDialog()
      {
	  return inst_dialog;
      }

      public static String getPropFile()
      {
	  return prop_file;
      }

      public static String getPropFilePath()
      {
	  return home + prop_file;
      }

      public static GPAHelp getGPAHelp()
      {
	  return gpa_help;
      }

      public Dimension getPanelDisplaySize()
      {
	  return panel_display.getSize();
      }

      /**
       * Reports true before the menu exists, so code running during construction treats Call
       * Detail as shown.
       */
      public boolean getCallDetailState()
      {
	  return (menu_view_single == null || (menu_view_single.getState() == true));
      }

      public static boolean isInCockpit()
      {
	return in_cockpit;
      }

      /**
       * True only in cockpit mode with a matched account profile, the same condition getPassword
       * checks.
       */
      public static boolean hasPassword()
      {
	return (isInCockpit() && (profile != null));
      }

      /**
       * Returns null outside cockpit mode or without a profile; a prompting profile asks the
       * client on every call and returns null if that fails.
       */
      public static String getPassword()
      {
	if(isInCockpit() && profile != null)
	{
	    if(profile.password_prompt)
	    {
		String password = null;
		try
		{
		    password = client_adapter.getAccountPassword();
		}
		catch(IOException e)
		{
		    ErrorDialog.show("Mview: error occurred getting password: " + e);
		}

		return password;
	    }

	    return profile.password;
	}

	return null;
      }


      public static Comm getComm() { return comm; }

      /**
       * The connect item is enabled only while disconnected, and open, prep and run only while
       * connected.
       */
      public void setConnectedState(boolean state)
      {
	  connected = state;

	  menu_file_connect.setEnabled(!state);
	  menu_file_open.setEnabled(state);
	  menu_action_prep.setEnabled(state);
	  menu_action_run.setEnabled(state);

	  // On disconnect both streams are closed and set to null and every status field is reset.
	  if(state == false)
	    {
	      try
	        {
	          // An IOException on close is ignored.
	          read_stream.close();
	          read_stream = null;
	          write_stream.close();
	          write_stream = null;
                }
              catch(IOException e)
                {
                }

	      try
	        {
        	  status_1.setStatusText("Not Connected");
        	  status_2.setStatusText("");
        	  status_3.setStatusText("");
        	  status_4.setStatusText("");
        	  status_5.setStatusText("");
                }
	      catch(java.beans.PropertyVetoException e)
	        {
                }
            }

      }

      public static boolean getConnectedState()
      {
	  return connected;
      }

      public void setReadStream(DataInputStream s)
      {
	  read_stream = s;
      }

      public static DataInputStream getReadStream()
      {
	  return read_stream;
      }

      public void setWriteStream(CommWriteStream s)
      {
	  write_stream = s;
      }

      public static CommWriteStream getWriteStream()
      {
	  return write_stream;
      }

      public static boolean getAutoConnect()
      {
	  return auto_connect;
      }

      public static void clearAutoConnect()
      {
	  auto_connect = false;
      }

      /**
       * Drops the connection, then disables everything that needs loaded data.
       */
      public void fatalError()
      {
	setConnectedState(false);
	enableMenuLoaded(false);
      }

      /**
       * Switches the Save As, Category and Filter items and the plot's navigation and zoom
       * controls together.
       */
      public void enableMenuLoaded(boolean state)
      {
	menu_file_saveas.setEnabled(state);
	menu_view_category.setEnabled(state);
	menu_view_filter.setEnabled(state);
	single_sample.setEnableDirectionButtons(state);
	alloc_free_plot.enableZoomIn(state);
      }

      /**
       * Dialogs that were never built, or were discarded, are skipped.
       */
      void grossEnable(boolean state)
      { // enable or disable the whole main window and open dialogs
	  panel_top.setEnabled(state);
	  menu_file.setEnabled(state);
	  menu_action.setEnabled(state);
	  menu_project.setEnabled(state);
	  menu_view.setEnabled(state);
	  if(run_dialog != null) run_dialog.setEnabled(state);
	  if(inst_dialog != null) inst_dialog.setEnabled(state);
      }

      /**
       * A veto from the status bar is ignored and the old text stays.
       */
      public void setStatus1Text(String s)
      { // Set the text in status indicator1
	  try{status_1.setStatusText(s);}
	  catch(java.beans.PropertyVetoException e) {}
      }
    
      public void setStatus2Text(String s)
      { // Set the text in status indicator2
	  try{status_2.setStatusText(s);}
	  catch(java.beans.PropertyVetoException e) {}
      }
    
      public void setStatus3Text(String s)
      { // Set the text in status indicator3
	  try{status_3.setStatusText(s);}
	  catch(java.beans.PropertyVetoException e) {}
      }
    
      public void setStatus4Text(String s)
      { // Set the text in status indicator4
	  try{status_4.setStatusText(s);}
	  catch(java.beans.PropertyVetoException e) {}
      }
    
      public void setStatus5Text(String s)
      { // Set the text in status indicator5
	  try{status_5.setStatusText(s);}
	  catch(java.beans.PropertyVetoException e) {}
      }


      // inner class to respond to `windowClosing()' event generated
      // when the window's close button is clicked

      static class LocalWindowAdapter extends WindowAdapter
      {
	/**
	 * Shuts down: tells a connected server that the session is closing, ends the cockpit session
	 * once, closes help, then disposes the frame and exits with status 0.
	 */
	public void windowClosing(WindowEvent we)
	{
	// connected is cleared before the packet goes out, and no reply is read because the process
	// exits straight after.
	if(connected)
	  {
	    connected = false;
	    WritePacket write_packet = write_stream.getWritePacket();
	    // The closing packet holds only its opcode.
	    write_packet.setNewPacket((byte)0x11);
	    write_packet.sendPacket(write_stream);
          }

	// If in cockpit process, close server connection
	if(isInCockpit() && !mview.sent_end_session)
	{
	    // Marked before sending, so a failed send is not retried on a second close.
	    mview.sent_end_session = true;

	    try
	    {
		client.sendEndSession();
		client_adapter.cleanup();
	    }
	    catch(IOException e)
	    { }
	}

	// Help is closed before the frame is disposed.
	if(gpa_help != null) gpa_help.helpQuit();

	mview.setVisible(false);
	mview.dispose();

	System.exit(0);
	}
        /**
         * The adapter is static, so the frame it disposes is passed in here.
         */
        LocalWindowAdapter(Mview mview)
          {
	    this.mview = mview;
          }

        private Mview mview;
      }

}
