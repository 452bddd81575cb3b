import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;

import symantec.itools.lang.OS;

/**
 * connect dialog.
 * The parent of this dialog is an mview object.
 *
 */
public class ConnectDialog extends Dialog implements MviewDef, connectCallback, registerCallback, multiButtonCallback, ActionListener 
{
	// the frame with which the dialog is associated
	protected Mview mview;
	
	//	mview's project object (used locally to simplify coding)
	protected Project project;

	// the data stream read from the server
	protected DataInputStream read_stream;
	
	// the server's image name
	protected String image;

	protected boolean connect_failed = false;
	protected int login_line_count;
	
    class SymAction implements java.awt.event.ActionListener
    {
	public void actionPerformed(java.awt.event.ActionEvent event)
	{
	    Object object = event.getSource();
	    if (object == text_password) {
		textPassword_EnterHit(event);
	    }
	}
    }

    Panel connect_panel;
    Label label_project_name;
    Label label_client_ip;
    Label label_server_system;
    Label label_hostname;
    Label label_username;
    Label label_password;
    TextField text_project_name;
    TextField text_client_ip;
    TextField text_hostname;
    TextField text_username;
    TextField text_password;
    Button button_browse;
    Panel panel_connect_lower;
    MultiButton panel_buttons;

    void browseButton_Clicked(Event event)
    {
    	//	save settings in case open fails
    	boolean[] old_areas = project.getBooleanArray("area_visible");
    	boolean old_stack = project.getBoolean("single_visible");
    	
    	//	open a file dialog
		FileDialog fd = new FileDialog(mview, "Open Project", FileDialog.LOAD);
		fd.setFile("*.mvw");
		fd.show();
		String proj_name = fd.getFile();
		// getFile returns null when the user cancels, and the project is then left unchanged.
		if (proj_name == null) {
			return;
		}
		
		//	load the new project from the directory chosen in the dialog
		try (FileInputStream file = new FileInputStream(new File(fd.getDirectory(), proj_name))) {
			Properties loaded = new Properties();
			// The file is fully loaded into a separate Properties before the project is cleared,
			// so a read error leaves the current project intact.
			loaded.load(file);
			project.clear();
			project.putAll(loaded);
		}
		catch (IOException exception) {
			ErrorDialog.show("Failed to open project file " + proj_name);
			return;
		}

		//	update the area views
		mview.UpdateAreaViews(old_areas, old_stack);
		// project_name keeps the full path, while the text field shows only the file name.
		project.setString("project_name", fd.getDirectory() + proj_name);
		
		//	update the dialog
		text_project_name.setText(proj_name);
		text_hostname.setText(project.getString("hostname"));
		text_username.setText(project.getString("username"));
		text_password.setText("");
		
		//	IP address
		String local;
		try {
        	local = InetAddress.getLocalHost().getHostAddress();
        }
        catch(UnknownHostException e) {
             local = new String("Not on-line");
        	}
        		text_client_ip.setText(local);
    }

	public void MultiButton_Clicked(int index) {
		// Index 1 is Connect, 2 closes the dialog, and 3 opens help for CONNECT.
		switch (index) {
		case 1:	//	Connect button
            // can't start server if we're already connected
        	if (Mview.getConnectedState()) {
        		ErrorDialog.show ("Already connected to server");
        		setVisible(false);
        		return;
            	}
        	mview.setStatus1Text("Connecting ...");

        	//	validate hostname
            String hostname = text_hostname.getText();
            if (hostname.length() == 0) {
            	ErrorDialog.show("You must provide a server hostname");
            	return;
            	}
        	// The hostname and username are stored in the project before connecting, so they are
        	// kept even when the attempt fails.
        	project.setString("hostname", hostname);
        	
        	//	validate username
            String username = text_username.getText();
            if (username.length() == 0) {
            	ErrorDialog.show("You must provide a username");
            	return;
            	}
            project.setString("username", username);
        	
        	//	get password
        	String password = null;
            // An empty password field is passed on as null rather than as an empty string.
            if (text_password.getText().length() != 0) {
            	password = text_password.getText();
            	}
            	
            //	make the server connection and start the Mview server program                
            boolean status = makeServerConnection(hostname, username, password, mview, this, image);
            if (status) {
            	mview.setStatus1Text("Connected");
            	setVisible(false);
				// once connected, load the project if auto-connect is set
				if(Mview.getAutoConnect() == true) {
					mview.loadNewProject();
					}
               	}
            else {
            	mview.setStatus1Text("Not Connected");
            	}
            break;
            	
		case 2:
	        	setVisible(false);
		    	break;

		case 3:
				Mview.getGPAHelp().helpOn(CONNECT);
				break;
			}

        }


