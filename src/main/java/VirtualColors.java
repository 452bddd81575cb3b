/*
 * Shows a small dialog listing each virtual address-space group from the Database next to a colour
 * swatch taken from the project's bar colour for that group. The constructor builds the empty
 * two-column grid. setVisible(b, p) shows the dialog, moves point p so the dialog fits on screen,
 * places it there, and then fills one grid row per group.
 */
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import mlsoft.mct.MlResources;

public class VirtualColors extends Dialog {
    MlGridList		list_virt;
    Image		image;
    Graphics		gr;

    /*----- Generated panel declarations -----*/
    Panel panel_list;
    /*----------------------------------------*/

public VirtualColors( Frame parent )
{
    super( parent );

    // Setup GridLayout
    this.setLayout(new GridLayout( 1,1,0,0 ));

    // Resize the Dialog window
    setVisible( false );
    setSize( insets().left + insets().right + 228,
	insets().top + insets().bottom + 153);

    // Panel list
    panel_list = new Panel();
    panel_list.setLayout(new GridLayout( 1,1,0,0 ));
    panel_list.setBounds( insets().left,insets().top,228,153 );
    this.add( panel_list );
    this.setTitle( "" );

    int[] widths = { 55, 165 };
    String[] names = { "Color", "Type of Address Space" };

    list_virt = new MlGridList( widths, names, false );
    list_virt.setBounds( 20,20,318,116 );
    panel_list.add("Center", list_virt);

    addWindowListener( Mview.utils );
}

/**
 * The caller's Point is changed in place when it is moved to fit the screen.
 */
public synchronized void setVisible( boolean b, Point p )
{
    int	max;
    MlResources values;

    // The dialog is shown before images are made, because Component.createImage returns null for a
    // component that is not displayable.
    super.setVisible( b );
    if (b)
    {
      Toolkit    t = getToolkit();
      Dimension d = t.getScreenSize();
      Rectangle r = getBounds();
      // A dialog that would run past the right edge is flipped left of p, for example p.x 1800,
      // width 228 and screen 1920 give 1572.
      if (p.x + r.width > d.width)
	p.x = p.x - r.width;
      if (p.y + r.height > d.height)
	p.y = p.y - r.height;
      setLocation(p);

      max = Database.getVirtualGroupCount();
      list_virt.prepNewText(max);

      values = new MlResources();
      values.clear();
      values.add("selectionPolicy", 0);
      list_virt.setValues(values);
      // Post-decrement fills rows from max-1 down to 0; a count of 0 adds no rows.
      while( max-- > 0 )
      {
	// Each row gets its own 20 by 10 image, since the grid keeps a reference to it as the cell
	// image.
	image = this.createImage( 20, 10 );
	gr = image.getGraphics();

        list_virt.setStrings(max,"|"+(Database.getVirtualGroupName(max)));
	// color swatch for this address space group
	gr.setColor(Mview.getProject().getBarColor(max));
	gr.fillRect(0,0,20,10);
	// The Graphics is disposed once the swatch is drawn; the image keeps the pixels.
	gr.dispose();

        values.clear();
        values.add("column", 0);
        values.add("row", max);
        values.add("cellAlignment", 1);
        values.add("cellType", 1);
        values.add("cellImage", image);
        list_virt.setValues(values);
    }
  }
}
}
