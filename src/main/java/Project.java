/*
 * Holds a project's settings as string properties and converts them to typed values: ints as
 * decimal text, booleans as "1" or "0", arrays joined with ':' and filter specs as colon-led
 * five-field records. Every setter marks the settings changed, and save() clears the mark. Static
 * fields hold the working data-filter settings shared by the program: initDataFilters() loads them
 * from their stored keys, the two differ methods compare them with those keys, and
 * saveDataFilters() writes them back and resets them. Hiding or showing an area rescales the
 * visible areas' height percentages to total 100.
 */
import java.awt.Color;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

public class Project extends Properties implements MviewDef {

  /**
   * Set by every setter and by setPropsChanged, cleared by save; QuitDialog reads it to decide how
   * to rename the project.
   */
  protected boolean props_changed;

  /**
   * Working copies of the data-filter settings, static so every part of the program sees the same
   * values; they match the stored keys only between initDataFilters and saveDataFilters.
   */
  public static int virtual_vec;
  public static int min_size;

  public static boolean excl_others = true;

  public static Vector exclude_vec;

  public static boolean lack_function = true;
  public static boolean lack_source   = true;
  public static boolean compare_low   = true;
  public static int compare_vec;

  public static Vector group_vec;

  /**
   * Lookups that miss this table fall back to dp. A missing or unreadable file is ignored, leaving
   * only the defaults. The static filter vectors are replaced with empty ones on each
   * construction.
   */
  public Project(Properties dp, String def_prop_file) {
    exclude_vec = new Vector(5);
    group_vec = new Vector(5);
    defaults = dp;
    try (FileInputStream file = new FileInputStream(def_prop_file)) {
        load(file);
    } catch (IOException e) {
    }
  }

    public void save(OutputStream out, String header) {
        props_changed = false;
        super.save(out, header);
    }

  /**
   * Never returns null: a missing key gives an empty string.
   */
  public String getString(String key) {
    String prop = getProperty(key);
    if (prop == null) return new String("");
    return new String(prop);
  }

  /**
   * Null or empty data removes the key from this table, so later reads see the defaults' value, if
   * any.
   */
  public void setString(String key, String data) {
    props_changed = true;
    if (data == null || data.length() == 0)
        remove(key);
    else
        put(key, data);
  }

  /**
   * Returns null for a missing key. The first pass counts colons plus one, so "a:b:c" gives 3 and
   * an empty value gives one empty string; the second pass cuts each piece before its colon, and
   * the last piece runs to the end.
   */
  public String[] getStringArray(String key) {
    int count=0;
    int start = 0;
    int pos = 0;
    String local[] = null;
    String prop = getProperty(key);
    if (prop == null) return local;

    while (pos >= 0) {
        pos = prop.indexOf(':',start);
        count++;
        start = pos + 1;
    }
    local = new String[count];
    start = 0;
    int i;
    for (i=0;i<count-1;++i) {
        pos = prop.indexOf(':',start);
        local[i] = new String(prop.substring(start,pos));
        start = pos + 1;
    }
    local[i] = new String(prop.substring(start));
    return local;
  }

  /**
   * Joins with ':', so an element that itself contains a colon reads back as several elements.
   */
  public void setStringArray(String key, String[] array) {
    props_changed = true;
    if (array == null || array.length == 0)
        remove(key);
    else {
        String temp = new String(array[0]);
        for (int i=1;i<array.length;++i)
            temp = temp.concat(":" + array[i]);
        put(key, temp);
    }
  }

  /**
   * A missing key gives 0; text that is not a decimal int throws NumberFormatException.
   */
  public int getInt(String key) {
    String prop = getProperty(key);
    if (prop == null) return 0;
    return Integer.parseInt(prop);
  }

  public void setInt(String key, int value) {
    props_changed = true;
    put(key, String.valueOf(value));
  }

  /**
   * Same split as getStringArray, with each piece parsed as an int: "20:30:50" gives {20, 30, 50},
   * and an empty piece throws NumberFormatException.
   */
  public int[] getIntArray(String key) {
    int count=0;
    int start = 0;
    int pos = 0;
    int local[] = null;
    String prop = getProperty(key);
    if (prop == null) return local;

    while (pos >= 0) {
        pos = prop.indexOf(':',start);
        count++;
        start = pos + 1;
    }
    local = new int[count];
    start = 0;
    int i;
    for (i=0;i<count-1;++i) {
        pos = prop.indexOf(':',start);
        local[i] = Integer.parseInt(prop.substring(start,pos));
        start = pos + 1;
    }
    local[i] = Integer.parseInt(prop.substring(start));
    return local;
  }