	/**
	 * Wraps item in double quotes and puts a backslash before each double quote inside it. Every
	 * other character, including a backslash, is copied unchanged. For a"b the result is "a\"b",
	 * and an empty item gives "".
	 */
	protected String addQuotes(String item) {
		//	wrap the string in quotes, escaping quotes as neccessary
		String returnValue = "\"";
		for (int count = 0; count < item.length(); count++) {
			if (item.charAt(count) == '\"') {
				returnValue = returnValue + '\\';
				returnValue = returnValue + '\"';
				}
			else {
				returnValue = returnValue + item.charAt(count);
				}
			}
		returnValue = returnValue + '\"';
		return (returnValue);
		}
	
	
	protected boolean makeServerConnection(String hostname, String username, String password, Mview mview, connectCallback caller, String server_image) {

		//	get a new Comm object
    	Comm comm = Mview.getComm();

    	//	make the server connection
    	String args;
      	// Arguments always begin with " -b". In cockpit mode, " -v" with the quoted view name and
      	// " -s" with the quoted remote script path may follow.
      	if (Mview.isInCockpit() == true) {
      		//	starting in cockpit mode
      		args = " -b";

      		//	see if start is using a view
      		boolean status;
      		// An IOException from the client adapter counts as "not in use". Likewise below, a
      		// failed lookup gives an empty view name, path or script name.
      		try {
      			status = Mview.client_adapter.getUsingClearCase();
      		}
      		catch(IOException e) {
      			status = false;
		  		}
      		if (status == true) {
      			//	using a view
      			String view_name;
	          	try {
	          		view_name = Mview.client_adapter.getClearCaseView();
	          	}
	          	catch(IOException e) {
	          		view_name = "";
			  		}
	          	args = args + " -v " + addQuotes(view_name);
	          	}
      		
      		//	see if start is using the setup script
      		try {
      			status = Mview.client_adapter.getUsingSetupScript();
      		}
      		catch(IOException e) {
      			status = false;
		  		}
      		if (status == true) {
      			//	using the setup script
      			String remote_path;
	          	try {
	          		remote_path = Mview.client_adapter.getServerRootPath();
	          	}
	          	catch(IOException e) {
	          		remote_path = "";
			  		}
	          	String script_name;
	          	try {
	          		script_name = Mview.client_adapter.getSetupScriptPath();
	          	}
	          	catch(IOException e) {
	          		script_name = "";
			  		}
	          	// Only the part after the last backslash of the local script path is kept. With no
	          	// backslash, lastIndexOf gives -1 and the whole name is used. For
	          	// "C:\tools\setup.sh" and remote path "/srv/app" the result is
	          	// "/srv/app/setup.sh", with exactly one slash between the parts.
	          	int slash = script_name.lastIndexOf("\\");
	          	String remote_name;
	          	if (remote_path.endsWith("/") == true) {
	          		remote_name = remote_path + script_name.substring(slash + 1);
	          		}
	          	else {
	          		remote_name = remote_path + "/" + script_name.substring(slash + 1);
	          		}
	          	args = args + " -s " + addQuotes(remote_name);
	          	}
      		}
      	else {
      		//	starting from the Mview GUI
      		args = " -b";
      		}
      	
    	//	reset return values
    	connect_failed = false;
    	// Every attempt starts from cleared flags. A connect_failed left true by an earlier
    	// failure would end the wait loop in completeServerConnection at once, and a stale
    	// login_line_count would skip the login title reset.
    	read_stream = null;
    	login_line_count = 0;
    	
    	//	make connection
    	if (password != null) {
	        boolean status = comm.connectToServerApp(hostname, server_image, this, username, password, true, args);
	        if (!status) {
	        	//	see if we can give more detail on failure
	        	Exception e = comm.getException();
		        if (e != null) {
		        	ErrorDialog.show("Error making connection: " + e);
		        } else {
		                ErrorDialog.show("Couldn't make connection");
	        	}
	                return(false);
		        }
	        }
	    else {
	        boolean status = comm.connectToServerApp(hostname, server_image, this, username, true, args);
	        if (!status) {
	        	//	see if we can give more detail on failure
	    		Exception e = comm.getException();
		        if (e != null) {
		        	ErrorDialog.show("Error making connection: " + e);
		        } else {
		        	ErrorDialog.show("Couldn't make connection");
	        	}
	        	return(false);
			}
	        }
         
         //	complete configuring the connection (synchronous)
	 	 boolean status = completeServerConnection(mview, hostname, comm); 
	     if (!status) {
	    	 return(false);
	     	}
	     
	     return(true);
     }


