/*
 * Part of the mcam stand-in, the stand-in for the real profiler engine (which cannot be had):
 * the analysis requests 11-16, 18 and 19, and the reader of the analysis files (*.mout).
 *
 * The analysis file (*.mout): plain text, UTF-8, one record a line, fields separated by ONE TAB;
 * an empty field is written `-`; lines starting with `#` are comments.
 *   V  <code bytes>  <static bytes>  <shared bytes>      optional, once, before the events (virtual types 0, 1, 4)
 *   A  <address>  <size>                                an allocation (one event = one sample)
 *   F  <address>                                        a free of the block allocated at <address> (one event = one sample)
 *   S  <pc hex>  <function>  <image>  <source>  <line>  a frame of the call stack of the event above;
 *                                                       innermost (deepest) frame first
 * Sample i (1-based) is the i-th A/F line. A free's group and size are those of its allocation;
 * a free of an address that is not allocated counts nowhere. A `-` pc is sent as -1 (shown empty).
 *
 * Per sample: virtual types 0-4 (code, static, allocated = live bytes, free = peak live so far -
 * live, shared; masked by the virtual mask), bytes live per group, allocations live per group,
 * and the rate pair (bytes allocated, bytes freed at that event). A bucket holds the levels at
 * its last sample, which is also the sample number sent for it, and the sums of the rates.
 *
 * Filters: a spec is a list of (field code, value); a frame matches a spec when every field
 * matches. A value matches when it equals the frame's field or its last path component (image,
 * source); `*` in the value matches any run of characters; a pc is compared as "0x<hex>", case
 * ignored, "0x" added to the value when missing; a line as its decimal number.
 * Exclusions: allocations under the minimum size or with any frame matching an exclude spec
 * count nowhere (nor their frees). Grouping: from the deepest frame, frames that lack a function
 * or lack a source (when asked) or match a group spec are dropped; the key is the deepest
 * remaining frame (deepest only) or the whole remaining stack, holding only the compared fields.
 * The ten keys with the largest peak live bytes are groups 1-10 (largest first), the rest group 0.
 */
package mcam;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

public class Analysis
{
    private static final int MAX_PAYLOAD = 32767;
    private static final int[] AREA_CELLS = { 5, 11, 11, 2 };

    /** One frame of a call stack. */
    static class Frame
    {
	long pc;
	int line;
	String fn, image, source;

	Frame(long pc, int line, String fn, String image, String source)
	{
	    this.pc = pc;
	    this.line = line;
	    this.fn = fn;
	    this.image = image;
	    this.source = source;
	}

	/** The field of the given spec code as text. */
	String field(int code)
	{
	    switch (code) {
	    case 16: return pc == -1 ? "" : "0x" + Long.toHexString(pc);
	    case 1: return fn;
	    case 2: return image;
	    case 4: return source;
	    case 8: return line == 0 ? "" : String.valueOf(line);
	    }
	    return "";
	}
    }

    private final Mcam server;

    // the open file
    private File file;
    private int samples;
    private long code, statics, shared;
    private boolean[] is_alloc;		// per event (index = sample - 1)
    private long[] size;
    private int[] alloc;		// the allocating event of a free, -1 when none
    private Frame[][] stacks;

    // filters, defaults as the client's project
    private int virtual_mask = 0xff;
    private int min_size = 0;
    private List<String[]> exclude_specs = new ArrayList<>();
    private boolean lack_fn, lack_src, deepest_only;
    private int compare = 0x1f;
    private List<String[]> group_specs = new ArrayList<>();

    // grouping results
    private int[] group;		// per event, -1 counts nowhere
    private Frame[][] group_stack = new Frame[11][];

    private Vector<String> source_dirs = new Vector<>();

    public Analysis(Mcam server)
    {
	this.server = server;
    }

