/*
 * Shows a dialog with a read-only monospaced text area that callers fill through append, with a
 * Dismiss button beneath it. Construction disables the parent window through grossEnable(false)
 * and starts with Dismiss disabled, so a caller must call enableDismiss before the user can close
 * it that way. Clicking Dismiss re-enables the parent and disposes the dialog.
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

public class InstrumentMessageDialog extends Dialog implements multiButtonCallback {

	MultiButton panel_buttons;
	Mview mview;

    /**
     * The id is ignored because only one button exists. The grossEnable(true) call pairs with the
     * grossEnable(false) in the constructor, so the parent window comes back once the dialog is
     * dismissed.
     */
    public void MultiButton_Clicked(int id) {
        // dialog currently has only one button - "Dismiss", so ...
        mview.grossEnable(true);
		dispose();
    }

	public InstrumentMessageDialog(Frame parent, boolean modal) {
		super(parent, modal);
		// The cast throws ClassCastException unless parent is an Mview, so this dialog only works
		// with that frame.
		mview = (Mview)parent;

		mview.grossEnable(false);

		int vSpacing = 0;
		int hSpacing = 0;

		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		setVisible(false);
		setSize(insets().left + insets().right + 615,  insets().top + insets().bottom + 436);

		panel_message = new Panel();
		panel_message.setLayout(new GridLayout(1, 1, hSpacing, vSpacing));
		panel_message.setBounds(insets().left, insets().top, 20, 40);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 50.0;
		// A weight of 50 against the action panel's 1 gives nearly all extra height to the text
		// area when the dialog grows.
		gridBagConstraints.weighty = 50.0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets( 10 , 10 , 0 , 10 );
		((GridBagLayout)getLayout()).setConstraints(panel_message, gridBagConstraints);
		add(panel_message);
		
		inst_message_text = new TextArea( 30 , 80 );
		inst_message_text.setEditable(false);
		inst_message_text.setBounds(0, 0, 592, 407);
		panel_message.add(inst_message_text);

		panel_action = new Panel();
		panel_action.setLayout(new GridLayout(1, 1, hSpacing, vSpacing));
		panel_action.setBounds(insets().left, insets().top, 20, 40);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 50.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets( 10 , 0 , 10 , 10 );
		((GridBagLayout)getLayout()).setConstraints(panel_action, gridBagConstraints);
		add(panel_action);

		setTitle("Preparing Executable for Profiling");
		Font text_font = new Font( "Monospaced" , Font.PLAIN , 12 );
		setFont( text_font );

		String[] t1 = { "Dismiss" };
		panel_buttons = new MultiButton ( this , t1 );
        panel_action.add( panel_buttons );
        panel_buttons.setButtonState(1, false); // initially disabled

 		addWindowListener(Mview.utils);
	}

	public InstrumentMessageDialog(Frame parent, String title, boolean modal) {
		this(parent, modal);
		setTitle(title);
	}

	public void append(String string) {
		inst_message_text.append(string);
	}

    /**
     * Positions the dialog through MiscUtils.locateDialog just before it is shown; the
     * constructor's own setVisible(false) call skips that step.
     */
    public synchronized void setVisible(boolean y) {
        if(y) MiscUtils.locateDialog(this);
        super.setVisible(y);
    }
    public void enableDismiss() {
    	// Uses the same index 1 as the constructor to address the single Dismiss button.
    	panel_buttons.setButtonState(1, true); // enable
    }
	Panel panel_message;
	TextArea inst_message_text;
	Panel panel_action;
}
