import java.awt.Frame;
import java.awt.Label;
import java.awt.TextArea;
import java.util.Hashtable;

/**
* WarningDialog - one message window per frame, collecting the lines shown to it
*/
public class WarningDialog extends ErrorDialog {
	protected static Hashtable dialogs = new Hashtable();

	Label label_text;

	/* adds a line to the frame's message window and shows it */
	public static void show(Frame frame, String line) {
		WarningDialog dialog = getDialog(frame);

		dialog.text_message.append(line + "\n");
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
		super(parent, "Messages", new TextArea("", 12, 60, TextArea.SCROLLBARS_BOTH));

		label_text = new Label("");
		add("North", label_text);
		pack();
	}
}
