import java.awt.Button;
import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* AboutDialog - the about dialog
*/
public class AboutDialog extends Dialog implements ActionListener {
	Label label1;
	Button okButton;

	public AboutDialog(Frame parent, boolean modal) {
		// The final label text is set here, before the dialog can be shown, because setVisible
		// measures that text.
		super(parent, false);
		setLayout(null);
		setVisible(false);
		setSize(insets().left + insets().right + 296, insets().top + insets().bottom + 150);

		label1 = new Label(" The Memory Profiler ");
		label1.setBounds(insets().left + 45, insets().top + 36, 202, 21);
		add(label1);
		okButton = new Button();
		okButton.setLabel("OK");
		okButton.setBounds(insets().left + 113, insets().top + 84, 66, 27);
		add(okButton);
		setTitle("");

		/* register window listener for window closes */
		addWindowListener(Mview.utils);

		/* register for action command events */
		okButton.addActionListener(this);

		label1.setText("The Memory Profiler " + MviewVersion.getVersion());
		setTitle("On Memory Profiler");
	}

	public AboutDialog(Frame parent, String title, boolean modal) {
		this(parent, modal);
		setTitle(title);
	}

	public synchronized void setVisible(boolean b) {
		if (b) {
			/*
			* make sure the dialog is large enough to display all of
			* the text
			*/
			Rectangle abounds = getBounds();
			FontMetrics font_met = label1.getFontMetrics(label1.getFont());
			int width = font_met.stringWidth(label1.getText());

			// Keep a 50 pixel margin and only ever widen. For example, text 300 pixels wide gives
			// a dialog 350 wide.
			if ((width + 50) > abounds.width) {
				setSize((width + 50), abounds.height);
				// Re-read the bounds so that the centring below uses the widened size.
				abounds = getBounds();
			}
			/* center the text */
			Rectangle bounds = label1.getBounds();
			// The label is sized exactly to the text. A 350 pixel dialog with 300 pixel text gives
			// x = 25.
			label1.setBounds((abounds.width - width) / 2, bounds.y, width, bounds.height);

			/* center the dialog in the screen */
			validate();
			MiscUtils.locateDialog(this);
		}
		super.setVisible(b);
	}

	/* deal with action command events from the buttons */
	public void actionPerformed(ActionEvent ae) {
		setVisible(false);
	}
}