  public void setIntArray(String key, int[] array) {
    props_changed = true;
    if (array == null || array.length == 0)
        remove(key);
    else {
        String temp = new String(String.valueOf(array[0]));
        for (int i=1;i<array.length;++i)
            temp = temp.concat(":" + String.valueOf(array[i]));
        put(key, temp);
    }
  }

  /**
   * Only the exact text "1" is true; a missing key or any other text is false.
   */
  public boolean getBoolean(String key) {
    String prop = getProperty(key);
    if (prop == null) return false;
    return prop.equals("1");
  }

  public void setBoolean(String key, boolean state) {
    props_changed = true;
    put(key, state?"1":"0");
  }

  public boolean[] getBooleanArray(String key) {
    int count=0;
    int start = 0;
    int pos = 0;
    boolean local[] = null;
    String prop = getProperty(key);
    if (prop == null) return local;

    while (pos >= 0) {
        pos = prop.indexOf(':',start);
        count++;
        start = pos + 1;
    }
    local = new boolean[count];
    start = 0;
    int i;
    for (i=0;i<count-1;++i) {
        pos = prop.indexOf(':',start);
        local[i] = (prop.substring(start,pos)).equals("1");
        start = pos + 1;
    }
    local[i] = (prop.substring(start)).equals("1");
    return local;
  }

  public void setBooleanArray(String key, boolean[] array) {
    props_changed = true;
    if (array == null || array.length == 0)
        remove(key);
    else {
        String temp = new String(array[0]? "1": "0");
        for (int i=1;i<array.length;++i)
            temp = temp.concat(":" + (array[i]? "1": "0"));
        put(key, temp);
    }
  }

  /**
   * Reads records stored as ":pc:function:image:source:line" repeated, so each record adds five
   * colons. Never returns null: a missing key, or a colon count not divisible by
   * FilterSpec.getSize(), gives an empty vector.
   */
  public Vector getFilterSpecVector(String key) {
    int count=0;
    int start = 0;
    int pos = 0;
    Vector local = new Vector(5);
    String prop = getProperty(key);
    if (prop == null) return local;

    while (pos >= 0) {
        pos = prop.indexOf(':',start);
        if (pos >= 0) count++;
        start = pos + 1;
    }

    int elements = FilterSpec.getSize();
    if (count % elements != 0) return local;
    count /= elements;

    // Skips the leading colon; each field ends at the next colon, which for a record's line field
    // is the next record's leading colon.
    start = 1;
    while (count-- > 0) {
        FilterSpec spec = new FilterSpec();
        
        pos = prop.indexOf(':',start);
        spec.pc = prop.substring(start,pos);
        start = pos + 1;

        pos = prop.indexOf(':',start);
        spec.function = prop.substring(start,pos);
        start = pos + 1;

        pos = prop.indexOf(':',start);
        spec.image = prop.substring(start,pos);
        start = pos + 1;

        pos = prop.indexOf(':',start);
        spec.source = prop.substring(start,pos);
        start = pos + 1;

        // The last record's line runs to the end of the string, since no colon follows it.
        if (count > 0) {
            pos = prop.indexOf(':',start);
            spec.line = prop.substring(start,pos);
            start = pos + 1;
        }
        else spec.line = prop.substring(start);

        local.addElement(spec);
    }
    return local;
  }

  /**
   * Writes each record with a leading colon, giving the layout getFilterSpecVector expects; a
   * field containing a colon would shift every later field on reading.
   */
  public void setFilterSpecVector(String key, Vector vec) {
    props_changed = true;
    if (vec == null || vec.size() == 0)
        remove(key);
    else {
        int elements = vec.size();
        String temp = new String("");
        for (int i=0;i<elements;++i) {
          FilterSpec spec = (FilterSpec)vec.elementAt(i);
          temp = temp.concat(":" + spec.pc +
                             ":" + spec.function +
                             ":" + spec.image +
                             ":" + spec.source +
                             ":" + spec.line);
        }
        put(key, temp);
    }
  }


