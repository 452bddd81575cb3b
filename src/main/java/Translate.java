/**
 * Holds the fixed English labels used by the profiler panels as constants; getLocale always
 * returns "C".
 */
public final class Translate {
  public static final String	MVIEW			= "Memory Profiler";
  public static final String	ZOOM_IN			= "Zoom In";
  public static final String	ZOOM_OUT		= "Zoom Out";
  public static final String	FULL_VIEW		= "Full View";
  public static final String	NUM_SAMPLES		= "Number of Samples:";
  public static final String	CURR_POS		= "Current Position:";
  public static final String	CURR_CALL		= "Current Call:";
  public static final String	ALLOCATE		= "Allocate";
  public static final String	BYTES			= "  bytes";
  public static final String	PC			= "PC";
  public static final String	FUNCTION		= "Function";
  public static final String	REFERENCE		= "Reference";

  public static final String getLocale() { return "C"; }
}
