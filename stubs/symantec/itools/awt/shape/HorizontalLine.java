/*
 * Stand-in for symantec.itools.awt.shape.HorizontalLine (Symantec Visual
 * Cafe): a horizontal bevelled line across the component's width.
 * Plain AWT.
 */
package symantec.itools.awt.shape;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyVetoException;

public class HorizontalLine extends Canvas {

    protected int bevel_style = 0;	// 0 lowered, otherwise raised

    public HorizontalLine() {
        super();
    }

    /**
     * Never throws here; in Visual Cafe listeners can veto.
     */
    public void setBevelStyle(int style) throws PropertyVetoException {
        bevel_style = style;
        repaint();
    }

    public void paint(Graphics g) {
        int w = getSize().width;
        int y = (getSize().height - 2) / 2;

        // style 0 is lowered (shadow over light), any other raised
        g.setColor(bevel_style == 0 ? Color.gray : Color.white);
        g.drawLine(0, y, w - 1, y);
        g.setColor(bevel_style == 0 ? Color.white : Color.gray);
        g.drawLine(0, y + 1, w - 1, y + 1);
    }
}