  public boolean getPropsChanged() { return props_changed; }
  public void setPropsChanged(boolean state) { props_changed = state; }

  /**
   * Color(int) takes red, green and blue from bits 16-23, 8-15 and 0-7 with full alpha; a missing
   * key gives 0, which is black.
   */
  public Color getBkgColor() {
    return new Color(getInt("bkg_color"));
  }

  /**
   * Needs the bar_colors key present and i within its length, otherwise the array access throws.
   */
  public Color getBarColor(int i) {
    int[] bar_colors = getIntArray("bar_colors");
    return new Color(bar_colors[i]);
  }

  public Color getRateColor(int i) {
    int[] rate_colors = getIntArray("rate_colors");
    return new Color(rate_colors[i]);
  }

  public boolean getAreaVisible(int area) {
    boolean[] area_visible = getBooleanArray("area_visible");
    return area_visible[area];
  }

  /**
   * A hidden area reports 0 whatever percentage it keeps.
   */
  public int getAreaHeight(int area) {
    if (! getAreaVisible(area)) return 0;
    int[] area_heights = getIntArray("area_heights");
    return area_heights[area];
  }

  /**
   * After a divider drag from old_pix to new_pix, moves percentage between this area and the next
   * visible area below, keeping their sum. Example: 100 px at 20% and 200 px at 40% give 5 px per
   * percent; dragging 50 px down makes 150 px, so the split becomes 30% and 30%.
   */
  public void setAreaHeight(int area, int old_pix, int new_pix) {
    PlotCanvas plot_canvas = AllocFreePlot.getPlotCanvas();
    int[] tops = plot_canvas.getTops();
    int[] bottoms = plot_canvas.getBottoms();

    int[] area_heights = getIntArray("area_heights");
    boolean[] area_visible = getBooleanArray("area_visible");

    // find the next visible area below this one
    int next=0;
    for (next=area+1; next<AREAS && !area_visible[next]; next++) {}
    // With no visible area below this one, nothing changes.
    if (next == AREAS) return;

    int this_pix = bottoms[area] - tops[area];
    int next_pix = bottoms[next] - tops[next];
    int total_pct = area_heights[area] + area_heights[next];
    double pix_per_pct = (double)(this_pix + next_pix) / total_pct;

    this_pix += new_pix - old_pix;
    // The cast truncates, and the other area takes the remainder, so the pair's total stays exact.
    area_heights[area] = (int)(this_pix / pix_per_pct);
    area_heights[next] = total_pct - area_heights[area];
    setIntArray("area_heights", area_heights);
  }

  /**
   * Returns false without change when the area is the only visible one. Otherwise the remaining
   * visible areas are rescaled to 100, and the hidden area keeps its percentage for showArea.
   * Example: 20, 30 and 50, hiding the first, round to 38 and 63, and the extra 1 is taken from
   * 63, giving 38 and 62.
   */
  public boolean hideArea(int area) {
    int remains_total = 0;
    int remains_count = 0;
    int new_total = 0;

    int[]  area_heights = getIntArray("area_heights");
    boolean[]  area_visible = getBooleanArray("area_visible");

    for (int i=AREAS; i-->0;) {
        if (area_visible[i] && i!=area) {
            remains_total += area_heights[i];
            ++remains_count;
        }
    }
    if (remains_count == 0) return false;

    area_visible[area] = false;
    for (int i=AREAS; i-->0;) {
        if (area_visible[i]) {
            area_heights[i] = Math.round(area_heights[i]*100.0f/remains_total);
            new_total += area_heights[i];
        }
    }
    // Rounding drift is absorbed by the highest-index visible area alone.
    for (int i=AREAS; i-->0;) {
        if (area_visible[i]) {
            area_heights[i] += 100-new_total;
            break;
        }
    }
    setIntArray("area_heights", area_heights);
    setBooleanArray("area_visible", area_visible);

    return true;
  }

