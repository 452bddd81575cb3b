/*
 * Part of the mcam stand-in, the stand-in for the Memory Profiler's server engine (which
 * instruments binaries with ATOM; it cannot be had): Prep Executable and Run Executable,
 * requests 4-10. The prepared copy <dir>/<name>.mtrace is a copy of the executable; the run
 * executes it under Debian's `valgrind --trace-malloc=yes` and turns the trace into the
 * analysis file <dir>/<name>.mout, which becomes the open analysis.
 */
package mcam;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Prep
{
    /** A traced call in valgrind's log: name(arguments), with " = result" for allocations. */
    static final Pattern CALL = Pattern.compile("([A-Za-z_]\\w*)\\(([^()]*)\\)(?: = (\\S+))?");

    private final Mcam server;
    private final Analysis analysis;

    // instrument setup (6)
    private File inst_image;
    private File inst_dir;
    private String[] shared_dirs = new String[0];
    private List<String> dyn_libs = new ArrayList<String>();

    // execute setup (7)
    private File exe_image;
    private String exe_cwd;
    private File exe_dir;
    private String exe_options;
    private List<String> exe_env = new ArrayList<String>();

    /** The program being run, or null. */
    private Process running;

    public Prep(Mcam server, Analysis analysis)
    {
	this.server = server;
	this.analysis = analysis;
    }

    public void handle(Request r) throws IOException
    {
	switch (r.opcode) {
	case 4:
	    libraryPaths(r);
	    break;
	case 5:
	    instrument(r);
	    break;
	case 6:
	    instrumentSetup(r);
	    break;
	case 7:
	    executeSetup(r);
	    break;
	case 8:
	    execute(r);
	    break;
	case 9:
	    signal(r, "-STOP", 41);
	    break;
	case 10:
	    signal(r, "-TERM", 40);
	    break;
	}
    }

    /** Ends a program still running when the session ends. */
    public synchronized void shutdown()
    {
	if (running != null)
	    kill(running, "-TERM");
    }

    /** 4: the folders of LD_LIBRARY_PATH, then an empty string. */
    private void libraryPaths(Request r) throws IOException
    {
	Reply reply = new Reply(25, r.seq);
	String path = System.getenv("LD_LIBRARY_PATH");
	if (path != null)
	    for (String dir : path.split(":"))
		if (dir.length() > 0)
		    reply.addString(dir);
	server.send(reply.addString(""));
    }

    /** 6: short nshared, short ndyn, str image, str dir, str x nshared, {byte, str} x ndyn. */
    private void instrumentSetup(Request r) throws IOException
    {
	int nshared = r.getShort();
	int ndyn = r.getShort();
	inst_image = new File(r.getString());
	inst_dir = new File(r.getString());
	shared_dirs = new String[nshared];
	for (int i = 0; i < nshared; i++)
	    shared_dirs[i] = r.getString();
	dyn_libs.clear();
	for (int i = 0; i < ndyn; i++) {
	    boolean marked = r.getByte() != 0;
	    String lib = r.getString();
	    if (marked)
		dyn_libs.add(lib);
	}
	status(r, inst_image, inst_dir);
    }

    /** 7: str image, str cwd, str dir, str options, str env... */
    private void executeSetup(Request r) throws IOException
    {
	exe_image = new File(r.getString());
	exe_cwd = r.getString();
	exe_dir = new File(r.getString());
	exe_options = r.getString();
	exe_env.clear();
	while (r.more())
	    exe_env.add(r.getString());
	status(r, exe_image, exe_dir);
    }

    /** 26 (prepared, analysed), or 21 with 10 when the image or the folder does not exist. */
    private void status(Request r, File image, File dir) throws IOException
    {
	if (!image.isFile() || !dir.isDirectory()) {
	    server.fail(r.seq, 10);
	    return;
	}
	server.send(new Reply(26, r.seq)
		    .addByte(new File(dir, image.getName() + ".mtrace").exists() ? 1 : 0)
		    .addByte(new File(dir, image.getName() + ".mout").exists() ? 1 : 0));
    }

    /** 5: writes the prepared copy, a message for each step, then 20. */
    private void instrument(Request r) throws IOException
    {
	if (inst_image == null) {
	    server.fail(r.seq, 10);
	    return;
	}
	message(r, 27, "Preparing executable " + inst_image);
	if (!inst_image.canExecute()) {
	    message(r, 28, inst_image + ": not an executable file");
	    server.fail(r.seq, 11);
	    return;
	}
	for (String lib : dyn_libs) {
	    File file = findLibrary(lib);
	    if (file == null) {
		message(r, 28, lib + ": not found in the search list or the loader's cache");
		server.fail(r.seq, 11);
		return;
	    }
	    message(r, 27, "Preparing dynamic library " + file);
	}
	File copy = new File(inst_dir, inst_image.getName() + ".mtrace");
	try {
	    Files.copy(inst_image.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
	    copy.setExecutable(true);
	}
	catch (IOException e) {
	    message(r, 28, copy + ": " + e.getMessage());
	    server.fail(r.seq, 11);
	    return;
	}
	message(r, 27, "Prepared copy written to " + copy);
	server.ack(r.seq);
    }

    /** A dynamic library: a path, or a name looked up in the search list, then in the loader's cache. */
    private File findLibrary(String lib)
    {
	if (lib.indexOf('/') >= 0)
	    return new File(lib).isFile() ? new File(lib) : null;
	for (String dir : shared_dirs)
	    if (new File(dir, lib).isFile())
		return new File(dir, lib);
	// ldconfig -p lines: "	libc.so.6 (libc6,AArch64) => /lib/aarch64-linux-gnu/libc.so.6"
	try {
	    Process p = new ProcessBuilder("/sbin/ldconfig", "-p").start();
	    try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
		String line;
		while ((line = in.readLine()) != null)
		    if (line.trim().startsWith(lib + " (") && line.contains("=> "))
			return new File(line.substring(line.indexOf("=> ") + 3));
	    }
	}
	catch (IOException e) {
	    // no cache to look in
	}
	return null;
    }

    /** 8: starts the prepared copy; the run goes on in its own thread. */
    private void execute(Request r) throws IOException
    {
	synchronized (this) {
	    if (running != null) {
		server.fail(r.seq, 42);
		return;
	    }
	}
	if (exe_image == null) {
	    server.fail(r.seq, 10);
	    return;
	}
	File cwd = new File(exe_cwd);
	if (!cwd.isDirectory() || !cwd.canExecute()) {
	    server.fail(r.seq, 50);
	    return;
	}
	String name = exe_image.getName();
	File copy = new File(exe_dir, name + ".mtrace");
	File mout = new File(exe_dir, name + ".mout");
	File log = File.createTempFile("mcam", ".trace");

	// through the shell, so that the options are split and quoted as on a command line
	ProcessBuilder pb = new ProcessBuilder("/bin/sh", "-c",
		"exec valgrind --trace-malloc=yes --log-file=\"$1\" \"$0\" " + exe_options,
		copy.getPath(), log.getPath());
	pb.directory(cwd);
	if (shared_dirs.length > 0)
	    pb.environment().put("LD_LIBRARY_PATH", String.join(":", shared_dirs));
	for (String var : exe_env) {
	    int eq = var.indexOf('=');
	    if (eq > 0)
		pb.environment().put(var.substring(0, eq), var.substring(eq + 1));
	}
	Process p;
	try {
	    p = pb.start();
	}
	catch (IOException e) {
	    log.delete();
	    server.fail(r.seq, 53);
	    return;
	}
	p.getOutputStream().close();
	synchronized (this) {
	    running = p;
	}
	new Thread(() -> run(p, r.seq, log, mout)).start();
    }

    /** Passes the program's output, waits for its end, converts the trace and opens it. */
    private void run(Process p, int seq, File log, File mout)
    {
	try {
	    Thread out = pass(p.getInputStream(), 27, seq);
	    Thread err = pass(p.getErrorStream(), 28, seq);
	    p.waitFor();
	    out.join();
	    err.join();
	    synchronized (this) {
		running = null;
	    }
	    try {
		convert(log, mout, seq);
	    }
	    catch (IOException | NumberFormatException e) {
		server.fail(seq, 20);
		return;
	    }
	    int samples = analysis.openFile(mout.getPath(), seq);
	    if (samples >= 0)
		server.send(new Reply(29, seq).addInt(samples));
	}
	catch (IOException | InterruptedException e) {
	    // the client is gone
	}
	finally {
	    log.delete();
	}
    }

    /** A thread sending each line of the stream as a message. */
    private Thread pass(InputStream in, int opcode, int seq)
    {
	Thread t = new Thread(() -> {
	    try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
		String line;
		while ((line = reader.readLine()) != null)
		    server.send(new Reply(opcode, seq).addString(line + "\n"));
	    }
	    catch (IOException e) {
		// the program or the client is gone
	    }
	});
	t.start();
	return t;
    }

    /** 9 (SIGSTOP) and 10 (end): 20, or 21 with the code when nothing runs. */
    private void signal(Request r, String sig, int code) throws IOException
    {
	synchronized (this) {
	    if (running == null) {
		server.fail(r.seq, code);
		return;
	    }
	    // acknowledged first: the end of the run (29) must not come before it
	    server.ack(r.seq);
	    kill(running, sig);
	}
    }

    /** Sends the signal to the program; a stopped program is continued so that it can end. */
    private static void kill(Process p, String sig)
    {
	try {
	    new ProcessBuilder("kill", sig, String.valueOf(p.pid())).start().waitFor();
	    if (!sig.equals("-STOP"))
		new ProcessBuilder("kill", "-CONT", String.valueOf(p.pid())).start().waitFor();
	}
	catch (IOException | InterruptedException e) {
	    p.destroy();
	}
    }

    /**
     * Turns valgrind's malloc trace into the analysis file: one A line a block allocated, one
     * F line a block freed (of a block allocated in the trace), with one frame naming the image
     * (the trace holds no call stacks). 32 progress as the trace is read.
     */
    private void convert(File log, File mout, int seq) throws IOException
    {
	long total = Math.max(1, log.length());
	long done = 0;
	int shown = -1;
	String frame = "S\t-\t-\t" + exe_image.getPath() + "\t-\t-";
	HashSet<Long> live = new HashSet<Long>();
	try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(log), StandardCharsets.UTF_8));
	     PrintWriter out = new PrintWriter(mout, "UTF-8")) {
	    out.println("# " + exe_image + ": valgrind --trace-malloc=yes");
	    String line;
	    while ((line = in.readLine()) != null) {
		done += line.length() + 1;
		int percent = (int) (done * 100 / total);
		if (percent / 10 != shown) {
		    shown = percent / 10;
		    server.send(new Reply(32, seq).addInt(percent));
		}
		if (!line.startsWith("--"))
		    continue;
		Matcher m = CALL.matcher(line);
		while (m.find()) {
		    String fn = m.group(1);
		    String[] args = m.group(2).split(",\\s*");
		    String result = m.group(3);
		    if (result != null && result.startsWith("0x")) {
			long block = Long.parseLong(result.substring(2), 16);
			if (block == 0)
			    continue;
			long size;
			if (fn.equals("realloc")) {
			    long old = Long.parseLong(args[0].substring(2), 16);
			    if (live.remove(old))
				out.println("F\t" + Long.toHexString(old) + "\n" + frame);
			    size = Long.parseLong(args[1]);
			}
			else if (fn.equals("calloc"))
			    size = Long.parseLong(args[0]) * Long.parseLong(args[1]);
			else {
			    // malloc(n), _Znwm(n); memalign(al a, size n), _ZnwmSt11align_val_t(size n, al a)
			    String n = args[0];
			    for (String arg : args)
				if (arg.startsWith("size "))
				    n = arg.substring(5);
			    size = Long.parseLong(n);
			}
			live.add(block);
			out.println("A\t" + Long.toHexString(block) + "\t" + size + "\n" + frame);
		    }
		    else if (result == null && !fn.equals("realloc") && args[0].startsWith("0x")) {
			long block = Long.parseLong(args[0].substring(2), 16);
			if (live.remove(block))
			    out.println("F\t" + Long.toHexString(block) + "\n" + frame);
		    }
		}
	    }
	}
    }

    /** A 27/28 message line. */
    private void message(Request r, int opcode, String line) throws IOException
    {
	server.send(new Reply(opcode, r.seq).addString(line + "\n"));
    }
}
