/*
 * Stand-in for symantec.itools.awt.StatusBar (Symantec Visual Cafe):
 * a BorderPanel that shows one line of status text inside its bevelled
 * box. Plain AWT.
 */
package symantec.itools.awt;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.beans.PropertyVetoException;

public class StatusBar extends BorderPanel {

    protected String status_text = "";

    public StatusBar() {
        super();
    }

    /**
     * Never throws here; the Visual Cafe class lets listeners veto.
     */
    public void setStatusText(String text) throws PropertyVetoException {
        status_text = (text == null) ? "" : text;
        repaint();
    }

    public String getStatusText() {
        return status_text;
    }

    /* room for one line of text inside the box */
    public Dimension getPreferredSize() {
        Insets in = getInsets();
        FontMetrics fm = getFontMetrics(labelFont());
        return new Dimension(in.left + fm.stringWidth(status_text) + in.right,
                             in.top + fm.getHeight() + in.bottom);
    }

    /* the text sits left-aligned, vertically centred inside the box */
    public void paint(Graphics g) {
        super.paint(g);
        Insets in = getInsets();
        int inner_h = getSize().height - in.top - in.bottom;
        FontMetrics fm = getFontMetrics(labelFont());
        g.setColor(getForeground());
        g.setFont(labelFont());
        g.clipRect(in.left, in.top, getSize().width - in.left - in.right, inner_h);
        g.drawString(status_text, in.left,
                     in.top + (inner_h - fm.getHeight()) / 2 + fm.getAscent());
    }
}
