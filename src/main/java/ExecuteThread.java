/*
 * Runs on its own thread to tell the server to execute the application and then reads reply
 * packets until the analysis data is ready, the run fails or a bad packet arrives. The thread
 * starts itself from the constructor. It checks each reply's sequence number against the execute
 * command's number and against the suspend and stop numbers held by the dialog. It clears the
 * suspend and stop numbers in the dialog when their replies arrive. Progress and server output go
 * into the dialog's text.
 */
import java.io.DataInputStream;

// Send message to start execution of application
class ExecuteThread extends Thread implements MviewDef
{
    protected RunMessageDialog parent;
    protected Mview mview;	// Mview object

    public ExecuteThread(RunMessageDialog dialog, Mview Mv)
    {
	parent = dialog;
	mview = Mv;
	// Both fields are set before start(), so run() always sees the dialog and the Mview object.
	start();
    }

    // Run read thread
    public void run()
    {
	boolean exit_it = false;
	boolean complete_msg_shown = false;
	DataInputStream read_stream = Mview.getReadStream();
	CommWriteStream write_stream = Mview.getWriteStream();
	WritePacket write_packet = write_stream.getWritePacket();
	byte new_seq;
	// The sequence number of the execute packet is kept so that replies can be matched to this
	// request.
	new_seq = write_packet.setNewPacket(EXECUTE_CMD);	// start execution
	write_packet.sendPacket(write_stream);
	parent.append("Profiling Executable ...\n");
	while(!exit_it)
	{
	    ReadPacket read_packet = new ReadPacket(read_stream);
	    // These are re-read on each pass because the dialog can issue a suspend or stop while this
	    // loop is running.
	    byte suspend_seq = parent.getSuspendSeq();
	    byte stop_seq = parent.getStopSeq();
	    byte packet_type = read_packet.getOpcodeFromPacket();
	    byte seq_num = read_packet.getSequenceFromPacket();
	    short packet_len = read_packet.getLengthFromPacket();
	    // Server output packets bypass the length and sequence checks and are always appended.
	    if(packet_type != STDIO_MESSAGE && packet_type != STDERR_MESSAGE)
	    {
		// For example, if the execute command used sequence 3, the suspend and stop numbers are 0,
		// and a reply arrives with sequence 7, the packet is reported and the run is ended as
		// fatal.
		if(packet_len == 0 ||			// Forces error
		   (seq_num != new_seq &&
		    seq_num != suspend_seq &&
		    seq_num != stop_seq)	// Forces error
		  )
		{
		    read_packet.reportBadPacket();
		    mview.fatalError();	// Quit
		    exit_it = true;
		    break;
		}
	    }
	    switch(packet_type)
	    {
	      case 20:	// suspend/stop acknowledged
                // An acknowledgement whose sequence matches neither a pending suspend nor a
                // pending stop is ignored.
                if(seq_num == suspend_seq)
		{
		    parent.append ("Profiling Suspended ...\n");
		    parent.clearSuspendSeq();
		}
		else if(seq_num == stop_seq)
		{
		    parent.append ("Profiling Stopped ...\n");
		    parent.clearStopSeq();
		}
		break;
	      case 21:	// request failed
		// Only a failure of the execute request itself ends the loop; a failed suspend or stop
		// just clears that pending number.
		if(seq_num == new_seq)
		{
		    ErrorDialog.show("Failure in Executing Application",
				  read_packet.getIntFromPacket());
		    exit_it = true;
		}
                else if(seq_num == suspend_seq)
		{
		    ErrorDialog.show("Suspend request failed",
				  read_packet.getIntFromPacket());
		    parent.append ("Suspend request failed.\n");
		    parent.clearSuspendSeq();
		}
		else if(seq_num == stop_seq)
		{
		    ErrorDialog.show("Stop request failed",
				  read_packet.getIntFromPacket());
		    parent.append ("Stop request failed.\n");
		    parent.clearStopSeq();
		}
		break;
	      case DATA_AVAILABLE:	// analysis ready
		parent.append("Analysis data ready.\n");	// Good
		int sample_count = read_packet.getIntFromPacket();
		mview.setStatus2Text("Datafile opened");		// Good
		// The database is loaded only when the server reports a nonzero sample count, and the loop
		// ends in both cases.
		if(sample_count != 0)
		{
		    mview.setStatus4Text(
				String.valueOf(sample_count) + " Samples");
		    Mview.getDatabase().loadDatabaseNew(sample_count, false);
		}
		else
		{
		    ErrorDialog.show("Server reports 0 samples in analysis");
		}
		exit_it = true;
		break;
	      case 32:	// analysis progress
		// Update progress indicator now in percent
		int progress = read_packet.getIntFromPacket();
		mview.setProgress(progress);
		// complete_msg_shown makes the message and the disabling of suspend and stop happen once,
		// on the first progress packet.
		if(!complete_msg_shown )
		{
		    parent.disableSuspendStop();
		    String msg = "Application successfully executed.\n";
			msg += "Analysis data being prepared.\n";
		    parent.append(msg);
		    complete_msg_shown = true;
		}
		break;
	      case STDIO_MESSAGE:	// server output
	      case STDERR_MESSAGE:
		parent.append(read_packet.getStringFromPacket());
		break;
	      default:
		read_packet.reportBadPacket();
		// Returning here leaves run() without reaching enableDismiss below.
		return;	// Going to cause thread death
	    }
	    // Until analysis ready, wait for command confirmation
	    if(parent.getSuspendSeq() != 0 ||
				parent.getStopSeq() != 0)
	    {
		// While a suspend or stop reply is still outstanding, the loop keeps reading even after a
		// terminal packet, so that the confirmation can still be consumed.
		exit_it = false;
	    }
	}
	// Reached after a normal finish or a bad-packet break, so the dialog can then be closed.
	parent.enableDismiss();
	this.stop();	// Kill thread
    }
}
