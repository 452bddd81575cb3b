import java.awt.List;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

/**
 * A single-selection list whose owner listens to it: the owner hears
 * selection changes (itemStateChanged) and, if it is an ActionListener,
 * double clicks (actionPerformed).
 */

class ScrolledList extends List {

    public ScrolledList(ItemListener owner) {
        super();
        addItemListener(owner);
        if (owner instanceof ActionListener)
            addActionListener((ActionListener) owner);
    }
}
