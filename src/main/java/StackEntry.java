/**
 * Holds one call-stack frame (pc, line, function, object file, source file) and formats it for
 * display, trimming paths to their last '/' component.
 */
class StackEntry
{
    private long    pc;
    private int	    line_number;
    private String  function_name;
    private String  object_name;
    private String  src_file_name;

    public StackEntry(long pc, int line_number, String function_name,
    String obj, String file) {
	this.pc = pc;
	this.line_number = line_number;
	this.function_name = function_name;
	object_name = obj;
	src_file_name = file;
    }

    public String formatPC() {
	// A pc of 0 or -1 shows as empty; otherwise it is hex, for example 4096 gives "0x1000".
	if (pc == 0 || pc == -1)
	    return "";
	else
	    return "0x" + Long.toHexString(pc);
    }

    public String formatFunctionName() {
        return function_name;
    }

    public String formatImage() {
	String image_spec = "<" + formatObjectName() + ">";
	if (src_file_name == null || src_file_name.length() == 0) {
	    // executable has no source baggage
	    return "(" + image_spec + ":" + formatPC() + ")";
	}
	else {
	    image_spec = "(" + image_spec + formatSourceFileName();
	    if (line_number == 0)
		image_spec = image_spec + ")";
	    else
		image_spec = image_spec + ":" + formatLineNumber() + ")";
	    return image_spec;
	}
    }

    public String formatObjectName() {
        return formatPathname(object_name);
    }

    public String formatSourceFileName() {
	return formatPathname(src_file_name);
    }

    public String formatLineNumber() {
	if (line_number == 0)
	    return "";
	else
	    return Integer.toString(line_number);
    }
    public long getPC() {
	return pc;
    }

    public int getLineNumber() {
	return line_number;
    }

    public String getFunctionName() {
	return function_name;
    }

    public String getObjectName() {
	return object_name;
    }

    public String getSourceFileName() {
	return src_file_name;
    }

    public boolean hasSourceInfo () {
	return (src_file_name == null || src_file_name.length() == 0 ||
	    line_number <= 0)? false: true;
    }

    protected String formatPathname(String pathname) {
	// The pathname must be non-null, since lastIndexOf on null throws NullPointerException.
	int slash_index = pathname.lastIndexOf('/');
	return (slash_index == -1)
	    ? pathname: pathname.substring(slash_index+1);
    }
}