    public void handle(Request r) throws IOException
    {
	switch (r.opcode) {
	case 11: {
	    int n = openFile(r.getString(), r.seq);
	    if (n >= 0)
		server.send(new Reply(29, r.seq).addInt(n));
	    break;
	}
	case 12:
	    save(r);
	    break;
	case 13:
	    if (file == null) {
		server.fail(r.seq, 21);
		break;
	    }
	    virtual_mask = r.getInt();
	    min_size = r.getInt();
	    exclude_specs = readSpecs(r);
	    regroup();
	    server.ack(r.seq);
	    break;
	case 14:
	    if (file == null) {
		server.fail(r.seq, 21);
		break;
	    }
	    lack_fn = r.getByte() != 0;
	    lack_src = r.getByte() != 0;
	    deepest_only = r.getByte() != 0;
	    compare = r.getByte();
	    group_specs = readSpecs(r);
	    regroup();
	    server.ack(r.seq);
	    break;
	case 15:
	    sampleData(r);
	    break;
	case 16:
	    stack(r);
	    break;
	case 18:
	    source_dirs.clear();
	    while (r.more())
		source_dirs.add(r.getString());
	    server.ack(r.seq);
	    break;
	case 19: {
	    String name = r.getString();
	    for (String dir : source_dirs) {
		File found = new File(dir, name);
		if (!found.isFile())
		    found = new File(dir, new File(name).getName());
		if (found.isFile()) {
		    server.send(new Reply(33, r.seq).addString(found.getAbsolutePath()));
		    return;
		}
	    }
	    server.fail(r.seq, 62);
	    break;
	}
	}
    }

    /**
     * Opens a .mout as the current analysis, with progress packets; returns the sample count,
     * or -1 after sending the failure (22 cannot open, 23 cannot read); then nothing is loaded.
     */
    public int openFile(String path, int seq) throws IOException
    {
	file = null;
	File f = new File(path);
	if (!f.isFile() || !f.canRead()) {
	    server.fail(seq, 22);
	    return -1;
	}
	try {
	    List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
	    int events = 0;
	    for (String line : lines)
		if (line.startsWith("A\t") || line.startsWith("F\t"))
		    events++;
	    is_alloc = new boolean[events];
	    size = new long[events];
	    alloc = new int[events];
	    stacks = new Frame[events][];
	    code = statics = shared = 0;
	    HashMap<String, Integer> live = new HashMap<>();
	    List<Frame> frames = new ArrayList<>();
	    int e = -1, done = -1;
	    for (int i = 0; i < lines.size(); i++) {
		String line = lines.get(i);
		if (line.length() > 0 && !line.startsWith("#")) {
		    String[] v = line.split("\t", -1);
		    if (v[0].equals("S") && v.length == 6 && e >= 0) {
			frames.add(new Frame(v[1].equals("-") ? -1 : Long.parseUnsignedLong(v[1].replaceFirst("^0[xX]", ""), 16),
					     v[5].equals("-") ? 0 : Integer.parseInt(v[5]), text(v[2]), text(v[3]), text(v[4])));
		    }
		    else if ((v[0].equals("A") && v.length == 3) || (v[0].equals("F") && v.length == 2)) {
			if (e >= 0)
			    stacks[e] = frames.toArray(new Frame[0]);
			frames.clear();
			e++;
			is_alloc[e] = v[0].equals("A");
			if (is_alloc[e]) {
			    size[e] = Long.parseLong(v[2]);
			    alloc[e] = e;
			    live.put(v[1], e);
			}
			else {
			    Integer a = live.remove(v[1]);
			    alloc[e] = a == null ? -1 : a;
			    size[e] = a == null ? 0 : size[a];
			}
		    }
		    else if (v[0].equals("V") && v.length == 4 && e < 0) {
			code = Long.parseLong(v[1]);
			statics = Long.parseLong(v[2]);
			shared = Long.parseLong(v[3]);
		    }
		    else
			throw new IOException("bad line " + (i + 1));
		}
		int percent = (int) ((i + 1) * 100L / lines.size());
		if (percent / 10 != done) {
		    done = percent / 10;
		    server.send(new Reply(32, seq).addInt(percent));
		}
	    }
	    if (e >= 0)
		stacks[e] = frames.toArray(new Frame[0]);
	}
	catch (IOException | RuntimeException ex) {
	    server.fail(seq, 23);
	    return -1;
	}
	file = f;
	samples = is_alloc.length;
	regroup();
	return samples;
    }

