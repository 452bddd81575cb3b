/*
 * Collects the constants shared across the user interface: version numbers, bar and group limits,
 * the four plot areas and their labels, colour palettes, the byte codes of commands and messages
 * exchanged with the back end, bit flags, long identifiers, and the table of back-end error codes
 * with their messages. Classes implement the interface to use these names unqualified, as
 * IndexCanvas does with AREAS and AREA_RATE. Through MiscDef, implementers inherit that
 * interface's constants too.
 */
import java.awt.Color;

public interface MviewDef extends MiscDef {

	public final static short SHORT_VERSION		= 1;
	public final static String STRING_VERSION	= "1.0";

	// Number of bars we allow in the plot area
	public final static int MIN_BAR				= 4;
	public final static int MAX_BAR				= 15;
	public final static int TEST_VIRT			= 5;
	public final static int ALLOC_GROUPS		= 10;
	/**
	 * TOTAL_GROUPS is one more than ALLOC_GROUPS, and BAR_COLORS below holds exactly TOTAL_GROUPS
	 * colours, which is eleven.
	 */
	public final static int TOTAL_GROUPS		= 11;

	/**
	 * Area indices run from 0 to AREAS-1 and index both area_labels and per-area arrays such as
	 * tops and bottoms in the plot canvas. IndexCanvas loops area from AREAS-1 down to 0, so
	 * area_labels must keep one label per index, in the same order.
	 */
	public final static int AREAS				= 4;
	public final static int AREA_VIRT			= 0;
	public final static int AREA_BYTES			= 1;
	public final static int AREA_EVENTS			= 2;
	public final static int AREA_RATE			= 3;
	public final static String[] area_labels	= { "Virtual", "Bytes", "Events", "Rate" };

	public final static Color[] BAR_COLORS		= { Color.black, Color.cyan, Color.red,
				Color.orange, Color.yellow, Color.green, Color.blue, Color.magenta, Color.gray,
				Color.white, Color.pink };

	public final static Color[] RATE_COLORS		= { Color.red, Color.green, Color.black };
	/**
	 * Sixteen colours, mixing named AWT colours with four custom RGB shades.
	 */
	public final static Color[] SELECT_COLORS		= {
				Color.black, Color.darkGray, Color.gray, Color.white, Color.pink,
				Color.red, Color.orange, new Color(0xff,0xff, 0xa3), Color.yellow,
				new Color(0xa4,0xff, 0xa6), Color.green,
				Color.cyan, new Color(0xa3,0x9b,0xfc), Color.blue,
				Color.magenta, new Color(0xff, 200, 0xff)
			};

	// Commands between the Ui and Back ends
	public final static byte INSTRUMENT_CMD	= 5;
	/**
	 * Command codes 5 to 19 and message codes 26 to 33 do not overlap, so the two sets stay
	 * distinguishable by value.
	 */
	public final static byte SETUP_INST_CMD	= 6;
	public final static byte SETUP_EXEC_CMD	= 7;
	public final static byte EXECUTE_CMD	= 8;
	public final static byte SUSPEND_CMD	= 9;
	public final static byte STOP_CMD		= 10;
	public final static byte OPEN_ANALYSIS_CMD		= 11;
	public final static byte SAVE_ANALYSIS_CMD		= 12;
	public final static byte SET_EXCLUDE_CMD		= 13;
	public final static byte SET_GROUP_CMD			= 14;
	public final static byte GET_SAMPLE_DATA_CMD	= 15;
	public final static byte GET_STACK_CMD			= 16;

	public final static byte SET_SOURCE_DIR_LIST_CMD	= 18;
	public final static byte FIND_SOURCE_FILE_CMD		= 19;

	// Messages sent from the back end to the Ui
	public final static byte EXECUTABLE_STATUS	= 26;
	public final static byte STDIO_MESSAGE		= 27;
	public final static byte STDERR_MESSAGE		= 28;
	public final static byte DATA_AVAILABLE		= 29;
	public final static byte STACK_DATA			= 30;
	public final static byte SAMPLE_DATA		= 31;
	public final static byte SOURCE_FILE_DATA	= 33;

	/**
	 * These are distinct powers of two, so several can be combined in one mask; FUNCTION | LINE
	 * gives 9, and all five together give 31.
	 */
	public final static byte FUNCTION		= 1;
	public final static byte IMAGE			= 2;
	public final static byte SOURCE_NAME	= 4;
	public final static byte LINE			= 8;
	public final static byte PC				= 16;

