/*
 * Asks whether to quit. No disposes the dialog; Yes settles the project's name, saves the settings
 * to the project file and sends a window-closing event to the parent. Before each showing,
 * setVisible widens the dialog to fit its label, centers the label and positions the dialog.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;

public class QuitDialog extends Dialog implements ActionListener {

    Button yesButton;
    Button noButton;
    Label  label1;

    /**
     * When the stored name differs from the file's base name: with changes, the project takes the
     * base name; without changes, and unless the name equals the full path, the settings are
     * cleared down to name, host and user, so other lookups fall back to the defaults. Empty host
     * or user values are removed rather than stored.
     */
    void yesButton_Clicked() {
        Project proj = Mview.getProject();

        String filename = Mview.getPropFilePath();
        String file_base = Mview.getPropFile();
        String proj_name = proj.getString("project_name");

        // if the name changed, rename the project internally
        if (!proj_name.equals(file_base)) {
            // if the project has any changes, rename it and use everything else
            if (proj.getPropsChanged())
                proj.setString("project_name",file_base);
            // if not, keep only the name, host and user (the default project keeps everything)
            else if (!proj_name.equals(filename)) {
                String host = proj.getString("hostname");
                String user = proj.getString("username");
                proj.clear();
                proj.setString("project_name",proj_name);
                proj.setString("hostname",host);
                proj.setString("username",user);
            }
        }

        // A failed open is reported, but the close below still happens.
        try {
            FileOutputStream file = new FileOutputStream(filename);
            Mview.getProject().save
              (file, "Default Memory Profiler project " + filename);
            file.close();
        } catch (IOException e) {
            ErrorDialog.show("Failed to open " + filename);
        }

        // The parent must be a Window for this cast.
        getParent().dispatchEvent(new WindowEvent((Window)getParent(),
                                WindowEvent.WINDOW_CLOSING));
    }

    /**
     * The modal argument is not used; the dialog is created modeless. With a null layout, each
     * control sits at a fixed pixel position offset by the insets.
     */
    public QuitDialog(Frame parent, boolean modal) {
        super(parent, false);
        setLayout(null);
        setVisible(false);
        setSize(insets().left + insets().right + 337, insets().top + insets().bottom + 136);
        yesButton = new Button();
        yesButton.setLabel(" Yes ");
        yesButton.setBounds(insets().left + 72, insets().top + 80, 79, 22);
        yesButton.setFont(new Font("Dialog", Font.BOLD, 12));
        add(yesButton);
        noButton = new Button();
        noButton.setLabel("  No  ");
        noButton.setBounds(insets().left + 185, insets().top + 80, 79, 22);
        noButton.setFont(new Font("Dialog", Font.BOLD, 12));
        add(noButton);
        label1 = new Label("Do you really want to quit?", Label.CENTER);
        label1.setBounds(insets().left + 78, insets().top + 33, 180, 23);
        add(label1);

        setTitle("Memory Profiler - Quit");
        setTitle("Memory Profiler - Quit");
        this.addWindowListener(Mview.utils);
        yesButton.addActionListener(this);
        noButton.addActionListener(this);
    }

    /**
     * Same dialog, with the given title replacing the default one.
     */
    public QuitDialog(Frame parent, String title, boolean modal) {
        this(parent, modal);
        setTitle(title);
    }

    /**
     * Only a show request does layout work. Example: label text 170 px wide in the 337 px dialog
     * needs no widening and lands at x 83; text 300 px wide widens the dialog to 350 and lands at
     * x 25.
     */
    public synchronized void setVisible(boolean b)
    {
        if (b == true)
        {
            Rectangle abounds = getBounds();
            FontMetrics font_met = label1.getFontMetrics(label1.getFont());
            int width = font_met.stringWidth(label1.getText());
            if (width + 50 > abounds.width)
            {
                setSize(width + 50, abounds.height);
                abounds = getBounds();
            }
            Rectangle bounds = label1.getBounds();
            label1.setBounds((abounds.width - width) / 2,
                                      bounds.y, width, bounds.height);
            validate();

            MiscUtils.locateDialog(this);
        }
        super.setVisible(b);
    }

    /**
     * Routes button clicks; any other source is ignored.
     */
    public void actionPerformed(ActionEvent ae)
    {
        Object target = ae.getSource();
        if (target == noButton)
            dispose();
        else if (target == yesButton)
            yesButton_Clicked();
    }
}
