/*
 * Stand-in for symantec.itools.awt.DirectionButton (Symantec Visual Cafe):
 * a small bevelled button showing an arrow (direction 2 up, 3 down). It
 * looks pressed while the mouse is held down on it; its mouse events,
 * clicks included, go to the registered MouseListeners while it is
 * enabled. Plain AWT.
 */
package symantec.itools.awt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

public class DirectionButton extends Canvas {

    static final int UP = 2;
    static final int DOWN = 3;

    protected int direction = UP;
    protected boolean pressed = false;

    public DirectionButton() {
        super();
        enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Never throws in this stub; the Visual Cafe class lets vetoable-change listeners refuse a new
     * direction.
     */
    public void setDirection(int dir) throws PropertyVetoException {
        direction = dir;
        repaint();
    }

    public void enable() {
        super.enable();
        repaint();
    }

    public void disable() {
        super.disable();
        pressed = false;
        repaint();
    }

    /* a disabled button swallows the mouse */
    protected void processMouseEvent(MouseEvent me) {
        if (!isEnabled())
            return;
        switch (me.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                pressed = true;
                repaint();
                break;
            case MouseEvent.MOUSE_RELEASED:
            case MouseEvent.MOUSE_EXITED:
                if (pressed) {
                    pressed = false;
                    repaint();
                }
                break;
        }
        super.processMouseEvent(me);
    }

    public void paint(Graphics g) {
        int w = getSize().width;
        int h = getSize().height;

        g.setColor(Color.lightGray);
        g.fillRect(0, 0, w, h);
        BorderPanel.outline(g, 0, 0, w - 1, h - 1,
                            pressed ? Color.darkGray : Color.white,
                            pressed ? Color.white : Color.darkGray);

        // the arrow: a filled triangle in the middle
        int off = pressed ? 1 : 0;
        int half = Math.max(1, Math.min(w, h) / 3);
        int cx = w / 2 + off;
        int cy = h / 2 + off;
        int[] xs = { cx - half, cx + half, cx };
        int[] ys;
        if (direction == DOWN)
            ys = new int[] { cy - half / 2, cy - half / 2, cy + half / 2 + 1 };
        else
            ys = new int[] { cy + half / 2, cy + half / 2, cy - half / 2 - 1 };
        g.setColor(isEnabled() ? Color.black : Color.gray);
        g.fillPolygon(xs, ys, 3);
    }
}
