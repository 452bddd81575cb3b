import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

/**
* WarningDialog - one message window per frame, collecting the lines shown to it
*/
public class WarningDialog extends Dialog implements ActionListener {
	protected static Hashtable dialogs = new Hashtable();

	Label label_text;
	TextArea text_lines;
	Button okButton;

	/* adds a line to the frame's message window and shows it */
	public static void show(Frame frame, String line) {
		WarningDialog dialog = getDialog(frame);

		dialog.text_lines.append(line + "\n");
		if (! dialog.isVisible())
			dialog.setVisible(true);
	}

	public static void setTitle(Frame frame, String title) {
		getDialog(frame).setTitle(title);
	}

	public static void setTextLabel(Frame frame, String text) {
		getDialog(frame).label_text.setText(text);
	}

	/* the frame's message window; a new one once the old one is disposed */
	protected static synchronized WarningDialog getDialog(Frame frame) {
		WarningDialog dialog = (WarningDialog)dialogs.get(frame);

		if (dialog == null || ! dialog.isDisplayable()) {
			dialog = new WarningDialog(frame);
			dialogs.put(frame, dialog);
		}
		return dialog;
	}

	public WarningDialog(Frame parent) {
		super(parent, "Messages", false);
		setLayout(new BorderLayout(0, 5));

		label_text = new Label("");
		add("North", label_text);

		text_lines = new TextArea("", 12, 60, TextArea.SCROLLBARS_BOTH);
		text_lines.setEditable(false);
		add("Center", text_lines);

		Panel panel_buttons = new Panel();
		panel_buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		okButton = new Button("OK");
		panel_buttons.add(okButton);
		add("South", panel_buttons);
		pack();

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
