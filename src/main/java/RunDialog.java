/*
 * Collects command-line options and environment variables for running a prepared executable, asks
 * a server through packet streams whether that image is instrumented, saves the settings to the
 * project and then opens a RunMessageDialog. MultiButton_Clicked dispatches every button by index.
 * Execute builds the trace path, copies the list into env_vars, calls checkImageStatus and, if it
 * succeeds, stores the values and calls executeImage. checkImageStatus sends exe_dir, mout_dir and
 * env_vars, so those fields must be filled before it runs. The environment list is edited through
 * Remove, Modify, Add and Update, with doing_mod tying Modify to the next Update. setVisible
 * refills the options and the list from the project whenever they are empty.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.DataInputStream;

import symantec.itools.awt.BorderPanel;

public class RunDialog extends Dialog implements MviewDef,
    multiButtonCallback, MouseListener, ItemListener {

    /**
     * Indexes follow the MultiButton start values set in the constructor: 1 Remove, 2 Modify, 3
     * Add, 4 Update, 5 Execute Image, 6 Cancel, 7 Help.
     */
    public void MultiButton_Clicked(int button) {

        Project proj = Mview.getProject();

        switch (button) {
        case 5:

            //
            //--- Do the GPA Action. ---//
            //

            //--- Set up the data values. ---//

            mout_dir = Mview.getInstrumentDir();
            exe_dir = Mview.getExecuteDir();
            image_file = proj.getString("instrument_image");

            // With no executable image in the project, the dialog hides, control passes to
            // mview.Instrument_Action and an error is shown, so nothing is sent to the server.
            if (image_file.length() == 0) {
                setVisible(false);
                mview.Instrument_Action(null);
                ErrorDialog.show(
                    "You must specify an Executable Image in Prep Executable");
                break;
            }

            // Example: instrument_image "/bin/prog" becomes "/bin/prog.mtrace"; the last '/' is at
            // index 4, so image_name is "prog.mtrace", and mout_dir "/tmp/out" gives
            // "/tmp/out/prog.mtrace". With no '/' at all, lastIndexOf gives -1, image_start is 0
            // and the whole name is kept.
            image_file += ".mtrace";
            int image_start = image_file.lastIndexOf('/') + 1;
            String image_name = image_file.substring(image_start);

            // The check avoids a doubled separator when mout_dir already ends in '/'.
            if (mout_dir.endsWith("/")) {
                image_file = new String(mout_dir + image_name);
            } else {
                image_file = new String(mout_dir + "/" + image_name);
            }

            // Reset so an empty list leaves env_vars null: the setup packet then carries no
            // variable strings and null is saved under execute_env.
            env_vars = null;

            // This copy must come before checkImageStatus below, because that method sends
            // env_vars to the server in the setup packet.
            int count = env_list.countItems();

            if (count > 0) {
                env_vars = new String[count];

                for (int i = 0; i < count; i++) {
                    env_vars[i] = new String(env_list.getItem(i));
                }
            }

            //--- Bring up the RunMessageDialog. ---//

            if (!checkImageStatus() || !is_instrumented) {
                // checkImageStatus runs first, and the || stops there when it fails, so
                // is_instrumented is read only after that call has just set it from the server
                // reply.
                setVisible(false);
                mview.Instrument_Action(null);
                ErrorDialog.show(
                    "You must prepare the application prior to running it");
                break;
            }

            //--- Save this to the project file. ---//

            proj.setString("execute_cwd", exe_dir);
            // The project is written only after the server check passes, so a failed run leaves
            // the saved settings unchanged.
            proj.setString("execute_mout", mout_dir);
            proj.setString("execute_options", text_options.getText());
            proj.setStringArray("execute_env", env_vars);

            // executeImage only opens the RunMessageDialog; control then drops into case 6, which
            // hides this dialog.
            executeImage();

            // falls through to close the dialog
        case 6:

            //
            //--- Do the Cancel Action. ---//
            //

            setVisible(false);
            break;

        case 7:

            //
            //--- Do the Help Action. ---//
            //

            Mview.getGPAHelp().helpOn(RUN);
            break;

        case 1:

            //
            //--- Remove Action -- removes the selected environment entry. ---//
            //

            if (doing_mod) {
                // Remove is ignored while a Modify is pending, because Update writes back to
                // selected_index and a deletion would shift which entry that index names.
                return;
            }

            selected_index = env_list.getSelectedIndex();

            if (selected_index == -1) {
                return;
            }

            // Deleting row 2 of 5 moves rows 3 to 5 up by one index.
            env_list.delItem(selected_index);
            break;

        case 2:

            //
            //--- Modify Action -- loads the selected entry for editing. ---//
            //

            if (doing_mod) {
                return;
            }

            // Kept in a field so that the later Update (case 4) replaces this same row.
            selected_index = env_list.getSelectedIndex();

            if (selected_index == -1) {
                return;
            }

            String temp = env_list.getItem(selected_index);
            // The split is at the first '=', so "OPTS=a=b" gives the name "OPTS" and the value
            // "a=b". A row without '=' is left alone.
            int pos = temp.indexOf('=');

            if (pos == -1) {
                return;
            }

            text_var.setText(temp.substring(0, pos));
            text_value.setText(temp.substring(pos + 1));
            // The name is locked so that Update can change only the value, and doing_mod blocks
            // Remove, Modify and Add until Update clears it.
            text_var.setEditable(false);
            doing_mod = true;
            break;

        case 3:

            //
            //--- Add Action -- does the add of environment information. ---//
            //

            if (doing_mod) {
                return;
            }

            String var_name = text_var.getText();
            String var_value = text_value.getText();

            // Both fields must be non-empty. Rows are appended as typed, with no check against
            // names already in the list.
            if ((var_name.length() == 0) || (var_value.length() == 0)) {
                return;
            }

            env_list.addItem(var_name + "=" + var_value);
            text_var.setText("");
            text_value.setText("");
            break;

        case 4:

            //
            //--- Update Action -- does the update of environment information. ---//
            //

            if (!doing_mod) {
                return;
            }

            // Unlike Add, there is no empty-value check here. The row at selected_index is
            // overwritten with the name and the new value joined by '='.
            temp = text_var.getText() + "=" + text_value.getText();
            env_list.replaceItem(temp, selected_index);
            text_var.setText("");
            text_value.setText("");
            doing_mod = false;
            // Unlocking the name field and clearing doing_mod return the panel to add mode.
            text_var.setEditable(true);
            break;
        }

    }

    public RunDialog(Frame parent, boolean modal) {
        // The dialog is always created non-modal, whatever value of modal is passed in.
        super(parent, false);

        // The parent must be an Mview, or the cast throws ClassCastException. mview is static, so
        // it holds the parent of the most recently built dialog.
        mview = (Mview) parent;

        GridBagLayout gridBagLayout = new GridBagLayout();

        setLayout(gridBagLayout);
        setVisible(false);
        // The base size is 475 by 329 plus the insets. setVisible later adds 50 to the height on
        // the first show.
        setSize(insets().left + insets().right + 475,
                insets().top + insets().bottom + 329);
        setBackground(Color.lightGray);

        panel_options = new BorderPanel();

        // Every BorderPanel setter may throw PropertyVetoException. Each call has its own try so
        // one veto does not skip the settings after it.
        try {
            panel_options.setBevelStyle(0);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_options.setIPadBottom(1);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_options.setLabel(
                "Application Command-line Options");
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_options.setIPadSides(10);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_options.setPaddingRight(1);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_options.setPaddingBottom(1);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_options.setPaddingTop(1);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_options.setPaddingLeft(1);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_options.setAlignStyle(0);
        } catch (java.beans.PropertyVetoException e) {}

        panel_options.setLayout(new GridLayout(1, 1, 0, 0));
        panel_options.setBounds(insets().left, insets().top, 475, 90);

        GridBagConstraints gbc = new GridBagConstraints();

        // The dialog's grid has three rows: options (gridy 0), environment (gridy 1) and action
        // buttons (gridy 2).
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 50;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 0, 0);
        ((GridBagLayout) getLayout()).setConstraints(panel_options, gbc);
        add(panel_options);

        text_options = new TextField(40);

        text_options.setBounds(0, 0, 452, 69);
        panel_options.add(text_options);

        panel_env = new BorderPanel();

        try {
            panel_env.setBevelStyle(0);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_env.setIPadBottom(10);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_env.setLabel(
                "Application-unique Environment Variables");
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_env.setIPadSides(1);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_env.setPaddingRight(1);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_env.setPaddingBottom(1);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_env.setIPadTop(1);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_env.setPaddingLeft(1);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_env.setAlignStyle(0);
        } catch (java.beans.PropertyVetoException e) {}

        panel_env.setLayout(new BorderLayout(0, 0));
        panel_env.setBounds(insets().left, insets().top + 90, 475, 198);

        gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 50;
        // weighty 50 against 1 for the other rows gives the environment panel almost all extra
        // height when the dialog grows.
        gbc.weighty = 50;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 0, 0, 0);
        ((GridBagLayout) getLayout()).setConstraints(panel_env, gbc);
        add(panel_env);

        // The center of panel_env holds the list at column 0 and the Remove/Modify column at
        // column 1.
        panel1 = new Panel();
        gridBagLayout = new GridBagLayout();
        panel1.setLayout(gridBagLayout);
        panel1.setBounds(0, 0, 470, 104);
        panel_env.add("Center", panel1);

        panel_env_list = new BorderPanel();

        try {
            panel_env_list.setBevelStyle(3);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_env_list.setIPadBottom(0);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_env_list.setIPadSides(0);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_env_list.setPaddingRight(0);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_env_list.setPaddingBottom(10);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_env_list.setIPadTop(0);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_env_list.setPaddingLeft(10);
        } catch (java.beans.PropertyVetoException e) {}

        panel_env_list.setLayout(new GridLayout(1, 1, 5, 5));
        panel_env_list.setBounds(0, 0, 469, 104);

        gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 50;
        gbc.weighty = 50;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 0, 0, 0);
        ((GridBagLayout) panel1.getLayout()).setConstraints(panel_env_list, gbc);
        panel1.add(panel_env_list);

        panel_env_buttons = new Panel();
        panel_env_buttons.setLayout(new GridLayout(1, 1, 0, 0));
        panel_env_buttons.setBounds(0, 0, 0, 0);

        gbc = new GridBagConstraints();

        gbc.gridx = 1;
        gbc.gridy = 0;
        // weightx 1 against the list's 50 keeps the button column narrow while the list takes the
        // spare width.
        gbc.weightx = 1;
        gbc.weighty = 50;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.insets = new Insets(10, 0, 0, 0);
        ((GridBagLayout) panel1.getLayout()).setConstraints(panel_env_buttons, gbc);
        panel1.add(panel_env_buttons);

        // The south of panel_env holds the labels, the two entry fields and the Add/Update buttons
        // in columns 0 to 2.
        panel2 = new Panel();
        gridBagLayout = new GridBagLayout();
        panel2.setLayout(gridBagLayout);
        panel2.setBounds(0, 104, 470, 56);
        panel_env.add("South", panel2);

        panel_labels = new Panel();
        // Two rows with a 10-pixel gap keep each label level with its text field in panel_vars,
        // which uses the same grid.
        panel_labels.setLayout(new GridLayout(2, 1, 0, 10));
        panel_labels.setBounds(0, 0, 0, 0);

        gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 0, 0);
        ((GridBagLayout) panel2.getLayout()).setConstraints(panel_labels, gbc);
        panel2.add(panel_labels);

        label_var = new Label("Variable", Label.RIGHT);
        label_var.setBounds(0, 0, 14, 23);
        panel_labels.add(label_var);

        label_value = new Label("Value", Label.RIGHT);
        label_value.setBounds(0, 33, 59, 23);
        panel_labels.add(label_value);

        panel_vars = new Panel();
        panel_vars.setLayout(new GridLayout(2, 1, 0, 10));
        panel_vars.setBounds(66, 0, 396, 56);

        gbc = new GridBagConstraints();

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 50;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 0, 0);
        ((GridBagLayout) panel2.getLayout()).setConstraints(panel_vars, gbc);
        panel2.add(panel_vars);

        text_var = new TextField();
        text_var.setBounds(0, 0, 396, 23);
        panel_vars.add(text_var);

        text_value = new TextField();
        text_value.setBounds(0, 33, 396, 23);
        panel_vars.add(text_value);

        panel_add_buttons = new Panel();
        panel_add_buttons.setLayout(new GridLayout(1, 1, 0, 0));
        panel_add_buttons.setBounds(0, 0, 0, 0);

        gbc = new GridBagConstraints();

        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 0, 0);
        ((GridBagLayout) panel2.getLayout()).setConstraints(panel_add_buttons, gbc);
        panel2.add(panel_add_buttons);

        panel_action = new BorderPanel();

        try {
            panel_action.setBevelStyle(3);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_action.setIPadBottom(0);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_action.setIPadSides(0);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_action.setPaddingRight(10);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_action.setPaddingBottom(10);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_action.setPaddingTop(5);
        } catch (java.beans.PropertyVetoException e) {}

        try {
            panel_action.setIPadTop(0);
        } catch (java.beans.PropertyVetoException e) {}

        panel_action.setLayout(new GridLayout(1, 1, 0, 0));
        panel_action.setBounds(insets().left, insets().top + 288, 475, 40);

        gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 50;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 0, 0);
        ((GridBagLayout) getLayout()).setConstraints(panel_action, gbc);
        add(panel_action);

        setTitle("Collecting Profiling Data");
        Mview.adjustTextComponent(panel_options);

        // The list and the buttons are created after the panels they go into, and each takes this
        // dialog as its owner or callback.
        env_list = new ScrolledList(this);
        panel_env_list.add(env_list);

        String[] t1 = {"Remove", "Modify"};

        env_buttons = new MultiButton(this, t1, "North");
        panel_env_buttons.add(env_buttons);

        String[] t2 = {"Add", "Update"};

        // button indexes continue after Remove/Modify
        add_buttons = new MultiButton(this, t2, "North", 3);
        panel_add_buttons.add(add_buttons);

        String[] t3 = {"Execute Image", "Cancel", "Help"};

        // The start value 5 maps Execute Image, Cancel and Help to cases 5, 6 and 7.
        panel_buttons = new MultiButton(this, t3, "East", 5);
        panel_action.add(panel_buttons);

        addWindowListener(Mview.utils);
        // All three fields report clicks to mouseClicked, which clears the selection in the other
        // two.
        text_options.addMouseListener(this);
        text_var.addMouseListener(this);
        text_value.addMouseListener(this);

    }

    public RunDialog(Frame parent, String title, boolean modal) {

        this(parent, modal);
        setTitle(title);

    }

    /**
     * On the first show the size is recorded with 50 extra pixels of height, and each later show
     * reuses that size. The project values are loaded only into empty controls, so edits made
     * before a hide are kept on the next show.
     */
    public synchronized void setVisible(boolean b) {

        if (b) {
            Dimension dim = getSize();

            if (need_width == 0) {
                need_width = dim.width;
                // With a measured height of 329 plus insets, need_height becomes 379 plus insets.
                need_height = dim.height + 50;
            }

            setSize(need_width, need_height);
            MiscUtils.locateDialog(this);
        }

        super.setVisible(b);

        // Hiding stops here, so the project is read only when the dialog is shown.
        if (!b) {
            return;
        }

        Project proj = Mview.getProject();

        if (text_options.getText().length() == 0) {
            text_options.setText(proj.getString("execute_options"));
        }

        // Saved variables are loaded only into an empty list, so they are never added a second
        // time.
        if (env_list.countItems() == 0) {
            String[] array = proj.getStringArray("execute_env");

            if (array != null) {
                for (int i = 0; i < array.length; i++) {
                    env_list.addItem(array[i]);
                }

                return;
            }
        }

    }

    public void itemStateChanged(ItemEvent ie) {
    }

    /**
     * Returns true only when both server exchanges succeed, and stores the reported flags in
     * is_instrumented and analysis_available. The one-element arrays act as output parameters
     * filled by the calls. An error dialog appears only when err_code is non-zero.
     */
    protected boolean checkImageStatus() {

        DataInputStream read_stream = Mview.getReadStream();
        CommWriteStream write_stream = Mview.getWriteStream();

        if ((read_stream == null) || (write_stream == null)) {
            ErrorDialog.show("You must connect to server to Run Application");
            return false;
        }

        boolean[] instrumented = new boolean[1];
        boolean[] analyzed = new boolean[1];
        int[] err_code = new int[1];

        // The status check through InstrumentDialog runs before the setup packet, and a failure
        // there ends the method without sending anything.
        if (!InstrumentDialog.checkImageStatus(instrumented, analyzed,
                err_code)) {
            if (err_code[0] != 0) {
                ErrorDialog.show("Failure in Run Executable information",
                                 err_code[0]);

            }

            return false;
        }

        /* Setup for the ExecuteImage command */

        Project proj = Mview.getProject();
        String instrument_image = proj.getString("instrument_image");

        // A relative image path is resolved against the execute dir: "prog" with "/work" becomes
        // "/work/prog".
        if (!instrument_image.startsWith("/")) {
            String image_dir = Mview.getExecuteDir();

            if (image_dir.endsWith("/")) {
                instrument_image = new String(image_dir + instrument_image);
            } else {
                instrument_image = new String(image_dir + "/" +
                                              instrument_image);
            }
        }

        // exe_dir, mout_dir and env_vars are fields set by case 5 of MultiButton_Clicked just
        // before this call.
        byte sequence = sendExecuteSetupPacket(instrument_image, exe_dir,
                mout_dir, text_options.getText(), env_vars, write_stream);

        if (!receiveExecuteSetupReply(sequence, instrumented, analyzed,
                                      err_code, read_stream)) {
            if (err_code[0] != 0) {
                ErrorDialog.show("Failure in Run Executable information",
                                 err_code[0]);
            }

            return false;
        }

        is_instrumented = instrumented[0];
        analysis_available = analyzed[0];

        return true;
    }

    /**
     * Reads one reply and checks that its sequence matches the request. A zero length or a
     * mismatched sequence is treated as fatal through mview.fatalError. Opcode 21 carries an int
     * error code, and EXECUTABLE_STATUS carries two bytes, each true when non-zero.
     */
    protected boolean receiveExecuteSetupReply(byte sequence,
            boolean[] instrumented, boolean[] analyzed, int[] error_code,
            DataInputStream read_stream) {

        ReadPacket read_packet = new ReadPacket(read_stream);

        byte opcode = read_packet.getOpcodeFromPacket();
        byte seq = read_packet.getSequenceFromPacket();
        short length = read_packet.getLengthFromPacket();

        // error_code is cleared first, so only an opcode 21 reply leaves a non-zero code for the
        // caller to show.
        error_code[0] = 0;

        if ((length == 0) || (seq != sequence)) {
            read_packet.reportBadPacket();
            mview.fatalError();

            return false;
        }

        switch (opcode) {
        case 21:
            // error reply
            error_code[0] = read_packet.getIntFromPacket();

            return false;

        case EXECUTABLE_STATUS:
            // status reply
            instrumented[0] = (read_packet.getByteFromPacket() != 0);
            analyzed[0] = (read_packet.getByteFromPacket() != 0);

            return true;

        default:
            read_packet.reportBadPacket();

            return false;
        }

    }

    /**
     * Writes the image path, working dir, analysis dir and options in that fixed order, followed
     * by one string per environment entry, or none when env_vars is null. Returns the sequence
     * number from setNewPacket so the reply can be matched against it.
     */
    protected byte sendExecuteSetupPacket(String executable_image,
                                          String working_dir,
                                          String analysis_dir,
                                          String cmd_options,
                                          String[] env_vars,
                                          CommWriteStream write_stream) {

        WritePacket write_packet = write_stream.getWritePacket();

        // execute setup request
        byte sequence = write_packet.setNewPacket(SETUP_EXEC_CMD);

        write_packet.addStringToPacket(executable_image);
        write_packet.addStringToPacket(working_dir);
        write_packet.addStringToPacket(analysis_dir);
        write_packet.addStringToPacket(cmd_options);

        if (env_vars != null) {
            for (int i = 0; i < env_vars.length; i++) {
                write_packet.addStringToPacket(env_vars[i]);
            }
        }

        write_packet.sendPacket(write_stream);

        return sequence;
    }

    /**
     * The streams are checked again because executeImage can be called apart from
     * checkImageStatus. Each call replaces the static run_msg_dialog with a new dialog.
     */
    protected void executeImage() {

        DataInputStream read_stream = Mview.getReadStream();
        CommWriteStream write_stream = Mview.getWriteStream();

        if ((read_stream == null) || (write_stream == null)) {
            ErrorDialog.show("You must connect to server to Run Application");
            return;
        }

        run_msg_dialog = new RunMessageDialog(mview, false);
        run_msg_dialog.setVisible(true);
    }

    /**
     * select(0, 0) leaves an empty selection at the start of each field that was not clicked, so
     * at most the clicked field shows highlighted text.
     */
    public void mouseClicked(MouseEvent me) {

        Object obj = me.getSource();

        if (obj != text_options) {
            text_options.select(0, 0);
        }

        if (obj != text_var) {
            text_var.select(0, 0);
        }

        if (obj != text_value) {
            text_value.select(0, 0);
        }

    }

    public void mousePressed(MouseEvent me) {
    }

    public void mouseReleased(MouseEvent me) {
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }

    /**
     * Zero means the dialog has not been shown yet. setVisible fills need_width and need_height on
     * the first show.
     */
    protected int need_width;
    protected int need_height;
    /**
     * True between a Modify and its Update. While it is set, Remove, Modify and Add return at
     * once.
     */
    protected boolean doing_mod;
    protected boolean is_instrumented;
    protected boolean analysis_available;
    /**
     * Row chosen by Remove or Modify. Update writes to this index.
     */
    protected int selected_index;
    protected String exe_dir;
    protected String image_file;
    protected String mout_dir;
    /**
     * Null when the list was empty at the last Execute. Otherwise it holds one "name=value" string
     * per list row.
     */
    protected String[] env_vars;
    /**
     * Static, so the dialog is shared by all RunDialog instances, and each executeImage call
     * overwrites it.
     */
    protected static RunMessageDialog run_msg_dialog;
    BorderPanel panel_options;
    TextField text_options;
    BorderPanel panel_env;
    Panel panel1;
    BorderPanel panel_env_list;
    Panel panel_env_buttons;
    Panel panel2;
    Panel panel_labels;
    Label label_var;
    Label label_value;
    Panel panel_vars;
    TextField text_var;
    TextField text_value;
    Panel panel_add_buttons;
    BorderPanel panel_action;
    protected static Mview mview;

    ScrolledList env_list;
    MultiButton button_image_browse;
    MultiButton button_cwd_browse;
    MultiButton button_mout_browse;
    MultiButton env_buttons;
    MultiButton add_buttons;
    MultiButton panel_buttons;

}
