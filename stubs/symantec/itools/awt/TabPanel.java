/*
 * Stand-in for symantec.itools.awt.TabPanel (Symantec Visual Cafe): a row
 * of labelled tabs over a bevelled page area. Each component added with
 * add() is the page of the next tab; clicking a tab or calling
 * setCurrentPanelNdx shows that tab's page and hides the others.
 * Plain AWT.
 */
package symantec.itools.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

/**
 * Pages are the children; doLayout sizes each to the whole inset area, and visibility is set so
 * only the child at index current shows, after each add and in setCurrentPanelNdx. Tab i spans
 * tabX(i) to tabX(i+1), each tab its label width plus 16, starting at x 2. A press above
 * tabHeight()+2 inside a span selects that tab, and paint uses the same spans. getInsets reserves
 * tabHeight()+12 on top and 12 elsewhere.
 */
public class TabPanel extends Panel {

    protected String[] labels = new String[0];
    protected int current = 0;

    public TabPanel() {
        super();
        setLayout(null);
        enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK);
    }

    public void setPanelLabels(String[] panel_labels) throws PropertyVetoException {
        labels = (panel_labels == null) ? new String[0] : panel_labels;
        invalidate();
        repaint();
    }

    public void setCurrentPanelNdx(int index) throws PropertyVetoException {
        current = index;
        for (int i = 0; i < getComponentCount(); i++)
            getComponent(i).setVisible(i == current);
        invalidate();
        validate();
        repaint();
    }

    /* the page added i-th belongs to tab i */
    protected void addImpl(Component comp, Object constraints, int index) {
        super.addImpl(comp, constraints, index);
        for (int i = 0; i < getComponentCount(); i++)
            getComponent(i).setVisible(i == current);
    }

    /* every page fills the area below the tabs */
    public void doLayout() {
        Insets in = getInsets();
        int w = getSize().width - in.left - in.right;
        int h = getSize().height - in.top - in.bottom;
        for (int i = 0; i < getComponentCount(); i++)
            getComponent(i).setBounds(in.left, in.top, w, h);
    }

    public Insets getInsets() {
        return new Insets(tabHeight() + 12, 12, 12, 12);
    }

    public Dimension getPreferredSize() {
        Insets in = getInsets();
        int w = 0, h = 0;
        for (int i = 0; i < getComponentCount(); i++) {
            Dimension d = getComponent(i).getPreferredSize();
            w = Math.max(w, d.width);
            h = Math.max(h, d.height);
        }
        return new Dimension(Math.max(w + in.left + in.right, tabX(labels.length) + 4),
                             h + in.top + in.bottom);
    }

    protected void processMouseEvent(MouseEvent me) {
        if (me.getID() == MouseEvent.MOUSE_PRESSED && me.getY() < tabHeight() + 2) {
            for (int i = 0; i < labels.length; i++) {
                if (me.getX() >= tabX(i) && me.getX() < tabX(i + 1)) {
                    try {
                        setCurrentPanelNdx(i);
                    } catch (PropertyVetoException e) {}
                    break;
                }
            }
        }
        super.processMouseEvent(me);
    }

    public void paint(Graphics g) {
        int w = getSize().width;
        int h = getSize().height;
        int tab_h = tabHeight();
        FontMetrics fm = getFontMetrics(tabFont());

        // the page area
        int top = tab_h + 2;
        BorderPanel.outline(g, 0, top, w - 1, h - 1, Color.white, Color.darkGray);
        BorderPanel.outline(g, 1, top + 1, w - 2, h - 2, getBackground(), Color.gray);

        // the tabs, the current one joined to the page
        g.setFont(tabFont());
        for (int i = 0; i < labels.length; i++) {
            int x1 = tabX(i);
            int x2 = tabX(i + 1) - 1;
            int y1 = (i == current) ? 0 : 3;
            g.setColor(getBackground());
            g.fillRect(x1, y1, x2 - x1, top - y1 + (i == current ? 2 : 0));
            g.setColor(Color.white);
            g.drawLine(x1, y1 + 2, x1, top + (i == current ? 1 : -1));
            g.drawLine(x1 + 2, y1, x2 - 2, y1);
            g.drawLine(x1, y1 + 2, x1 + 2, y1);
            g.setColor(Color.darkGray);
            g.drawLine(x2, y1 + 2, x2, top + (i == current ? 1 : -1));
            g.drawLine(x2 - 2, y1, x2, y1 + 2);
            g.setColor(getForeground());
            g.drawString(labels[i], x1 + 8, y1 + 4 + fm.getAscent());
        }
        super.paint(g);
    }

    /* left edge of tab i (tabX(labels.length) is the right end of the row) */
    protected int tabX(int i) {
        FontMetrics fm = getFontMetrics(tabFont());
        int x = 2;
        for (int j = 0; j < i && j < labels.length; j++)
            x += fm.stringWidth(labels[j]) + 16;
        return x;
    }

    protected int tabHeight() {
        return getFontMetrics(tabFont()).getHeight() + 8;
    }

    protected Font tabFont() {
        Font font = getFont();
        return (font != null) ? font : new Font("Dialog", Font.PLAIN, 12);
    }
}
