/*
 * Stand-in for cockpit.EasyClientAdapter (Developer Studio's client
 * library): the listener of a tool's Client. It forwards Developer Studio's
 * messages to the tool and asks Developer Studio for the project's settings:
 * each getter sends a setting request and waits for its reply. A setting
 * Developer Studio does not have reads as null (false for a yes/no setting);
 * list settings are ':'-separated.
 */
package cockpit;

import java.io.IOException;
import java.util.Hashtable;

public class EasyClientAdapter implements ClientListener
{
    protected ClientListener listener;
    protected SenderThread sender;
    protected int last_id;
    protected Hashtable replies = new Hashtable();	// request id -> String[] reply
    protected IOException failure;	// set once the connection is gone

    public EasyClientAdapter(ClientListener listener)
    {
	this.listener = listener;
    }

    public void setSender(SenderThread sender)
    {
	this.sender = sender;
    }

    public String getDesktopRootPath() throws IOException { return getProp("desktop_root_path"); }
    public String getProjectName() throws IOException { return getProp("project_name"); }
    public String getRemoteWorkingDirectory() throws IOException { return getProp("remote_working_directory"); }
    public String getServerRootPath() throws IOException { return getProp("server_root_path"); }
    public String getRemoteDataFileDirectory() throws IOException { return getProp("remote_data_file_directory"); }
    public String getProgramArguments() throws IOException { return getProp("program_arguments"); }
    public String getRemoteTargetExecutable() throws IOException { return getProp("remote_target_executable"); }
    public String[] getDynamicLibraryList() throws IOException { return getList("dynamic_library_list"); }
    public String[] getSharedLibraryDirectoryList() throws IOException { return getList("shared_library_directory_list"); }
    public String[] getUseDirectoryList() throws IOException { return getList("use_directory_list"); }
    public String getAccountAlias() throws IOException { return getProp("account_alias"); }
    public String getAccountPassword() throws IOException { return getProp("account_password"); }
    public boolean getUsingClearCase() throws IOException { return "true".equals(getProp("using_clearcase")); }
    public String getClearCaseView() throws IOException { return getProp("clearcase_view"); }
    public boolean getUsingSetupScript() throws IOException { return "true".equals(getProp("using_setup_script")); }
    public String getSetupScriptPath() throws IOException { return getProp("setup_script_path"); }

    protected String[] getList(String name) throws IOException
    {
	String value = getProp(name);
	if(value == null || value.length() == 0) return null;
	return value.split(":");
    }

    // Ask Developer Studio for a setting and wait for the reply
    protected synchronized String getProp(String name) throws IOException
    {
	if(sender == null)
	    throw new IOException("Not connected to Developer Studio");
	Integer id = Integer.valueOf(++last_id);
	sender.sendGetProp(id.intValue(), name);
	try
	{
	    while(!replies.containsKey(id))
	    {
		if(failure != null) throw failure;
		wait();
	    }
	}
	catch(InterruptedException e)
	{
	    throw new IOException("Interrupted waiting for Developer Studio");
	}
	String[] result = (String[])replies.remove(id);
	return (result.length == 0) ? null : result[0];
    }

    public synchronized void receiveGetPropAck(int id, int type, String[] result)
    {
	replies.put(Integer.valueOf(id), result);
	notifyAll();
    }

    public void receiveStop()
    {
	listener.receiveStop();
    }

    public void receiveUnknownMessage(int type, byte[] bytes)
    {
	listener.receiveUnknownMessage(type, bytes);
    }

    public void exceptionOccurred(Exception e, String context)
    {
	synchronized(this)
	{
	    failure = new IOException(context + ": " + e);
	    notifyAll();
	}
	listener.exceptionOccurred(e, context);
    }

    // Close the connection; requests still waiting fail
    public synchronized void cleanup()
    {
	failure = new IOException("Developer Studio connection closed");
	notifyAll();
	if(sender != null) sender.close();
    }
}