	protected boolean completeServerConnection(Mview mview, String hostname, Comm comm) {
		
		CommWriteStream write_stream = null;
            
		//	wait for callback during comm setup, giving up in failure occurs
		while (!Mview.getConnectedState() && !connect_failed	) {
			try {
				Thread.sleep(1);
			}
			catch (InterruptedException e) {
				break;
			}
		}
		if (connect_failed) {
				return(false);
		}
		
		//	get data port for data transfers
		int read_data_port = comm.getDataPort();

		//	get data port for data transfers
		int write_data_port = comm.getDataPort();

		InetAddress host_inet_addr;
		try {
			host_inet_addr = InetAddress.getByName(hostname);
		} 
		catch(UnknownHostException e) {
			ErrorDialog.show("Cannot determine IP address of " + hostname);
			return(false);
		}

		try {
			Socket read_socket = new Socket(host_inet_addr, read_data_port);
	    	read_stream = new DataInputStream(read_socket.getInputStream());
			Socket write_socket = new Socket(host_inet_addr, write_data_port);
	    	write_stream = new CommWriteStream(write_socket.getOutputStream());
		} 
        catch(IOException e) {
        	ErrorDialog.show("Internal error: cannot create data socket");
        	return(false);
        }
        
        //	set the streams for use by other parts of the system (e.g., the database)
        mview.setReadStream(read_stream);
		mview.setWriteStream(write_stream);
        
    	//	send the client packet using Comm's connection
        byte sequence = sendClientInfoPacket(write_stream);

        //	process a response packet (abort if no response)
        ReadPacket read_packet = new ReadPacket(read_stream);
    	byte opcode = read_packet.getOpcodeFromPacket();
		byte seq = read_packet.getSequenceFromPacket();
		short length = read_packet.getLengthFromPacket();
	       	// The first reply must echo the sequence number of the client info packet and carry a
	       	// nonzero length. Anything else is treated as a fatal protocol error.
	       	if ((length == 0) || (seq != sequence)){
			read_packet.reportBadPacket();
			mview.fatalError();
			return(false);
	       	}

		//	if valid, parse packet
    	switch(opcode) { 
    		case 22:
				//	registration request from the server
				if(length != 2){
					read_packet.reportBadPacket();
					return(false);
				}	               
		
           		//	display a dialog to search for a registration code
				if(OS.isWindows() == false){
					//	not on Windows
		           	RegisterDialog rd = new RegisterDialog(mview, this, "Mview", write_stream);
		           	rd.setVisible(true);

            		// clear the auto-connect flag
            		Mview.clearAutoConnect();
            	}
            	else {
					//	on Windows, reply directly and process the server's response
					WritePacket write_packet = write_stream.getWritePacket();
				   	// The reply's sequence replaces the client info sequence, so
				   	// doRegisterCallback checks the server's answer against this packet.
				   	sequence = write_packet.setNewPacket((byte) 2);
				  	write_packet.addByteToPacket((byte) 0);
				  	write_packet.sendPacket(write_stream);
            	
            		doRegisterCallback(sequence);
            	}
				break; 
			
			case 23:
				//	set current directory from the server's reply
				read_packet.getShortFromPacket();
				Mview.setCurrentDir(read_packet.getStringFromPacket());
				
				//	set virtual group names from data imported from server
				Database.clearVirtualGroupNames();
				// The rest of the packet is a run of (group byte, name string) pairs ended by an
				// empty name, and the loop leaves only through that return. The byte is
				// sign-extended, so a group byte of 0xC8 becomes -56.
				for(;;) {
					int group = (int)read_packet.getByteFromPacket();
					String name = read_packet.getStringFromPacket();
					if(name.length() <= 0){
						return(true);
					}
					Database.setVirtualGroupName(name,group);		
				}
			default:
				read_packet.reportBadPacket();
				return(false);
		}	
				
    	// Reached only after a registration request, since case 23 returns from inside its loop.
    	return(true);
	}
	
	
	/**
	 * Builds an opcode 1 packet holding a short, two bytes, the string "1.0" and the client
	 * locale, and returns its sequence number so the reply can be matched.
	 */
	protected byte sendClientInfoPacket(DataOutputStream stream) {

		//	get the write packet
		WritePacket write_packet = Mview.getWriteStream().getWritePacket();
		
		//	format and send a client information packet
		byte sequence = write_packet.setNewPacket((byte) 1);
		write_packet.addShortToPacket((short) 1);
		write_packet.addByteToPacket((byte) 10);
		write_packet.addByteToPacket((byte)0);
		write_packet.addStringToPacket("1.0");
		write_packet.addStringToPacket(Translate.getLocale());
    	write_packet.sendPacket(stream);
    	
    	return(sequence);
	}


