/*
 * Asks for a registration code and answers the server with request 2: a flag byte of 1 followed by
 * the code when OK is pressed or Enter is typed in the field, and a flag byte of 0 for Cancel.
 * After sending, the dialog closes and gives the callback the sequence number of its request, so
 * the callback can match the server's reply to it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * registration dialog.
 * Asks for the product's registration code, sends it to the server (OK) or sends none (Cancel),
 *	then hands the reply to the callback.
 */
public class RegisterDialog extends Dialog implements multiButtonCallback, ActionListener
{
	protected registerCallback callback;
	protected CommWriteStream write_stream;

	Label label_code;
	TextField text_code;
	MultiButton panel_buttons;

	/**
	 * OK is button 1 and Cancel button 2, because MultiButton numbers its buttons from 1 here; any
	 * index other than 1 sends the 0 flag.
	 */
	public void MultiButton_Clicked(int index) {
		WritePacket write_packet = write_stream.getWritePacket();
		byte sequence = write_packet.setNewPacket((byte) 2);
		if (index == 1) {
			//	OK: send the code
			write_packet.addByteToPacket((byte) 1);
			write_packet.addStringToPacket(text_code.getText());
			}
		else {
			//	Cancel: no code
			write_packet.addByteToPacket((byte) 0);
			}
		write_packet.sendPacket(write_stream);

		setVisible(false);
		dispose();
		// The callback runs only after the request has gone out and the window is disposed.
		callback.doRegisterCallback(sequence);
	}

	public void actionPerformed(ActionEvent event) {
		//	Enter in the code field
		MultiButton_Clicked(1);
	}

	public RegisterDialog(Frame parent, registerCallback callback, String product, CommWriteStream write_stream)
	{
		super(parent, false);
		this.callback = callback;
		this.write_stream = write_stream;
		setLayout(new BorderLayout(0, 10));
		setBackground(Color.lightGray);
		setTitle(product + " Registration");

		Panel panel_code = new Panel();
		panel_code.setLayout(new GridLayout(2, 1, 0, 5));
		label_code = new Label("Enter the registration code for " + product);
		panel_code.add(label_code);
		text_code = new TextField(30);
		panel_code.add(text_code);
		add("Center", panel_code);

		// A right-aligned row.
		panel_buttons = new MultiButton(this, new String[] {"OK", "Cancel"}, "East");
		add("South", panel_buttons);

		addWindowListener(Mview.utils);
		text_code.addActionListener(this);
	}

	public Insets getInsets() {
		//	a margin around the contents
		Insets insets = super.getInsets();
		// 10 pixels are added on each side of the frame's own insets.
		return new Insets(insets.top + 10, insets.left + 10, insets.bottom + 10, insets.right + 10);
	}

	public synchronized void setVisible(boolean b) {
		if (b) {
			// Packing first gives the window its real size, which locateDialog needs to centre it.
			pack();
			MiscUtils.locateDialog(this);
		}
		super.setVisible(b);
	}
}
