/*
 * Keeps a Vector of RangeEntry objects in order. addRange merges a new range into the first entry
 * it overlaps and then absorbs following entries that now overlap it. Otherwise it inserts the
 * range before the first entry that comes after it, or appends it. inRange reports whether any
 * single entry contains the query range.
 */
import java.util.Vector;

// Keeps an ordered list of ranges, merging entries that overlap
class RangeTable {
    public RangeTable() { }

    Vector vec = new Vector(100);

    public void addRange(int x, int width) {
        RangeEntry entry = new RangeEntry(x, width);

        for (int i = 0; i < vec.size(); i++) {
            RangeEntry search_entry = (RangeEntry)vec.elementAt(i);

            if (search_entry.overlaps(entry)) {
                search_entry.merge(entry);

                // The grown entry may now reach later neighbours, so each next one it overlaps is
                // merged and removed, stopping at the first that does not.
                while (i < vec.size()-1) {
                    RangeEntry merge_entry = (RangeEntry)vec.elementAt(i+1);
                    if (search_entry.overlaps(merge_entry)) {
                        search_entry.merge(merge_entry);
                        vec.removeElementAt(i+1);
                    }
                    else break;
                }
                return;
            }
            // Entries are scanned in order, so the first one that comes after the new range is its
            // insertion point, which keeps the list ordered.
            if (search_entry.comesAfter(entry)) {
                vec.insertElementAt(entry, i);
                return;
            }
        }
        vec.addElement(entry);
    }

    public boolean inRange(int x, int width) {
        RangeEntry entry = new RangeEntry(x, width);

        for (int i = 0; i < vec.size(); i++) {
            RangeEntry search_entry = (RangeEntry)vec.elementAt(i);

            if (entry.isSubrangeOf(search_entry))
                return(true);
        }
        return(false);
    }

    public void clear() {
        vec.removeAllElements();
    }
}
