/*
 * Shows one group's call stack in a dialog with PC, function and reference columns. show() fetches
 * the stack over the packet streams only when the group differs from the last one loaded, parses
 * it into group_stack and redraws the grid, then fits the window on screen at the given point.
 * Grid rows follow group_stack order, so a double-click maps the selected row to its entry and
 * asks the main frame to display that entry's source line.
 */
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

public class PopupStack extends Dialog implements MviewDef, MouseListener {

  Mview mview;

  MlGridList list_stack;

  /**
   * Width recorded on the first show and zero before it; each show starts from it, so narrowing
   * for one position does not carry over to the next.
   */
  int orig_width;
  /**
   * Group whose stack is loaded; it changes only after a fetch succeeds, so a failed fetch is
   * retried on the next show.
   */
  int old_group;

  Vector group_stack = new Vector(5);

  Panel panel_list;

  public PopupStack(Frame parent) {
    super(parent);
    mview = (Mview)parent;
    setLayout(new GridLayout(1, 1, 0, 0));
    setVisible(false);
    setSize(insets().left + insets().right + 598, insets().top + insets().bottom + 183);
    panel_list = new Panel();
    panel_list.setLayout(new GridLayout(1,1,0,0));
    panel_list.setBounds(insets().left, insets().top, 598, 183);
    add(panel_list);

    setTitle("");

    int[] element_widths = new int[]{100,150,323};
    String[] column_labels = new String[] {"PC","Function","Reference"};
    list_stack = new MlGridList(element_widths, column_labels, true);
    list_stack.setBounds(0,0,260,120);
    panel_list.add("Center",list_stack);
    list_stack.addMouseListener(this);

    addWindowListener(Mview.utils);
  }

  public void mouseClicked(MouseEvent me) {
    if (me.getClickCount() > 1) {
        int row = list_stack.getSelectedRow();
        if (row >= 0) {
          // Row i of the grid was drawn from element i, so the selected row indexes group_stack
          // directly.
          StackEntry entry = (StackEntry)group_stack.elementAt(row);
            if (entry.hasSourceInfo()) {
                mview.sendDisplaySrc(entry.getSourceFileName(),
                                     entry.getLineNumber());
            }
        }
    }
  }

  public void mousePressed(MouseEvent me) {}

  public void mouseReleased(MouseEvent me) {}

  public void mouseEntered(MouseEvent me) {}

  public void mouseExited(MouseEvent me) {}

  void show(int group, Point p) {
    super.show();
    if (group != old_group) {
        if (getGroupStack(group)) {
            old_group = group;
            drawListStack();
        }
    }

    Dimension dis = getToolkit().getScreenSize();
    Rectangle rect = getBounds();

    // restore the popup to its original width, adjusting it to fit
    // on the screen at the requested position

    if (orig_width == 0) orig_width = rect.width;
    int new_width = orig_width;
    // Example on a 1280-wide screen with a 1000-wide popup at x 900: 900 is past mid-screen and
    // under 1000, so the popup becomes 900 wide at x 0.
    if (p.x + new_width > dis.width) {

        // try to justify it to the left of the popup point, but don't
        // let it fall off the left side if there isn't enough space

        if (p.x < dis.width/2)
            new_width = dis.width - p.x;
        else if (p.x < new_width) {
            new_width = p.x;
            p.x = 0;
        }
        else p.x -= new_width;
    }
    if (p.y + rect.height > dis.height) p.y -= rect.height;

    reshape(p.x, p.y, new_width, rect.height);
  }


  /**
   * Sends a stack request for the group and blocks reading the reply; returns true only when stack
   * data arrived and group_stack was refilled.
   */
  protected boolean getGroupStack(int group) {
    CommWriteStream write_stream = Mview.getWriteStream();
    if (write_stream == null) return false;
    WritePacket write_packet = write_stream.getWritePacket();
    byte sequence = write_packet.setNewPacket(GET_STACK_CMD);
    write_packet.addIntToPacket(0);
    write_packet.addIntToPacket(group);
    write_packet.sendPacket(write_stream);

    ReadPacket read_packet = new ReadPacket(Mview.getReadStream());
    byte opcode = read_packet.getOpcodeFromPacket();
    byte seq = read_packet.getSequenceFromPacket();
    short length = read_packet.getLengthFromPacket();
    StackEntry entry;
    // An empty reply, or one whose sequence differs from the request's, is treated as fatal.
    if (length == 0 || seq != sequence) {
        read_packet.reportBadPacket();
        mview.fatalError();
        return false;
    }
    switch (opcode) {

    case STACK_DATA:
        // Cleared only here, so on any failure the previous stack stays in place.
        group_stack.removeAllElements();

        read_packet.getIntFromPacket(); // skipped
        while (true) {
            long pc = read_packet.getLongFromPacket();
            // Each entry is a long PC, an int line number and three strings; a PC of zero ends the
            // list.
            if (pc == 0)        // stack term
                break;
            int line_number = read_packet.getIntFromPacket();
            String func = read_packet.getStringFromPacket();
            String obj_name = read_packet.getStringFromPacket();
            String src_file_name = read_packet.getStringFromPacket();
            entry =
              new StackEntry(pc, line_number, func, obj_name, src_file_name);
            group_stack.addElement(entry);
        }
        return true;

    // Opcode 21 is handled as a failure reply whose next int is passed to the error dialog.
    case 21:
        ErrorDialog.show("Failed to get stack for group " + group,
                         read_packet.getIntFromPacket());
        return false;

    default:
        read_packet.reportBadPacket();
        return false;
    }
  }

  /**
   * Each row is the three formatted fields joined with '|', one per grid column, written at the
   * entry's index.
   */
  public void drawListStack() {
    list_stack.prepNewText(group_stack.size());
    int i = 0;
    Enumeration e = group_stack.elements();
      StackEntry entry;
    String buffer;
    while (e.hasMoreElements()) {
        entry = (StackEntry)e.nextElement();
        buffer = new String(entry.formatPC() + "|" +
                            entry.formatFunctionName() + "|" +
                            entry.formatImage());
        list_stack.setStrings(i++, buffer);
    }
  }
}
