/*
 * Asks with Yes and No buttons whether an already instrumented application should be instrumented
 * again, and hands the answer to Mview's instrument dialog. The constructor places fixed-position
 * controls in a null layout. setVisible widens the dialog to fit the first label and centres that
 * label before showing. actionPerformed turns the pressed button into true or false, passes it on
 * and disposes the dialog.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ReinstDialog extends Dialog implements ActionListener {
    Button yesButton;
    Button noButton;
    Label label1;
    Label label2;

    /**
     * The choice reaches ReinstButton_Clicked before dispose closes this dialog.
     */
    void Button_Clicked(boolean state )
    {
        Mview.getInstDialog().ReinstButton_Clicked(state);
        dispose();
    }

    public ReinstDialog(Frame parent, boolean modal) {
        // The superclass always gets false here, whatever modal is passed.
        super(parent, false);

        setLayout(null);
        setVisible(false);
        // Insets are added so the fixed coordinates below measure from inside the border.
        setSize(insets().left + insets().right + 337, insets().top + insets().bottom + 135);
        yesButton = new Button();
        yesButton.setLabel(" Yes ");
        yesButton.setBounds(insets().left + 72, insets().top + 84, 79, 22);
        yesButton.setFont(new Font("Dialog", Font.BOLD, 12));
        add(yesButton);

        noButton = new Button();
        noButton.setLabel("  No  ");
        noButton.setBounds(insets().left + 180, insets().top + 84, 79, 22);
        noButton.setFont(new Font("Dialog", Font.BOLD, 12));
        add(noButton);

        label1 = new Label("The application is already instrumented",Label.CENTER);
        label1.setBounds(insets().left + 36, insets().top + 12, 264, 23);
        add(label1);

        label2 = new Label("Do you wish to re-instrument?",Label.CENTER);
        label2.setBounds(insets().left + 60, insets().top + 48, 216, 24);
        add(label2);

        setTitle("");

        // The second constructor replaces this title with its own argument.
        setTitle("Memory Profiler - Already Instrumented");

        // Window events, such as closing, are handled by Mview.utils.
        addWindowListener(Mview.utils);

        yesButton.addActionListener(this);
        noButton.addActionListener(this);
    }

    public ReinstDialog(Frame parent, String title, boolean modal) {
        this(parent, modal);
        setTitle(title);
    }

    public synchronized void setVisible(boolean b) {
        if (b) {
            Rectangle abounds = getBounds();

            FontMetrics font_met = label1.getFontMetrics(label1.getFont());
            int width = font_met.stringWidth(label1.getText());
            // For example, a label 300 pixels wide in a 337-wide dialog gives 350 > 337, so the
            // width becomes 350 and the label sits at x = (350-300)/2 = 25.
            if (width + 50 > abounds.width) {
                setSize(width + 50, abounds.height);
                abounds = getBounds();
            }
            Rectangle bounds = label1.getBounds();
            label1.setBounds((abounds.width-width)/2, bounds.y, width, bounds.height);

            validate();

            // Positioning runs after validate, so it uses the final size.
            MiscUtils.locateDialog(this);
        }
        super.setVisible(b);
    }

    public void actionPerformed(ActionEvent ae) {
        Object target = ae.getSource();
        if (target == noButton) {
            Button_Clicked(false );
        }
        else if (target == yesButton) {
            Button_Clicked(true);
        }
    }
}
