/*
 * Stand-in for symantec.itools.awt.BorderPanel (Symantec Visual Cafe):
 * a container that draws a bevelled border, optionally with a label in its
 * top edge. Padding is the space between the panel's edge and the border,
 * the internal padding (IPad) the space between the border and the
 * contents. Plain AWT.
 */
package symantec.itools.awt;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.beans.PropertyVetoException;

/**
 * Each setter stores its field and calls changed(), which invalidates for relayout and repaints.
 * getInsets stacks padding, border width (2 for lowered or raised, 1 for line, 0 otherwise) and
 * internal padding, and the top takes the larger of border and label height; with the defaults and
 * no label every inset is 12. paint draws the bevel with its top edge at mid-label height, then
 * blanks a strip behind the label and draws the text over the border; update clears the whole
 * panel first.
 */
public class BorderPanel extends Panel {

    static final int BEVEL_LOWERED = 0;
    static final int BEVEL_RAISED = 1;
    static final int BEVEL_LINE = 2;
    static final int BEVEL_NONE = 3;

    protected int bevel_style = BEVEL_LOWERED;
    protected String label = "";
    protected int align_style = 0;		// 0 left, 1 centered, 2 right
    protected int pad_left = 5, pad_right = 5, pad_top = 5, pad_bottom = 5;
    protected int ipad_sides = 5, ipad_top = 5, ipad_bottom = 5;

    public BorderPanel() {
        super();
    }

    public void setBevelStyle(int style) throws PropertyVetoException {
        bevel_style = style;
        changed();
    }

    public void setLabel(String text) throws PropertyVetoException {
        label = (text == null) ? "" : text;
        changed();
    }

    public void setAlignStyle(int style) throws PropertyVetoException {
        align_style = style;
        changed();
    }

    public void setPaddingLeft(int pad) throws PropertyVetoException {
        pad_left = pad;
        changed();
    }

    public void setPaddingRight(int pad) throws PropertyVetoException {
        pad_right = pad;
        changed();
    }

    public void setPaddingTop(int pad) throws PropertyVetoException {
        pad_top = pad;
        changed();
    }

    public void setPaddingBottom(int pad) throws PropertyVetoException {
        pad_bottom = pad;
        changed();
    }

    public void setIPadSides(int pad) throws PropertyVetoException {
        ipad_sides = pad;
        changed();
    }

    public void setIPadTop(int pad) throws PropertyVetoException {
        ipad_top = pad;
        changed();
    }

    public void setIPadBottom(int pad) throws PropertyVetoException {
        ipad_bottom = pad;
        changed();
    }

    /* the contents are laid out inside padding, border and internal padding */
    public Insets getInsets() {
        int border = borderWidth();
        int top = Math.max(border, labelHeight());
        return new Insets(pad_top + top + ipad_top,
                          pad_left + border + ipad_sides,
                          pad_bottom + border + ipad_bottom,
                          pad_right + border + ipad_sides);
    }

    public void paint(Graphics g) {
        int w = getSize().width;
        int h = getSize().height;
        int label_h = labelHeight();
        int x1 = pad_left;
        int y1 = pad_top + label_h / 2;
        int x2 = w - pad_right - 1;
        int y2 = h - pad_bottom - 1;

        if (x2 > x1 && y2 > y1)
            drawBevel(g, x1, y1, x2, y2);

        if (label_h > 0) {
            FontMetrics fm = getFontMetrics(labelFont());
            int text_w = fm.stringWidth(label);
            int x;
            if (align_style == 1)
                x = (w - text_w) / 2;
            else if (align_style == 2)
                x = x2 - 8 - text_w;
            else
                x = x1 + 8;
            g.setColor(getBackground());
            g.fillRect(x - 2, pad_top, text_w + 4, label_h);
            g.setColor(getForeground());
            g.setFont(labelFont());
            g.drawString(label, x, pad_top + fm.getAscent());
        }
        super.paint(g);
    }

    public void update(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getSize().width, getSize().height);
        paint(g);
    }

    /* draws the border on the rectangle (x1,y1)-(x2,y2) */
    protected void drawBevel(Graphics g, int x1, int y1, int x2, int y2) {
        Color light = Color.white;
        Color shadow = Color.gray;
        Color dark = Color.darkGray;
        Color face = new Color(0xdfdfdf);

        switch (bevel_style) {
            case BEVEL_LOWERED:
                outline(g, x1, y1, x2, y2, shadow, light);
                outline(g, x1 + 1, y1 + 1, x2 - 1, y2 - 1, dark, face);
                break;
            case BEVEL_RAISED:
                outline(g, x1, y1, x2, y2, light, dark);
                outline(g, x1 + 1, y1 + 1, x2 - 1, y2 - 1, face, shadow);
                break;
            case BEVEL_LINE:
                g.setColor(Color.black);
                g.drawRect(x1, y1, x2 - x1, y2 - y1);
                break;
        }
    }

    /* top/left edges in one colour, bottom/right in the other */
    protected static void outline(Graphics g, int x1, int y1, int x2, int y2,
                                  Color top_left, Color bottom_right) {
        g.setColor(top_left);
        g.drawLine(x1, y1, x2, y1);
        g.drawLine(x1, y1, x1, y2);
        g.setColor(bottom_right);
        g.drawLine(x1, y2, x2, y2);
        g.drawLine(x2, y1, x2, y2);
    }

    protected int borderWidth() {
        if (bevel_style == BEVEL_LOWERED || bevel_style == BEVEL_RAISED)
            return 2;
        return (bevel_style == BEVEL_LINE) ? 1 : 0;
    }

    protected int labelHeight() {
        if (label.length() == 0)
            return 0;
        return getFontMetrics(labelFont()).getHeight();
    }

    protected Font labelFont() {
        Font font = getFont();
        return (font != null) ? font : new Font("Dialog", Font.PLAIN, 12);
    }

    /* the insets or the picture changed */
    protected void changed() {
        invalidate();
        repaint();
    }
}