    /**
     *	Called from Comm when the connection attempt has finished;
     *	    successful tells whether it succeeded.
     */
	public void doConnectCallback(boolean successful) {
		// Setting the connected state here is what ends the wait loop in completeServerConnection.
		// On failure, connect_failed does the same.
		if (successful) {
			mview.setConnectedState(true);
	    	//	report success if login messages were shown
	    	if (login_line_count != 0)
	    		WarningDialog.show(mview, "Login successful");
			}
		else {
			//	see if we can give more detail on failure
	    	Exception e = Mview.getComm().getException();
		    if (e != null) {
		        ErrorDialog.show("Connection failed: " + e);
		       } 
		    else {
		        ErrorDialog.show("Connection failed");
		       }
		       
			connect_failed = true;
			}	
	}
	
	
	public void processOutputLine(String line) {
		//	this is called for each line of output from the server on stdout
		if (Mview.getConnectedState()) {
			ErrorDialog.show(line);
			}
		else {
			//	in this case, the output is relative to the login scripts executed by the dialog
			setupLoginDialog();
			WarningDialog.show(mview, line);
			login_line_count++;
			}
	}
	
	
	protected void setupLoginDialog() {
    	//	reset login title if not already displayed
    	if (login_line_count == 0) {
    		WarningDialog.setTitle(mview, "Login Messages");
    		WarningDialog.setTextLabel(mview, "Output from login scripts");
	    	}
	}
	
	
	public void processErrorLine(String line) {
		//	this is called for each line of output from the server on stderr
		if (Mview.getConnectedState()) {
			ErrorDialog.show(line);
			}
		else {
			//	in this case, the output is relative to the login scripts executed by the dialog
	    	setupLoginDialog();
			WarningDialog.show(mview, line);
			login_line_count++;
			}
	}
	
	
	public void commandExited() {
		// An exit before the connection is established is not reported here. Only after connecting
		// does it end the program through fatalError.
		if (Mview.getConnectedState()) {
			//	command exit unexpected, it should only occur at disconnect (i.e., shutdown)
			ErrorDialog.show("Server exited unexpectedly");
			mview.fatalError();
    		}
	}


	
	/**
	 *	Reads the server's response to a register packet.
	 *	The sequence parameter is the sequence number of the register packet.
	 */
	public void  doRegisterCallback(int sequence) {
		//	process a response packet (abort if no response)
        ReadPacket read_packet = new ReadPacket(read_stream);
    	// Same checks and parsing as the first reply in completeServerConnection, matched against
    	// the register packet's sequence.
    	byte opcode = read_packet.getOpcodeFromPacket();
		byte seq = read_packet.getSequenceFromPacket();
		short length = read_packet.getLengthFromPacket();
	       	if ((length == 0) || (seq != sequence)){
			read_packet.reportBadPacket();
			mview.fatalError();
			return;
	       	}

		//	if valid, parse packet
    	switch(opcode) { 
			case 23:
				//	set current directory from the server's reply
				read_packet.getShortFromPacket();
				Mview.setCurrentDir(read_packet.getStringFromPacket());
				
				//	set virtual group names from data imported from server
				Database.clearVirtualGroupNames();
				for(;;) {
					int group = (int)read_packet.getByteFromPacket();
					String name = read_packet.getStringFromPacket();
					if(name.length() <= 0){
						return;
					}
					Database.setVirtualGroupName(name,group);		
				}
			default:
				read_packet.reportBadPacket();
				return;
		}	
	}

	
    public ConnectDialog(Frame parent, boolean modal)
    {
	// the dialog is always created non-modal
	super(parent, false);
	// The parent must be an Mview. Any other Frame throws ClassCastException here.
	this.mview = (Mview) parent;
	GridBagLayout gridBagLayout = new GridBagLayout();
	setLayout(gridBagLayout);
	setVisible(false);
	setSize(insets().left + insets().right + 423, insets().top + insets().bottom + 260);
	setBackground(Color.lightGray);
	connect_panel = new Panel();
	gridBagLayout = new GridBagLayout();
	connect_panel.setLayout(gridBagLayout);
	connect_panel.setBounds(insets().left,insets().top,423,238);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 50.0;
    gbc.weighty = 50.0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(0,0,0,0);
    ((GridBagLayout)getLayout()).setConstraints(connect_panel, gbc);
	add(connect_panel);
	label_project_name = new Label("Project Name");
	label_project_name.setBounds(11,19,89,23);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(15,10,10,0);
    ((GridBagLayout)connect_panel.getLayout()).setConstraints(label_project_name, gbc);
	connect_panel.add(label_project_name);
	label_client_ip = new Label("Client IP Address");
	label_client_ip.setBounds(11,71,109,23);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(10,10,0,0);
    ((GridBagLayout)connect_panel.getLayout()).setConstraints(label_client_ip, gbc);
	connect_panel.add(label_client_ip);
	label_server_system = new Label("Server System");
	label_server_system.setBounds(11,113,93,23);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(10,10,0,0);
    ((GridBagLayout)connect_panel.getLayout()).setConstraints(label_server_system, gbc);
	connect_panel.add(label_server_system);
	label_hostname = new Label("Hostname/IP Address");
	label_hostname.setBounds(36,145,135,23);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(0,35,0,0);
    ((GridBagLayout)connect_panel.getLayout()).setConstraints(label_hostname, gbc);
	connect_panel.add(label_hostname);
	label_username = new Label("Username");
	label_username.setBounds(36,177,73,23);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(0,35,0,0);
    ((GridBagLayout)connect_panel.getLayout()).setConstraints(label_username, gbc);
	connect_panel.add(label_username);
	label_password = new Label("Password");
	label_password.setBounds(36,209,137,23);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 5;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0,35,0,0);
    ((GridBagLayout)connect_panel.getLayout()).setConstraints(label_password, gbc);
	connect_panel.add(label_password);
	text_project_name = new TextField(20);
	text_project_name.setEditable(false);
	text_project_name.setBounds(178,19,154,23);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.weightx = 50.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(15,5,10,0);
    ((GridBagLayout)connect_panel.getLayout()).setConstraints(text_project_name, gbc);
	connect_panel.add(text_project_name);
	text_client_ip = new TextField();
	text_client_ip.setBounds(178,71,154,23);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.weightx = 50.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(10,5,0,0);
    ((GridBagLayout)connect_panel.getLayout()).setConstraints(text_client_ip, gbc);
	connect_panel.add(text_client_ip);
	text_hostname = new TextField(20);
	text_hostname.setBounds(178,145,154,23);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 3;
    gbc.weightx = 50.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0,5,0,0);
    ((GridBagLayout)connect_panel.getLayout()).setConstraints(text_hostname, gbc);
	connect_panel.add(text_hostname);
	text_username = new TextField();
	text_username.setBounds(178,177,154,23);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 4;
    gbc.weightx = 50.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0,5,0,0);
    ((GridBagLayout)connect_panel.getLayout()).setConstraints(text_username, gbc);
	connect_panel.add(text_username);
	text_password = new TextField(20);
	text_password.setBounds(178,209,154,23);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 5;
    gbc.weightx = 50.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0,5,0,0);
    ((GridBagLayout)connect_panel.getLayout()).setConstraints(text_password, gbc);
	connect_panel.add(text_password);
	button_browse = new Button();
	button_browse.setLabel("Browse ...");
	button_browse.setBounds(344,19,68,23);
    gbc = new GridBagConstraints();
    gbc.gridx = 2;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(15,10,10,10);
    ((GridBagLayout)connect_panel.getLayout()).setConstraints(button_browse, gbc);
	connect_panel.add(button_browse);
	panel_connect_lower = new Panel();
	panel_connect_lower.setLayout(new GridLayout(1,1,0,0));
	panel_connect_lower.setBounds(insets().left,insets().top,0,0);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 50.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(10,0,10,10);
    ((GridBagLayout)getLayout()).setConstraints(panel_connect_lower, gbc);
	add(panel_connect_lower);
	setTitle("Connect to Host System");
	Mview.adjustTextComponent(text_project_name);
	Mview.adjustTextComponent(text_client_ip);
	Mview.adjustTextComponent(text_hostname);
	Mview.adjustTextComponent(text_username);
	Mview.adjustTextComponent(text_password);
	text_password.setEchoChar('*');
    addWindowListener(Mview.utils);

	// route browse button clicks to browseButton_Clicked
	button_browse.addActionListener(this);

	panel_buttons = new MultiButton(this);
	panel_connect_lower.add(panel_buttons);

	// get project info
    this.project = Mview.getProject();
	text_project_name.setText(project.getString("project_name"));
	text_hostname.setText(project.getString("hostname"));
	text_username.setText(project.getString("username"));

	// fill in the password if one is known
    if (Mview.hasPassword()) {
    	text_password.setText(Mview.getPassword());
		}

	// determine client IP
    String local;
    try {
         local = InetAddress.getLocalHost().getHostAddress();
    }
    catch(UnknownHostException e) {
         // we are not online
         local = new String("Not on-line");
    }
		text_client_ip.setText(local);

	// add listener
	SymAction symAction = new SymAction();
	// Pressing Enter in the password field acts as the Connect button.
	text_password.addActionListener(symAction);
    }

    public ConnectDialog(Frame parent, String title, boolean modal, String image)
    {
	this(parent,modal);
	this.image = image;
	setTitle(title);
    }
    
    /**
     * Before showing, the size is fitted to both panels' preferred sizes plus 30 pixels of height.
     * For an upper panel of 423x200 and a lower one of 300x40, the dialog becomes 423x270. Each
     * show makes Connect (index 1) the default button again.
     */
    public synchronized void setVisible(boolean b) {
	if (b) {
	    Dimension upper_dim = connect_panel.getPreferredSize();
	    Dimension lower_dim = panel_connect_lower.getPreferredSize();

	    int width = Math.max(upper_dim.width, lower_dim.width);
	    setSize(width, upper_dim.height + lower_dim.height + 30);
	    validate();
	    MiscUtils.locateDialog(this);
	}
	super.setVisible(b);
	if (b) {
	    panel_buttons.setDefaultButton(1);
	}
    }

    /**
     * Only button_browse registers this listener, so every action event here is a Browse click.
     * The event itself is not passed on.
     */
    public void actionPerformed(ActionEvent ae)
    {
	browseButton_Clicked(null);
    }
    
	void textPassword_EnterHit(ActionEvent event)
    {
		MultiButton_Clicked(1);
    }
    

}