  /**
   * Returns false if already visible. Otherwise shrinks the visible areas by the share the area
   * kept when hidden. Example: visible 38 and 62 with a stored 20 leave 80%, giving 30 and 50, and
   * adding the 20 makes 100.
   */
  public boolean showArea(int area) {
    int new_total = 0;

    int[]  area_heights = getIntArray("area_heights");
    boolean[]  area_visible = getBooleanArray("area_visible");

    if (area_visible[area]) return false;

    float avail_for_current = 100 - area_heights[area];

    for (int i=AREAS; i-->0;) {
        if (area_visible[i]) {
            area_heights[i] =
              Math.round((area_heights[i]*avail_for_current)/100.0f);
            new_total += area_heights[i];
        }
    }
    area_visible[area] = true;
    new_total += area_heights[area];
    for (int i=AREAS; i-->0;) {
        if (area_visible[i]) {
            area_heights[i] += 100-new_total;
            break;
        }
    }
    setIntArray("area_heights", area_heights);
    setBooleanArray("area_visible", area_visible);

    return true;
  }


  /**
   * Returns true at the first working setting that differs from its stored key; a changed
   * excl_others also clears the database's area maxima first. exclude_vec must not be null.
   */
  public boolean getExcludesDiffer() {
    if (excl_others != getBoolean("excl_others")) {
        Database.clearAreaMaxima();
        return true;
    }
    if (virtual_vec != getInt("virtual_perm"))
        return true;

    if (min_size != getInt("min_perm"))
        return true;

    Vector excl_perm = getFilterSpecVector("excl_perm");
    // Equal sizes let the loop index both vectors at the same position.
    if (excl_perm == null || excl_perm.size() != exclude_vec.size())
        return true;

    FilterSpec perm, temp;

    for (int i=excl_perm.size(); i-->0;) {
        perm = (FilterSpec)excl_perm.elementAt(i);
        temp = (FilterSpec)exclude_vec.elementAt(i);
        if (!temp.pc.equals(perm.pc)) return true;
        if (!temp.function.equals(perm.function)) return true;
        if (!temp.image.equals(perm.image)) return true;
        if (!temp.source.equals(perm.source)) return true;
        if (!temp.line.equals(perm.line)) return true;
    }
    return false;
  }

  /**
   * Same comparison as getExcludesDiffer for the grouping settings, without the side effect.
   */
  public boolean getGroupsDiffer() {
    if (lack_function != getBoolean("lack_fcn_perm")) return true;
    if (lack_source   != getBoolean("lack_src_perm")) return true;
    if (compare_low   != getBoolean("comp_low_perm")) return true;
    if (compare_vec   != getInt("compare_perm"))      return true;

    Vector group_perm = getFilterSpecVector("group_perm");
    if (group_perm == null || group_perm.size() != group_vec.size())
        return true;

    FilterSpec perm, temp;

    for (int i=group_perm.size(); i-->0;) {
        perm = (FilterSpec)group_perm.elementAt(i);
        temp = (FilterSpec)group_vec.elementAt(i);
        if (!temp.pc.equals(perm.pc)) return true;
        if (!temp.function.equals(perm.function)) return true;
        if (!temp.image.equals(perm.image)) return true;
        if (!temp.source.equals(perm.source)) return true;
        if (!temp.line.equals(perm.line)) return true;
    }
    return false;
  }

  /**
   * Copies the stored settings into the static working fields; missing keys give 0, false or an
   * empty vector.
   */
  public void initDataFilters() {
    virtual_vec = getInt("virtual_perm");
    min_size = getInt("min_perm");
    excl_others = getBoolean("excl_others");

    lack_function = getBoolean("lack_fcn_perm");
    lack_source   = getBoolean("lack_src_perm");
    compare_low   = getBoolean("comp_low_perm");
    compare_vec   = getInt("compare_perm");

    exclude_vec = getFilterSpecVector("excl_perm");
    group_vec = getFilterSpecVector("group_perm");
  }

  /**
   * Writes the working fields back, which marks the settings changed, then resets virtual_vec to
   * -1, min_size to 0 and both vectors to null, so initDataFilters must run before the vectors or
   * the differ methods are used again.
   */
  public void saveDataFilters() {
    setInt("virtual_perm",  virtual_vec);
    virtual_vec = -1;

    setInt("min_perm", min_size);
    min_size = 0;

    setBoolean("excl_others", excl_others);

    setBoolean("lack_fcn_perm", lack_function);
    setBoolean("lack_src_perm", lack_source);
    setBoolean("comp_low_perm", compare_low);
    setInt("compare_perm", compare_vec);

    setFilterSpecVector("excl_perm", exclude_vec);
    exclude_vec = null;

    setFilterSpecVector("group_perm", group_vec);
    group_vec = null;
  }
}
