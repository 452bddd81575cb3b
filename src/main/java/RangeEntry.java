/**
 * Integer range of width values from start, with overlap, ordering, merge and containment tests;
 * ranges that only touch count as overlapping, so merge joins adjacent ranges.
 */
class RangeEntry {
  private int start;
  private int width;
  public RangeEntry(int start, int width) {
    this.start = start;
    this.width = width;
  }
  /**
   * Example: start 0 width 10 and start 10 width 5 overlap since 0+10 >= 10, and merging gives
   * start 0 width 15.
   */
  public boolean overlaps(RangeEntry entry) {
    if (start <= entry.start && start+width >= entry.start)
      return true;
    if (entry.start <= start && entry.start+entry.width >= start)
      return true;
    return false;
  }
  public boolean comesAfter(RangeEntry entry) {
    if (start > entry.start+entry.width)
      return true;
    return false;
  }
  public void merge(RangeEntry entry) {
    if (!overlaps(entry)) return;
    int end1 = start+width-1;
    int end2 = entry.start+entry.width-1;
    start = Math.min(start,entry.start);
    width = Math.max(end1,end2)-start+1;
  }
  public boolean isSubrangeOf(RangeEntry entry) {
    if (start >= entry.start && start+width-1 <= entry.start+entry.width-1)
      return true;
    return false;
  }
}
