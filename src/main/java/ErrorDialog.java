import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* ErrorDialog - shows an error message in a dialog of its own
*/
public class ErrorDialog extends Dialog implements ActionListener {
	protected static Frame parent;
	protected static ErrorCode[] error_codes;

	TextArea text_message;
	Button okButton;

	public static void setParent(Frame frame) {
		parent = frame;
	}

	public static void setErrorCodes(ErrorCode[] codes) {
		error_codes = codes;
	}

	public static void show(String msg) {
		new ErrorDialog(parent, msg).setVisible(true);
	}

	/* adds the text of a server failure code to the message */
	public static void show(String msg, int code) {
		show(msg + ": " + getCodeText(code) + " (code " + code + ")");
	}

	/* the text of a code, or that of code -1 when the table lacks it */
	protected static String getCodeText(int code) {
		String text = null;

		for (int i = 0; i < error_codes.length; i++) {
			if (error_codes[i].code == code)
				return error_codes[i].text;
			if (error_codes[i].code == -1)
				text = error_codes[i].text;
		}
		return text;
	}

	public ErrorDialog(Frame parent, String msg) {
		this(parent, "Error", new TextArea(msg, 4, 50, TextArea.SCROLLBARS_VERTICAL_ONLY));
		pack();
	}

	/* the window body: the text over an OK button; a subclass adds to it and packs */
	protected ErrorDialog(Frame parent, String title, TextArea text) {
		super(parent, title, false);
		setLayout(new BorderLayout(0, 5));

		text_message = text;
		text_message.setEditable(false);
		add("Center", text_message);

		Panel panel_buttons = new Panel();
		panel_buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		okButton = new Button("OK");
		panel_buttons.add(okButton);
		add("South", panel_buttons);

		/* register window listener for window closes */
		addWindowListener(Mview.utils);

		okButton.addActionListener(this);
	}

	public synchronized void setVisible(boolean b) {
		if (b)
			MiscUtils.locateDialog(this);
		super.setVisible(b);
	}

	public void actionPerformed(ActionEvent ae) {
		dispose();
	}
}