    /** 12: a copy of the open file under the new name. */
    private void save(Request r) throws IOException
    {
	String name = r.getString();
	if (file == null) {
	    server.fail(r.seq, 31);
	    return;
	}
	try {
	    Files.copy(file.toPath(), new File(name).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
	catch (IOException | RuntimeException ex) {
	    server.fail(r.seq, 32);
	    return;
	}
	server.ack(r.seq);
    }

    /** Specs run to the end of the payload: byte count, then count x {byte code, str value}. */
    private static List<String[]> readSpecs(Request r)
    {
	List<String[]> specs = new ArrayList<>();
	while (r.more()) {
	    int count = r.getByte();
	    String[] spec = new String[count * 2];
	    for (int i = 0; i < count; i++) {
		spec[2 * i] = String.valueOf(r.getByte());
		spec[2 * i + 1] = r.getString();
	    }
	    specs.add(spec);
	}
	return specs;
    }

    private static String text(String field)
    {
	return field.equals("-") ? "" : field;
    }

    private static boolean matches(Frame f, List<String[]> specs)
    {
	for (String[] spec : specs) {
	    boolean all = true;
	    for (int i = 0; i < spec.length && all; i += 2) {
		int c = Integer.parseInt(spec[i]);
		String value = f.field(c), pattern = spec[i + 1];
		if (c == 16) {
		    value = value.toLowerCase();
		    pattern = pattern.toLowerCase();
		    if (!pattern.startsWith("0x") && !pattern.startsWith("*"))
			pattern = "0x" + pattern;
		}
		all = glob(pattern, value) || glob(pattern, value.substring(value.lastIndexOf('/') + 1));
	    }
	    if (all)
		return true;
	}
	return false;
    }

    /** `*` matches any run of characters, everything else itself. */
    private static boolean glob(String pattern, String value)
    {
	StringBuilder re = new StringBuilder();
	for (String part : pattern.split("\\*", -1))
	    re.append(re.length() == 0 ? "" : ".*").append(Pattern.quote(part));
	return value.matches(re.toString());
    }

    /** Applies the exclusions and the grouping to the open file. */
    private void regroup()
    {
	group = new int[samples];
	group_stack = new Frame[11][];
	HashMap<String, Integer> key_index = new HashMap<>();
	List<Frame[]> key_frames = new ArrayList<>();
	int[] key = new int[samples];
	for (int e = 0; e < samples; e++) {
	    key[e] = -1;
	    if (!is_alloc[e]) {
		key[e] = alloc[e] < 0 ? -1 : key[alloc[e]];
		continue;
	    }
	    Frame[] stack = stacks[e];
	    boolean excluded = size[e] < min_size;
	    for (Frame f : stack)
		excluded |= matches(f, exclude_specs);
	    if (excluded)
		continue;
	    int first = 0;
	    while (first < stack.length && ((lack_fn && stack[first].fn.isEmpty())
		    || (lack_src && stack[first].source.isEmpty()) || matches(stack[first], group_specs)))
		first++;
	    int end = deepest_only ? Math.min(first + 1, stack.length) : stack.length;
	    Frame[] kf = new Frame[end - first];
	    StringBuilder name = new StringBuilder();
	    for (int i = first; i < end; i++) {
		Frame f = stack[i];
		kf[i - first] = new Frame((compare & 16) != 0 ? f.pc : -1, (compare & 8) != 0 ? f.line : 0,
					  (compare & 1) != 0 ? f.fn : "", (compare & 2) != 0 ? f.image : "",
					  (compare & 4) != 0 ? f.source : "");
		for (int c : new int[] { 16, 1, 2, 4, 8 })
		    name.append(kf[i - first].field(c)).append('\u0001');
		name.append('\u0002');
	    }
	    Integer k = key_index.get(name.toString());
	    if (k == null) {
		k = key_frames.size();
		key_index.put(name.toString(), k);
		key_frames.add(kf);
	    }
	    key[e] = k;
	}

	// peak live bytes per key, the ten largest become groups 1-10
	long[] live = new long[key_frames.size()];
	long[] peak = new long[key_frames.size()];
	for (int e = 0; e < samples; e++) {
	    if (key[e] < 0)
		continue;
	    live[key[e]] += is_alloc[e] ? size[e] : -size[e];
	    peak[key[e]] = Math.max(peak[key[e]], live[key[e]]);
	}
	Integer[] order = new Integer[key_frames.size()];
	for (int k = 0; k < order.length; k++)
	    order[k] = k;
	java.util.Arrays.sort(order, (a, b) -> Long.compare(peak[b], peak[a]));
	int[] key_group = new int[order.length];
	for (int rank = 0; rank < order.length; rank++) {
	    key_group[order[rank]] = rank < 10 ? rank + 1 : 0;
	    if (rank < 10)
		group_stack[rank + 1] = key_frames.get(order[rank]);
	}
	for (int e = 0; e < samples; e++)
	    group[e] = key[e] < 0 ? -1 : key_group[key[e]];
    }

    /** 15: the buckets of first..last, in 31 packets of at most 32767 payload bytes. */
    private void sampleData(Request r) throws IOException
    {
	int first = r.getInt(), last = r.getInt(), bucket = r.getInt();
	if (file == null) {
	    server.fail(r.seq, 21);
	    return;
	}
	if (first < 1 || last > samples || first > last || bucket < 1) {
	    server.fail(r.seq, 61);
	    return;
	}
	long[] bytes = new long[11], calls = new long[11], rate = new long[2];
	long live = 0, peak = 0, virtual_max = 0;
	List<long[]> buckets = new ArrayList<>();	// sample, then the cells of the 4 areas
	for (int s = 1; s <= samples; s++) {
	    int e = s - 1, g = group[e];
	    long alloc_now = 0, free_now = 0;
	    if (g >= 0) {
		int sign = is_alloc[e] ? 1 : -1;
		bytes[g] += sign * size[e];
		calls[g] += sign;
		live += sign * size[e];
		peak = Math.max(peak, live);
		if (is_alloc[e])
		    alloc_now = size[e];
		else
		    free_now = size[e];
	    }
	    long[] virt = { code, statics, live, peak - live, shared };
	    long sum = 0;
	    for (int t = 0; t < 5; t++) {
		if ((virtual_mask & (1 << t)) == 0)
		    virt[t] = 0;
		sum += virt[t];
	    }
	    virtual_max = Math.max(virtual_max, sum);
	    if (s < first || s > last)
		continue;
	    rate[0] += alloc_now;
	    rate[1] += free_now;
	    if ((s - first + 1) % bucket == 0 || s == last) {
		long[] b = new long[30];
		b[0] = s;
		System.arraycopy(virt, 0, b, 1, 5);
		System.arraycopy(bytes, 0, b, 6, 11);
		System.arraycopy(calls, 0, b, 17, 11);
		b[28] = rate[0];
		b[29] = rate[1];
		buckets.add(b);
		rate = new long[2];
	    }
	}

	int sent = 0;
	while (sent < buckets.size()) {
	    int n = 0, bytes_used = 12;
	    while (sent + n < buckets.size()) {
		int need = 0;
		for (int cell = 1; cell < 30; cell++)
		    need += cellBytes(buckets.get(sent + n)[cell]);
		if (bytes_used + need + 32 > MAX_PAYLOAD)
		    break;
		bytes_used += need + 32;
		n++;
	    }
	    server.send(new Reply(32, r.seq).addInt(sent * 100 / buckets.size()));
	    Reply reply = new Reply(31, r.seq).addInt(n).addLong(virtual_max);
	    for (int area = 0, offset = 1; area < 4; offset += AREA_CELLS[area++]) {
		for (int i = sent; i < sent + n; i++) {
		    long[] b = buckets.get(i);
		    int vector = 0;
		    for (int j = 0; j < AREA_CELLS[area]; j++)
			vector |= cellKind(b[offset + j]) << (2 * j);
		    reply.addInt((int) b[0]).addInt(vector);
		    for (int j = 0; j < AREA_CELLS[area]; j++) {
			long v = b[offset + j];
			switch (cellKind(v)) {
			case 1: reply.addInt((int) v); break;
			case 2: reply.addInt((int) (v >>> 32)); break;
			case 3: reply.addLong(v); break;
			}
		    }
		}
	    }
	    server.send(reply);
	    sent += n;
	}
    }

    /** Vector code of a value: 0 zero, 1 unsigned int, 2 int << 32, 3 long. */
    private static int cellKind(long v)
    {
	if (v == 0)
	    return 0;
	if ((v >>> 32) == 0)
	    return 1;
	if ((v & 0xffffffffL) == 0 && (v >>> 32) <= Integer.MAX_VALUE)
	    return 2;
	return 3;
    }

    private static int cellBytes(long v)
    {
	return new int[] { 0, 4, 4, 8 }[cellKind(v)];
    }

    /** 16: the stack of a sample, or with sample 0 the stack (key) of a group. */
    private void stack(Request r) throws IOException
    {
	int sample = r.getInt(), g = r.getInt();
	if (file == null) {
	    server.fail(r.seq, 21);
	    return;
	}
	if (sample < 0 || sample > samples) {
	    server.fail(r.seq, 61);
	    return;
	}
	if (sample == 0 && (g < 0 || g > 10)) {
	    server.fail(r.seq, 60);
	    return;
	}
	Frame[] frames = sample == 0 ? group_stack[g] : stacks[sample - 1];
	Reply reply = new Reply(30, r.seq).addInt(sample == 0 ? g : sample);
	if (frames != null)
	    for (Frame f : frames)
		reply.addLong(f.pc).addInt(f.line).addString(f.fn).addString(f.image).addString(f.source);
	server.send(reply.addLong(0));
    }
}
