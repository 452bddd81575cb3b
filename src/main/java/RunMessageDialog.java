/*
 * Shows a dialog with a read-only text area for run output and a row of Suspend, Stop and Dismiss
 * buttons that send control packets on Mview's write stream. The constructor disables the parent
 * Mview with grossEnable(false), and only the Dismiss button re-enables it and disposes the
 * dialog. Showing the dialog places it with MiscUtils.locateDialog and starts an ExecuteThread
 * given this dialog and the Mview. Other code adds text through append, reads and zeroes the
 * stored suspend and stop sequence numbers, and switches the buttons through disableSuspendStop
 * and enableDismiss.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Window;

public class RunMessageDialog extends Dialog implements MviewDef,
	multiButtonCallback {
    /**
     * Sequence byte returned by setNewPacket for the last SUSPEND packet sent; it is 0 before any
     * is sent and after clearSuspendSeq.
     */
    byte 		suspend_seq;
    /**
     * Sequence byte of the last STOP packet, kept and reset the same way as suspend_seq.
     */
    byte 		stop_seq;
    MultiButton		panel_buttons;
    Mview 		mview;
    Panel 		panel_message;
    TextArea 		run_message_text;
    Panel 		panel_action;

  /**
   * Receives 1-based button indices in the order of the constructor's label array: 1 Suspend, 2
   * Stop, 3 Dismiss; any other index does nothing.
   */
  public void  MultiButton_Clicked( int index )
  {
      CommWriteStream	write_stream;
      WritePacket	write_packet;

      write_stream = Mview.getWriteStream();

      switch( index )
	{
	case 1:
	  // Disable the Suspend button
	  panel_buttons.setButtonState(1,
					false);
	  // Write a SUSPEND PACKET
	  write_packet = write_stream.getWritePacket();
	  // The new packet's sequence is saved before sending so getSuspendSeq can return it.
	  suspend_seq = write_packet.setNewPacket(SUSPEND_CMD);
	  write_packet.sendPacket(write_stream);
	  break;
	case 2:
	  // Disable the Stop button
	  panel_buttons.setButtonState(2,
					false);
	  // Write a Stop PACKET
	  write_packet = write_stream.getWritePacket();
	  stop_seq = write_packet.setNewPacket(STOP_CMD);
	  write_packet.sendPacket(write_stream);
	  break;
	case 3:
	  // Only Enable mview on Dismiss from collector window
	  mview.grossEnable(true);
	  // Case 3 falls through to default, which only breaks.
	  this.dispose();
/****** don't put code here, since this is a DIALOG  ******/
	default:
	  break;
	}
  }

  public RunMessageDialog(Frame parent, boolean modal)
  {
    super (parent, modal);
    GridBagConstraints g;

    // The parent must be an Mview; any other Frame makes this cast throw ClassCastException.
    mview = (Mview) parent;
    // Mview stays disabled while the dialog is open; the Dismiss case in MultiButton_Clicked is
    // the only code here that enables it again.
    mview.grossEnable(false);

    // Setup GridBagLayout
    GridBagLayout bag_dialog = new GridBagLayout();
    setLayout(bag_dialog);

    // Resize the dialog
    setVisible( false );
    // The client area is 615 by 436 pixels, and the insets are added so decorations don't take
    // space from it.
    setSize( insets().left + insets().right + 615,
	    insets().top + insets().bottom + 436 );

    // Top Panel
    panel_message = new Panel();
    panel_message.setLayout(new GridLayout( 1,1,0,0 ));
    panel_message.setBounds( insets().left,insets().top,20,40 );
    // Make a GridBagConstriants
    g = new GridBagConstraints();
    g.gridx      = 0;
    g.gridy      = 0;
    g.weightx    = 50;
    g.weighty    = 50;
    g.fill       = GridBagConstraints.BOTH;
    g.insets     = new Insets(10,10,0,10);
    ((GridBagLayout)getLayout()).setConstraints( panel_message, g );
    add( panel_message );

    // Scrolling TextArea Panel
    run_message_text = new TextArea(30,80);
    run_message_text.setEditable(false);
    run_message_text.setBounds( 0,0,592,407 );
    panel_message.add( run_message_text );

    // Bottom Panel
    panel_action = new Panel();
    panel_action.setLayout(new GridLayout( 1,1,0,0 ));
    panel_action.setBounds( insets().left,insets().top,20,40 );
    // Make a GridBagConstriants
    g =	new GridBagConstraints();
    g.gridx      = 0;
    g.gridy      = 1;
    g.weightx    = 50;
    g.weighty    = 1;
    g.anchor     = GridBagConstraints.SOUTH;
    g.fill       = GridBagConstraints.HORIZONTAL;
    g.insets     = new Insets(10,0,10,10);
    ((GridBagLayout)getLayout()).setConstraints( panel_action, g );
    add( panel_action );

    setTitle("Profiling Executable");

    // Set the font for this Dialog
    Font text_font = new Font("Monospaced", Font.PLAIN, 12);
    setFont(text_font);
    
    // Add Suspend,Stop,Dismiss Buttons
    String t1[] = {"Suspend", "Stop", "Dismiss"};
    // The dialog itself is the callback, so button clicks come back to MultiButton_Clicked with
    // indices matching this array.
    panel_buttons = new MultiButton(this, t1);
    panel_action.add(panel_buttons);
    
    // Dismiss Button starts out grayed
    panel_buttons.setButtonState(3,
				 false);

    // Catch the close event
    this.addWindowListener(Mview.utils);
  }

  public RunMessageDialog(Frame parent, String title, boolean modal)
  {
    this(parent,modal);
    setTitle(title);
  }

  public void append( String line )
  {
    run_message_text.append(line);
  }

  /**
   * Each call with true builds a new ExecuteThread, so showing the dialog twice starts two of
   * them; the constructor's earlier setVisible(false) starts none.
   */
  public synchronized void setVisible( boolean b )
  {
    if (b)
    {
      MiscUtils.locateDialog(this);
      new ExecuteThread( this, mview );
    }
    super.setVisible(b);
  }

  public byte	getSuspendSeq()
  {
    return suspend_seq;
  }

  public byte	getStopSeq()
  {
    return stop_seq;
  }

  /**
   * Zero marks that no suspend reply is awaited, the same value the field holds before any packet
   * is sent.
   */
  public void clearSuspendSeq()
  {
    suspend_seq = 0;
  }

  public void clearStopSeq()
  {
    stop_seq = 0;
  }

  /**
   * Turns off buttons 1 and 2 together; Dismiss keeps whatever state it has.
   */
  public void disableSuspendStop()
  {
    panel_buttons.setButtonState(1, false);
    panel_buttons.setButtonState(2, false);
  }

  /**
   * Turns on button 3, the only way shown here to enable Dismiss after the constructor disables
   * it.
   */
  public void enableDismiss()
  {
    panel_buttons.setButtonState(3, true);
  }
}