	/**
	 * Identifiers held as long hex values; the trailing comments on some of them name the pane
	 * each one marks.
	 */
	public final static long CONNECT				= 0x01f9;
	public final static long INSTRUMENT				= 0x01fd;
	public final static long TABLE_PREPARING_YOUR_EXECUTABLE_TABS 	= 0x01fe;
	public final static long RUN					= 0x01ff;
	public final static long MV_PROJECT_COLORS		= 0x202;
	public final static long FILTER					= 0x20b;
	public final static long MV_CS_MW_GRAPH			= 0x3e9; // graphical size pane
	public final static long MV_CS_MW_GRAPH_SIZERS	= 0x3ea; // sizer pane between graphs
	public final static long MV_CS_MW_VIRTUAL		= 0x3eb; // virtual-memory graph
	public final static long MV_CS_MW_BYTES			= 0x3ec; // bytes-allocated graph
	public final static long MV_CS_MW_EVENT			= 0x3ed; // event-counter graph
	public final static long MV_CS_MW_RATE			= 0x3ee;
	public final static long MV_CS_ZOOMIN			= 0x3ef;
	public final static long MV_CS_ZOOMOUT			= 0x3f0;
	public final static long MV_CS_FULLVIEW			= 0x3f1;
	public final static long MV_CS_CALLDETAIL_PANE	= 0x3f2;
	public final static long MV_CS_CALL_POSITION	= 0x3f3;
	public final static long MV_CS_CURRENT_CALL		= 0x3f4;
	public final static long MV_CS_STACK			= 0x3f5;

	/**
	 * Matches the code of the last ERROR_CODES entry, No source file found.
	 */
	public final static int NO_FILE_FOUND			= 62;

	/**
	 * Codes are listed in ascending order but with gaps, from -1 up to 62, so an entry's array
	 * index is not its code; for example, code 10 sits at index 5.
	 */
	public final static ErrorCode[] ERROR_CODES = {
		new ErrorCode(-1, "Unknown failure"),
		new ErrorCode(0, "Placeholder"),
		new ErrorCode(1, "No directory string passed"),
		new ErrorCode(2, "Cannot open directory"),
		new ErrorCode(3, "Cannot get directory file status"),
		new ErrorCode(10, "No Executable image or Instrumentation directory"),
		new ErrorCode(11, "ATOM returned an error; see STDERR for details"),
		new ErrorCode(12, "Call to popen failed"),
		new ErrorCode(20, "Internal analysis error or bug"),
		new ErrorCode(21, "File is not open"),
		new ErrorCode(22, "Cannot open analysis file"),
		new ErrorCode(23, "Cannot read analysis file"),
		new ErrorCode(24, "Internal PDF error"),
		new ErrorCode(25, "This PDF file is too old to use"),
		new ErrorCode(26, "Server write failure; incomplete data received"),
		new ErrorCode(30, "Unrecognized command sent to server"),
		new ErrorCode(31, "No open file to save"),
		new ErrorCode(32, "Actual save operation failed"),
		new ErrorCode(40, "Stop not valid unless executing"),
		new ErrorCode(41, "Suspend not valid unless executing"),
		new ErrorCode(42, "Only Stop or Suspend command are accepted here"),
		new ErrorCode(43, "Failed to create execution thread"),
		new ErrorCode(44, "No MCAM_SIGNAL_STOP defined"),
		new ErrorCode(45, "No MCAM_SIGNAL_SUSPEND defined"),
		new ErrorCode(46, "Invalid MCAM_SIGNAL_STOP value"),
		new ErrorCode(47, "Invalid MCAM_SIGNAL_SUSPEND value"),
		new ErrorCode(48, "No child process to whom to send signal"),
		new ErrorCode(49, "Could not create pipe to child process"),
		new ErrorCode(50, "UNIX chdir command failed"),
		new ErrorCode(51, "Could not acquire enough UNIX memory to run"),
		new ErrorCode(52, "UNIX SHELL variable not present"),
		new ErrorCode(53, "Could not fork to allow execution"),
		new ErrorCode(54, "Could not set UNIX pipe non-blocking"),
		new ErrorCode(60, "Group number out of range"),
		new ErrorCode(61, "Invalid sample number passed"),
		new ErrorCode(62, "No source file found")
	};
}
