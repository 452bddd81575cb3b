import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A row or column of buttons. Button i (0-based) is numbered first + i;
 * a click on it calls callback.MultiButton_Clicked(first + i), and
 * getRealButton, setButtonState and setDefaultButton take the same numbers.
 * Placement "East" is a right-aligned row, "North" a column at the top,
 * anything else a centered row.
 */

class MultiButton extends Panel implements ActionListener {

    protected multiButtonCallback callback;
    protected Button[] buttons;
    protected int first;

    public MultiButton(multiButtonCallback cb) {
        this(cb, new String[] { "OK", "Cancel", "Help" });
    }

    public MultiButton(multiButtonCallback cb, String[] labels) {
        this(cb, labels, null);
    }

    public MultiButton(multiButtonCallback cb, String[] labels, String placement) {
        this(cb, labels, placement, 1);
    }

    public MultiButton(multiButtonCallback cb, String[] labels, String placement, int first) {
        this.callback = cb;
        this.first = first;

        Panel holder = this;
        if ("North".equals(placement)) {
            // a column of equal buttons at the top
            setLayout(new BorderLayout(0, 0));
            holder = new Panel();
            holder.setLayout(new GridLayout(labels.length, 1, 0, 5));
            add("North", holder);
        }
        else if ("East".equals(placement))
            setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        else
            setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        // Enter on a button that has the focus clicks it
        KeyAdapter enter_key = new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                if (ke.getKeyCode() == KeyEvent.VK_ENTER)
                    ((Button) ke.getSource()).dispatchEvent(new ActionEvent(
                        ke.getSource(), ActionEvent.ACTION_PERFORMED,
                        ((Button) ke.getSource()).getLabel()));
            }
        };

        buttons = new Button[labels.length];
        for (int i = 0; i < labels.length; i++) {
            buttons[i] = new Button(labels[i]);
            buttons[i].addActionListener(this);
            buttons[i].addKeyListener(enter_key);
            holder.add(buttons[i]);
        }
    }

    public void actionPerformed(ActionEvent ae) {
        for (int i = 0; i < buttons.length; i++)
            if (ae.getSource() == buttons[i]) {
                callback.MultiButton_Clicked(first + i);
                return;
            }
    }

    /* before the window exists the buttons have no size: measure their labels */
    public Dimension getPreferredSize() {
        if (isDisplayable())
            return super.getPreferredSize();
        Font font = getFont();
        FontMetrics fm = getFontMetrics(font != null ? font : new Font("Dialog", Font.PLAIN, 12));
        int height = fm.getHeight() + 10;
        int widest = 0, row = 5;
        for (int i = 0; i < buttons.length; i++) {
            int width = fm.stringWidth(buttons[i].getLabel()) + 20;
            widest = Math.max(widest, width);
            row += width + 5;
        }
        if (getLayout() instanceof BorderLayout)    // a column
            return new Dimension(widest, buttons.length * (height + 5));
        return new Dimension(row, height + 10);
    }

    public Button getRealButton(int index) {
        return buttons[index - first];
    }

    public void setButtonState(int index, boolean enabled) {
        buttons[index - first].setEnabled(enabled);
    }

    /* the default button gets the keyboard focus, so Enter clicks it */
    public void setDefaultButton(int index) {
        buttons[index - first].requestFocus();
    }
}
