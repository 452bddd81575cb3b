/*
 * Shows detail for one sample on the allocation plot: its real sample number, the bytes allocated
 * or freed since the previous position, and its call stack in a grid. setSingleSampleInfo reads
 * the counts from the Database, then sends GET_STACK_CMD on Mview's write stream and reads the
 * reply on the same thread. Each returned stack frame becomes a StackEntry in stack_info, and
 * stack_info feeds the grid, so grid row i is stack_info element i. Mouse clicks go to one
 * listener: a meta-click opens context help, the arrow buttons move the plot marker, and a
 * double-click on a stack row asks Mview to show that frame's source line.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyVetoException;
import java.util.Vector;


import symantec.itools.awt.DirectionButton;

public class SingleSample extends Panel implements MviewDef, MouseListener {
    /**
     * Parent window given to the constructor; used for fatal errors, source display and sizing.
     */
    protected Mview	mview;
    protected MlGridList	stack_data;
    /**
     * StackEntry list from the latest STACK_DATA reply; it stays null until the first such reply
     * and is refilled in place afterwards.
     */
    protected Vector	stack_info;

    /*----- Generated panel declarations -----*/
    Panel panel_detail;
    Panel panel_spinner;
    Label label_position;
    TextField sample_number;
    DirectionButton direction_up;
    DirectionButton direction_down;
    Panel panel_fill;
    Panel panel_current;
    Label label_current;
    Label label_alloc_free;
    TextField text_size;
    Label label_bytes;
    Panel panel_stack;
    /*----------------------------------------*/

  public SingleSample( Mview parent )
  {
    GridBagConstraints g;

    // Reference the parent
    mview = parent;

    // Setup GridBagLayout
    GridBagLayout bag_dialog = new GridBagLayout();
    this.setLayout(bag_dialog);

    // The panel is sized 611 by 140 pixels.
    this.setSize( 605 + 6, 134 + 6 );

    // Panel top
    panel_detail = new Panel();
    panel_detail.setLayout(new BorderLayout( 0,0));
    panel_detail.setBounds( 0,0,0,0 );
    // Make a GridBagConstriants
    g = new GridBagConstraints();
    g.gridx      = 0;
    g.gridy      = 0;
    g.weightx    = 50;
    g.weighty    = 1;
    g.anchor     = GridBagConstraints.NORTH;
    g.fill       = GridBagConstraints.HORIZONTAL;
    g.insets     = new Insets(0,0,0,0);
    ((GridBagLayout)getLayout()).setConstraints( panel_detail, g );
    this.add( panel_detail );

    // Panel 'Current Position' & Direction Buttons
    panel_spinner = new Panel();
    panel_spinner.setLayout(new FlowLayout(FlowLayout.CENTER,5, 5));
    panel_spinner.setBounds( 0,0,10,10 );
    panel_detail.add("West",panel_spinner);
    // Label
    label_position = new Label("    "+Translate.CURR_POS);
    label_position.setBounds( 5,5,118,23 );
    panel_spinner.add(label_position);
    // TextField
    sample_number = new TextField(7);
    sample_number.setEditable(false);
    sample_number.setBounds( 128,5,24,23 );
    panel_spinner.add(sample_number);

    // DirectionButton Up
    direction_up = new DirectionButton();
    // A PropertyVetoException from setDirection is ignored and construction continues.
    try {
      direction_up.setDirection(2);
    }
    catch (PropertyVetoException e) {
      // Catch Setting errors
    }
    direction_up.setBounds( 157,10,13,13 );
    panel_spinner.add( direction_up );
    // DirectionButton Down
    direction_down = new DirectionButton();
    try {
      direction_down.setDirection(3);
    }
    catch (PropertyVetoException e) {
      // Catch Setting errors
    }
    direction_down.setBounds( 175,10,13,13 );
    panel_spinner.add( direction_down );

    // Panel fill
    panel_fill = new Panel();
    panel_fill.setLayout(null);
    panel_fill.setBounds( 193,0,577,33 );
    panel_detail.add("Center", panel_fill);

    // Panel current data
    panel_current = new Panel();
    panel_current.setLayout(new FlowLayout(FlowLayout.CENTER,5, 5));
    panel_current.setBounds( 484,0,10,10 );
    panel_detail.add("East", panel_current);
    // Label
    label_current = new Label(Translate.CURR_CALL,Label.RIGHT);
    label_current.setBounds( 22,5,83,23 );
    panel_current.add(label_current);
    // Label
    label_alloc_free = new Label(Translate.ALLOCATE+"  ",Label.RIGHT);
    label_alloc_free.setBounds( 17,33,63,23 );
    panel_current.add(label_alloc_free);
    // TextField
    text_size = new TextField(9);
    text_size.setEditable(false);
    text_size.setBounds( 85,33,24,23 );
    panel_current.add(text_size);
    // Label
    label_bytes = new Label(Translate.BYTES);
    label_bytes.setBounds( 42,61,43,23 );
    panel_current.add(label_bytes);

    // Panel stack
    panel_stack = new Panel();
    panel_stack.setLayout(new GridLayout( 1,1,0,0 ));
    panel_stack.setBounds( 0,35,611,127 );
    // Make a GridBagConstriants
    g =	new GridBagConstraints();
    g.gridx      = 0;
    g.gridy      = 1;
    g.weightx    = 50;
    g.weighty    = 50;
    g.fill       = GridBagConstraints.BOTH;
    g.insets     = new Insets(0,5,0,5);
    ((GridBagLayout)getLayout()).setConstraints( panel_stack, g );
    this.add( panel_stack );

    // Widths pair with the column names by index: PC 100, Function 200, Reference 338.
    int[] widths = { 100, 200, 338 };
    String[] names = { Translate.PC, Translate.FUNCTION, Translate.REFERENCE };

    stack_data = new MlGridList( widths, names, true );
    stack_data.setBounds( 20,20,318,116 );
    panel_stack.add("Center", stack_data);

    // add mouse listener to all visible components
    this.addMouseListener(this);
    panel_detail.addMouseListener(this);
    panel_fill.addMouseListener(this);
    panel_spinner.addMouseListener(this);
    label_position.addMouseListener(this);
    sample_number.addMouseListener(this);
    direction_up.addMouseListener(this);
    direction_down.addMouseListener(this);
    panel_current.addMouseListener(this);
    label_current.addMouseListener(this);
    label_alloc_free.addMouseListener(this);
    text_size.addMouseListener(this);
    label_bytes.addMouseListener(this);
    panel_stack.addMouseListener(this);
    stack_data.addMouseListener(this);
  }

  public void setSingleSampleInfo(int position)
  {
    CommWriteStream	write_stream;
    WritePacket		write_packet;
    ReadPacket		read_packet;

    byte		seq;
    byte		cmd;
    short		len;
    byte		samp_seq;
    long		address, lines;
    long		samp_num;
    int			line;
    String		func, obj_name, src_name;

    lines = 0;
    func  = null;

    // translate sample index into real_sample_number
    samp_num = Database.getRealSampleNumber(position);
    if (samp_num == 0)
    {
      Mview.getDatabase().getSampleInfo(position);
      samp_num = Database.getRealSampleNumber(position);
    }

    write_stream = Mview.getWriteStream();

    sample_number.setText(String.valueOf(samp_num));
    long curr_alloc = Mview.getDatabase().getCurrentAllocated(position);
    // Difference from the previous position decides the label, for example 5000 now and 4200
    // before shows Allocate 800, 4200 now and 5000 before shows Free 800, and equal values show
    // Free 0.
    long last_alloc = Mview.getDatabase().getCurrentAllocated(position-1);

    if (curr_alloc > last_alloc)
    {
      label_alloc_free.setText(Translate.ALLOCATE+"    ");
      text_size.setText(String.valueOf(curr_alloc-last_alloc));
    }
    else
    {
      label_alloc_free.setText("Free  ");
      text_size.setText(String.valueOf(last_alloc-curr_alloc));
    }

    // Without a write stream only the number and size fields change, and the stack grid keeps its
    // previous rows.
    if (write_stream == null)
      return;
    write_packet = write_stream.getWritePacket();
    // Sequence of the request, compared with the reply's sequence below.
    samp_seq = write_packet.setNewPacket(GET_STACK_CMD);
    // The payload holds the real sample number cut to an int, then a 0.
    write_packet.addIntToPacket((int)samp_num);
    write_packet.addIntToPacket(0);
    write_packet.sendPacket(Mview.getWriteStream());

    // Blocks on Mview's read stream for the reply on the calling thread.
    read_packet = new ReadPacket(Mview.getReadStream());

    cmd   = read_packet.getOpcodeFromPacket();
    seq   = read_packet.getSequenceFromPacket();
    len   = read_packet.getLengthFromPacket();

    // An empty reply or one whose sequence doesn't match the request is reported, Mview's
    // fatalError is called, and the grid is left unchanged.
    if (len == 0 || seq != samp_seq)
    {
      read_packet.reportBadPacket();
      mview.fatalError();
      return;
    }

    switch( cmd )
    {
      case STACK_DATA:	/* There is a stack packet to read */
	// First int of the STACK_DATA payload is read and ignored.
	read_packet.getIntFromPacket();

	/* collect the stack frames until a zero pc */
	if (stack_info == null)
	  stack_info = new Vector();
	else
	  stack_info.removeAllElements();

	// Frames repeat until a pc of 0; each frame is read as long pc, int line, then function,
	// object and source strings in that order.
	while ((address = read_packet.getLongFromPacket()) != 0)
	{
	  line	    = read_packet.getIntFromPacket();
	  func      = read_packet.getStringFromPacket();
	  obj_name  = read_packet.getStringFromPacket();
	  src_name  = read_packet.getStringFromPacket();

	  StackEntry stack_entry = new StackEntry( address, line, func, obj_name, src_name );
	  stack_info.addElement( stack_entry );

	  lines++;
	}

	// Grid rows follow stack_info order, which mouseClicked uses to map a selected row back to its
	// StackEntry.
	stack_data.setStackEntries( stack_info );
	break;

      // Opcode 21 carries an int that is shown in an error dialog along with the sample number.
      case 21:
	ErrorDialog.show("Failed to get stack for sample " + samp_num,
			 read_packet.getIntFromPacket());
	break;

      default:
	// Any other opcode is reported and the grid is left unchanged.
	read_packet.reportBadPacket();
	break;
    }
  }

  public void mouseClicked(MouseEvent me)
  {
    // A meta-click only opens context help, whichever component it lands on.
    if ((me.getModifiers() & MouseEvent.META_MASK) != 0)
    {
      doContextHelp(me);
      return;
    }

    Component comp = me.getComponent();

    if (comp == direction_up || comp == direction_down)
    {
      // Up moves the plot marker by +1 and down by -1.
      AllocFreePlot.getPlotCanvas().moveMarkerPosition( (comp == direction_up) ? +1 : -1 );
    }
    else if (comp == stack_data && me.getClickCount() > 1)
    {
      // A double-click with no selected row gives a negative row and is ignored.
      int row = stack_data.getSelectedRow();
      if (row >= 0)
      {
	StackEntry entry = (StackEntry)stack_info.elementAt(row);
	// Only frames with a non-empty source file and a line above 0 are sent for source display.
	if (entry.hasSourceInfo())
	  mview.sendDisplaySrc(entry.getSourceFileName(),
			       entry.getLineNumber());
      }
    }
  }

  public void mousePressed(MouseEvent me) { }
  public void mouseReleased(MouseEvent me) { }
  public void mouseEntered(MouseEvent me) { }
  public void mouseExited(MouseEvent me) { }

  protected boolean doContextHelp(MouseEvent me)
  {
    Object src = me.getSource();
    // The default topic covers the panel itself and panel_detail, panel_fill and panel_stack,
    // which no branch below names.
    long topic = MV_CS_CALLDETAIL_PANE;

    if (src == stack_data)
      topic = MV_CS_STACK;
    else if (src == panel_spinner || src == label_position ||
	     src == sample_number || src == direction_down ||
	     src == direction_up)
      topic = MV_CS_CALL_POSITION;
    else if (src == panel_current || src == label_current ||
	     src == text_size || src == label_alloc_free ||
	     src == label_bytes)
      topic = MV_CS_CURRENT_CALL;
    Mview.getGPAHelp().helpContext(topic);
    return true;
  }

  public void setEnableDirectionButtons(boolean state)
  {
    if (state)
    {
      direction_up.enable();
      direction_down.enable();
    }
    else
    {
      direction_up.disable();
      direction_down.disable();
    }
  }

  public Dimension getMinimumSize()
  {
    // pct is in thousandths of the display height given to the allocation plot; left at 1000 when
    // call detail is off, it gives this panel a height of 0.
    int pct = 1000;
    Dimension dim = new Dimension(mview.getPanelDisplaySize());
    if (mview.getCallDetailState())
      pct = Mview.getProject().getInt("alloc_free_height");
    // For example alloc_free_height 600 and a display height of 500 gives (400 * 500) / 1000 =
    // 200.
    dim.height = ((1000 - pct) * dim.height) / 1000;
    return dim;
  }

  public Dimension getPreferredSize()
  { return getMinimumSize(); }
}
