/*
 * Part of the mcam stand-in (the Memory Profiler's server engine, which cannot be had):
 * the folder listing of request 3, on the host's real files, for the client's file and
 * folder selection boxes.
 */
package mcam;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class Folders
{
    /**
     * 3 list folder: str folder -> 24 (str folder, {byte 1 dir / 0 file, str name}...,
     * byte 0 + empty name), or 21 with 1 (no folder given), 2 (cannot open the folder),
     * 3 (no such folder).  A relative folder is taken from the server's working folder;
     * the reply names the folder absolute and normalized.  Names that would take the
     * payload past 32767 bytes are left out.
     */
    static void list(Mcam server, Request r) throws IOException
    {
	String folder = r.getString();
	if (folder.length() == 0)
	  {
	    server.fail(r.seq, 1);
	    return;
	  }

	File dir = new File(folder);
	if (!dir.isAbsolute())
	    dir = new File(System.getProperty("user.dir"), folder);
	if (!dir.exists())
	  {
	    server.fail(r.seq, 3);
	    return;
	  }
	String[] names = dir.isDirectory() ? dir.list() : null;
	if (names == null)
	  {
	    server.fail(r.seq, 2);
	    return;
	  }
	Arrays.sort(names);

	Reply reply = new Reply(24, r.seq).addString(dir.toPath().normalize().toString());
	reply.addByte(1).addString(".");
	reply.addByte(1).addString("..");
	for (String name : names)
	  {
	    if (reply.size() + name.getBytes(StandardCharsets.UTF_8).length + 4 > 32767)
		break;
	    reply.addByte(new File(dir, name).isDirectory() ? 1 : 0).addString(name);
	  }
	reply.addByte(0).addString("");
	server.send(reply);
    }
}
