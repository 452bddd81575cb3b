/*
 * Draws stacked allocation plots and a plus/minus rate plot into an off-screen image that spans
 * every bar. It also lets the user place a marker on a bar, drag-select a span of bars and zoom in
 * or out. paint lays out the vertical areas with computeAreas, fills each area through drawPlots
 * (which uses getGroupRanges for stacked areas), then copies the image to the screen. ranges_drawn
 * records which horizontal spans the image already holds, so later paints can reuse it. Mouse
 * handlers update marker and the range_low..range_high selection, and drawMarker and markSpan
 * repaint only the touched bars. invalidateImage drops the image and cached maxima after a zoom so
 * the next paint rebuilds them.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

//  The Canvas (inside the ScrollPane), for drawing the plots themselves.
//  This canvas is aware of the 4 plots and also of their sizes.

public class PlotCanvas extends Canvas
    implements MviewDef, MouseListener, MouseMotionListener
{
    protected Mview mview;
    protected PanelDivides  panel_divides;
    /**
     * Pixel width of one bar, recomputed on each full paint and kept between MIN_BAR and MAX_BAR;
     * bar index times bar_width gives the bar's left x.
     */
    protected int bar_width;
    protected int canvas_width = 50;
    protected int canvas_height = 50;
    /**
     * Pixel rows of each plot area, filled by computeAreas; an area whose top equals its bottom
     * has zero height and is treated as hidden.
     */
    protected int[] tops = new int[AREAS];
    protected int[] bottoms = new int[AREAS];
    /**
     * Row of the XOR line currently on screen; 0 means no line is drawn, so drawXORLine and
     * removeXORLine know whether there is something to erase.
     */
    protected int XOR_line;
    /**
     * Bar holding the marker line; -1 means no marker, and drawMarker draws nothing unless it is
     * above 0.
     */
    protected int marker = -1;
    /**
     * Anchor bar of a press or drag; mouseDragged grows the selection to the left or right of it.
     */
    protected int mouse_down_bar;
    /**
     * Selected bar span, inclusive; equal values mean a single bar, and -1 means nothing is
     * selected.
     */
    protected int range_low = -1;
    protected int range_high = -1;
    /**
     * True once a drag has left the anchor bar, so the anchor bar is already drawn as selected.
     */
    protected boolean dragging;
    protected boolean zoomed;

    /**
     * Clickable boxes placed on the area dividers, one slot per area; a slot stays null until
     * addPaneBox fills it.
     */
    protected PaneBox[] pane_box = new PaneBox[AREAS];
    
    /**
     * Off-screen buffer holding every bar, created in paint; null forces a full rebuild.
     */
    protected Image image;
    /**
     * Horizontal pixel spans already painted into image; paint copies the buffer without redrawing
     * when the clip lies inside them.
     */
    protected RangeTable ranges_drawn;

    protected Point mouse_pressed;
    //  These cached values help out when complete redraws aren't wanted.
    private double[] area_maxes;
    /**
     * Set when area_maxes[i] holds the current maximum for area i; both arrays are built lazily in
     * getDataMax and dropped by invalidateImage.
     */
    private boolean[] areas_valid;
    

    /**
     * Registers the canvas as its own mouse and motion listener and creates an empty RangeTable;
     * the other constructor chains here.
     */
    protected PlotCanvas() {

        addMouseListener(this);
        addMouseMotionListener(this);
        ranges_drawn = new RangeTable();
    }

    protected PlotCanvas(Mview mview) {

        this();
        this.mview = mview;
    }

    /**
     * Flushes and drops the buffer and the record of drawn spans, marks the index and divide
     * panels for redraw, and clears the cached maxima, so the next paint redraws everything at the
     * current bar width.
     */
    public void invalidateImage() {

        if (image != null) 
            image.flush();
        image = null;
        if (ranges_drawn != null)
            ranges_drawn.clear();
        IndexCanvas.invalidateIndex();
        PanelDivides.invalidateDivides();

        area_maxes = null;
        areas_valid = null;
    }

    /**
     * The image is reused when its drawn spans cover the clip; otherwise the clip is widened to
     * the full height, the areas are laid out again and each area is redrawn into the image before
     * it is copied to the screen. Pane boxes and any span selection are rebuilt only when a new
     * image is made.
     */
    public void paint(Graphics g) {

        boolean new_image = image == null; 
        boolean not_last_area = false;
        Rectangle g_clip = g.getClipBounds();
        Dimension vp = Mview.getAllocFreePlot().getViewportSize();
        int num_of_bars;

        if (!Database.getDatabaseLoaded())
            return;

        //  If the viewport width is less than the database allocated width,
        //  set the left bound to be the scroll position.
        if (vp.width < g_clip.width) {
            // Limits the repaint to what the viewport shows, starting at the current scroll
            // offset, so a wide canvas isn't drawn in full at once.
            g_clip.width = vp.width;
            g_clip.x = Mview.getAllocFreePlot().getScrollX();
        }

        //  If we already have a good current image buffer which contains the
        //  range requested, then just draw that and return...
        //
        if (!new_image && ranges_drawn != null &&
            ranges_drawn.inRange(g_clip.x, g_clip.width)) {
            if (!g.drawImage(image, 0, 0, this)) {
                System.out.println("Drawing prepared image");
            }
            return;
        }

        panel_divides = AllocFreePlot.getPanelDivides();
        canvas_height = getBounds().height;

        //  Make sure to paint everything, so scrolling will work correctly.
        g_clip.y = 0;
        g_clip.height = canvas_height;

        num_of_bars = Database.getNumberOfBars();
        // bar_width comes from the canvas width and bar count and is then held between MIN_BAR and
        // MAX_BAR, so the image below may be wider or narrower than the canvas.
        bar_width = MiscUtils.modCeil(getBounds().width, num_of_bars);
        bar_width = MiscUtils.limit(MIN_BAR, bar_width, MAX_BAR);

        if (new_image) {
            // The buffer covers all bars at full height, so scrolling only needs the missing spans
            // drawn later.
            image = createImage(num_of_bars * bar_width, canvas_height);
            ranges_drawn.clear();
            ranges_drawn.addRange(g_clip.x, g_clip.width);
        }
        Graphics g_image = image.getGraphics();
        g_image.setClip(g_clip.x, g_clip.y, g_clip.width, g_clip.height);

        computeAreas();
        // Areas are walked from the last index down to 0; zero-height areas lose their pane box
        // and are skipped.
        for (int i = AREAS; i-- > 0; ) {
            if (tops[i] == bottoms[i]) {
                removePaneBox(i);
                continue; // any with zero height don't get showing code...
            }
            
            // The 5-pixel offset leaves a gap under the divider; drawPlots takes the rectangle's
            // bottom edge as its baseline.
            Rectangle rect = new Rectangle (g_clip.x, tops[i] + 5, 
                        g_clip.width, bottoms[i] - tops[i] - 5);
            drawPlots(g_image, rect, i);

            // remainder is for boundaries of areas and pane_boxes...
            g_image.setColor(Color.black);
            // Draws the divider line at this area's bottom across the whole canvas width.
            g_image.drawRect(0, bottoms[i], canvas_width - 1, 1);
            if (new_image) {
                // The first area handled (the last index) never gets a pane box; not_last_area
                // turns true after it, so all areas above get one. This happens only for a new
                // image.
                if (not_last_area)
                    addPaneBox(i, tops[i], bottoms[i]);
                else
                    removePaneBox(i);
                not_last_area = true;
            }
        }
        panel_divides.repaint();
        ranges_drawn.addRange(g_clip.x, g_clip.width);
        
        //  Do we also need to put up a complex range selection
        if (new_image && range_low > 0 && range_low != range_high) {
            Rectangle r = new Rectangle(range_low * bar_width, 0,
                                        bar_width * (range_high - range_low + 1),
                                        g_clip.height);
            if (r.intersects(g_clip)) {
                int low_bar = g_clip.x / bar_width;
                int hi_bar = (g_clip.x + g_clip.width + bar_width - 1) / bar_width;
                if (range_high >= low_bar)
                    low_bar = Math.max(range_low, low_bar);
                if (range_low <= hi_bar)
                    hi_bar = Math.min(range_high, hi_bar);
                // Passing false redraws into the image only; the drawImage call further down puts
                // it on screen.
                markSpanSelected(low_bar, hi_bar, false);
            }
        }

        g.setClip(g_clip.x, g_clip.y, g_clip.width, g_clip.height);

        //  Do we also need to put up a marker...
        if (marker > 0) {
            // The marker line sits near the bar's center: marker 7 with bar_width 10 gives x 74.
            int line_x = marker * bar_width + bar_width / 2 - 1;
            g_image.drawLine(line_x, 0, line_x, bottoms[3] - 1);
        }
        if (!g.drawImage(image, 0, 0, this)) {
            System.out.println("Drawing image");
        }
        g_image.dispose();
    }
    
    /**
     * Turns the project's percentage height per area into pixel rows. With percentages 40, 30, 20,
     * 10 on a 200-pixel canvas, bottoms are 80, 140, 180, 200 and tops are 0, 81, 141, 181.
     */
    public void computeAreas() {

        int[] percents = new int[AREAS];

        for (int i = AREAS; i-- > 0; ) {
            percents[i] =  Mview.getProject().getAreaHeight(i);
        }
        int height = getBounds().height;

        tops[0] = 0;
        bottoms[0] = 0;

        for (int area = 0; area < AREAS; area++) {
            if (percents[area] != 0) {
                int sum = 0;
                for (int j = 0; j <= area; j++)
                    sum += percents[j];
                // Each bottom uses the running sum of percentages up to this area, so rounding
                // errors don't pile up from one area to the next.
                bottoms[area] = sum * height / 100;
                if (area > 0)
                    tops[area] = bottoms[area - 1] + 1;
            }
            else if (area > 0) {
                // A zero-percent area collapses onto the previous bottom with top equal to bottom,
                // which paint treats as hidden.
                bottoms[area] = bottoms[area - 1];
                tops[area] = bottoms[area];
            }
        }
    }

    /**
     * Draws the bars from start_bar to end_bar that the rectangle covers for one area. Non-rate
     * areas become stacked colored bars; the rate area becomes lines joining bar centers around a
     * middle baseline.
     */
    protected void drawPlots(Graphics g, Rectangle da, int area) {

        Database db = Mview.getDatabase();
        Project proj = Mview.getProject();
        int group_count, start_bar, end_bar, i, j;
        int num_of_bars = Database.getNumberOfBars();
        int vert_base;


        area_maxes = null;
        areas_valid = null;
 
        group_count = Database.getGroupCount(area);

        double data_max = db.getDataMax(area);
        
        start_bar = da.x / bar_width; 
        end_bar = MiscUtils.modCeil (da.x + da.width, bar_width);
        // Holds the last drawn bar at num_of_bars - 1 so the arrays indexed by bar stay in bounds.
        end_bar = Math.min(end_bar, (num_of_bars - 1));

        // the FOURTH area is the plus/minus rates plot...
        if (area != AREA_RATE) {
            // Only the bars being drawn get group ranges; other slots stay null and aren't read.
            short[][][] ranges = new short[num_of_bars][][];
            for (i = start_bar; i <= end_bar; i++)
                ranges[i] = getGroupRanges(area, i);
            for (i = 0; i < group_count; i++) {
                g.setColor(proj.getBarColor(i));
                // the fields of @ranges are:
                // [j][i][0] = bottom of group i, bar j
                // [j][i][1] = top of group i, bar j
                for (j = start_bar; j <= end_bar; j++) {
                    // Bars grow up from the rectangle's bottom edge; width bar_width - 1 leaves a
                    // one-pixel gap between bars.
                    g.fillRect(bar_width * j,
                               da.y + da.height - ranges[j][i][1],
                               bar_width - 1,
                               ranges[j][i][1] - ranges[j][i][0]);
                }
            }
            return;
        }

        // This is the plus/minus rates plot.
        double bytes_per_pix = data_max * 2 / (double)da.height;
        short[][] points = new short[num_of_bars][group_count];
        // Values are also taken for one bar on each side of the span, because each line segment
        // runs from bar i to bar i + 1.
        for (i = start_bar - 1; i <= end_bar + 1; i++) {
            if (i < 0)
                continue;
            if (i >= num_of_bars)
                break;
            j = group_count;
            while(j-- > 0)
                points[i][j] = (short)(db.getDataElement(area,i,j) / bytes_per_pix);
        }

        g.setColor(Color.black);
        vert_base = da.y + da.height / 2;
        g.drawLine(0, vert_base, bar_width * (num_of_bars - 1) - 1, vert_base);
        int half_width = bar_width / 2 - 1;
        
        // Group 0 is drawn above the baseline and group 1 below it. These per-group lines are
        // drawn only when bucket size isn't 1.
        if (Database.getBucketSize() != 1) {
            j = group_count;
            while (j-- > 0) {
                g.setColor(proj.getRateColor(j));
                for (i = start_bar - 1; i <= end_bar; i++) {
                    if (i < 0)
                        continue;
                    // Stops at the last bar because a segment needs bar i + 1 as its right end.
                    if (i == num_of_bars - 1)
                        break;

                    if (j == 0) {
                        g.drawLine((bar_width * i) + half_width,
                                   vert_base - points[i][j],
                                   (bar_width * (i + 1)) + half_width,
                                   vert_base - points[i + 1][j]);
                    }
                    else {
                        g.drawLine((bar_width * i) + half_width,
                                   vert_base + points[i][j],
                                   (bar_width * (i + 1)) + half_width,
                                   vert_base + points[i + 1][j]);
                    }
                }
            }
        }
        // the net plus minus line...
        g.setColor(proj.getRateColor(2));
        for (i = start_bar - 1; i <= end_bar ; i++) {
            if (i < 0)
                continue;
            if (i == num_of_bars - 1)
                break;
            // The net line plots group 0 minus group 1: a bar with 30 pixels up and 10 down sits
            // 20 pixels above vert_base.
            g.drawLine((bar_width * i) + half_width,
                       vert_base - (points[i][0] - points[i][1]),
                       (bar_width * (i + 1)) + half_width,
                       vert_base - (points[i+1][0] - points[i+1][1]));
        }
    }
                         
    /**
     * Returns the data maximum for an area and keeps it in area_maxes; both arrays are built on
     * first use and cleared by invalidateImage.
     */
    protected double getDataMax(Database db, int area) {

        if (area_maxes == null || areas_valid == null) {
            area_maxes = new double[AREAS];
            areas_valid = new boolean[AREAS];
            for (int i = AREAS; i-- > 0; ) {
                area_maxes[i] = 0.0;
                areas_valid[i] = false;
            }
        }
        if (!areas_valid[area]) {
            area_maxes[area] = db.getDataMax(area);
            areas_valid[area] = true;
        }
        return area_maxes[area];
    }

    /**
     * Turns one bar's group values into stacked pixel ranges. [j][0] is the bottom of group j and
     * [j][1] its top, each starting where the group below ends. Example: a maximum of 1000 over a
     * 100-pixel area gives 10 per pixel, so values 200 and 300 become ranges 0..20 and 20..50.
     */
    protected short[][] getGroupRanges(int area, int bar) {

        // Matches the height drawPlots receives: the area minus its 5-pixel top gap.
        double height = bottoms[area] - tops[area] - 5;
        Database db = Mview.getDatabase();
        double data_max = getDataMax(db, area);
        double bytes_per_pix = data_max / height;
        int group_count = Database.getGroupCount(area);

        short ranges[][] = new short[group_count][2];

        ranges[0][0] = 0;

        /*  is it OK to exclude "others" from allocation plots?
            Yes, if there is no space occupied by "others" and no marks on
            the data for sizes below the smallest plotted, then the visual
            effect is JUST as accurate.  Each bar as a whole is still
            representative.  Picture a single bar which represents half
            large malloc() and half small malloc().  The small malloc()'s
            are below the smallest plotted slice!  So having them
            NOT occupy space IS honest!  */

        if (area != AREA_VIRT
            && Mview.getProject().getBoolean("excl_others"))
            ranges[0][1] = 0;
        else
            ranges[0][1] = (short)(db.getDataElement(area, bar, 0) / bytes_per_pix);

        // Each group's pixel height is cast on its own before it is added, so fractions are
        // dropped per group rather than once for the whole stack.
        for (int j = 1; j < group_count; j++) {
            ranges[j][0] = ranges[j - 1][1];
            ranges[j][1] = (short) (ranges[j][0] + (short)(db.getDataElement(area, bar, j) / bytes_per_pix));
        }
        return ranges;
    }

    /**
     * Draws the divide at the area's bottom and puts a new 10 by 10 box on it, centered near the
     * line; any old box for the area is removed first so there is never more than one.
     */
    protected void addPaneBox(int area, int top, int bottom) {

        AllocFreePlot.getPanelDivides().drawDivide(bottom);
        // these are the little boxes which can be clicked to gray/ungray a plot...
        removePaneBox(area);
        pane_box[area] = new PaneBox(mview, area);
        pane_box[area].reshape(5, bottom - 3, 10, 10);
        panel_divides.add(pane_box[area]);
    }

    protected void removePaneBox(int area) {

        if (pane_box[area] != null)
            panel_divides.remove(pane_box[area]);
    }

    /**
     * XOR drawing a line twice restores the pixels underneath, so the old line is drawn again to
     * erase it before the new row is drawn. The line is clipped to the visible viewport and is
     * drawn on screen only, not in the image.
     */
    protected void drawXORLine(int position) {

        Graphics g = getGraphics();
        AllocFreePlot afp = Mview.getAllocFreePlot();
        Dimension dim = afp.getViewportSize();
        int org_x = afp.getScrollX();

        g.clipRect(org_x, 0, dim.width, dim.height);
        g.setColor(Color.white);
        g.setXORMode(Color.black);
        if (XOR_line != 0) {
            g.drawLine(org_x, XOR_line, org_x + dim.width - 1, XOR_line); // erase prior
        }
        XOR_line = position;
        g.drawLine(org_x, XOR_line, org_x + dim.width - 1, XOR_line);
        g.dispose();
    }

    /**
     * Erases the current XOR line by drawing it once more, then sets XOR_line to 0 to show no line
     * is up; does nothing when none is drawn.
     */
    protected void removeXORLine() {

        AllocFreePlot afp = Mview.getAllocFreePlot();
        Dimension dim = afp.getViewportSize();
        int org_x = afp.getScrollX();

        if (XOR_line == 0)
            return;
        Graphics g = getGraphics();
        g.clipRect(org_x, 0, dim.width, dim.height);
        g.setColor(Color.white);
        g.setXORMode(Color.black);
        g.drawLine(org_x, XOR_line, org_x + dim.width - 1, XOR_line);
        XOR_line = 0;
        g.dispose();
    }

    /**
     * The old marker must be erased before marker changes, since drawMarker(true) repaints the
     * column of the current marker. The selection then shrinks to the new bar.
     */
    protected void setMarkerPosition(int bar) {

        drawMarker(true);
        marker = bar;
        range_low = bar;
        range_high = bar;
        drawMarker(false);

        // if information dialog is up, update it
        CategoryDialog cd = Mview.getCategoryDialog();
        if (cd != null) 
            cd.loadSampleInfo(bar);
    }
    
    /**
     * Moves the marker by delta bars but keeps it between bar 1 and the number of bars minus 2.
     * Example: marker 2 with delta -3 lands on 1; a delta of 0 does nothing.
     */
    protected void moveMarkerPosition(int delta) {

        if (delta < 0) {
            if (marker + delta > 0)
                setMarkerPosition(marker + delta);
            else
                setMarkerPosition(1);
        }
        else if (delta > 0) {
            int max = Database.getNumberOfBars() - 2;

            if (marker + delta <= max)
                setMarkerPosition(Math.max(1, marker + delta));
            else
                setMarkerPosition(max);
        }
    }

    /**
     * Works on one bar's column in the image: it repaints the plots when erasing or when the bar
     * is outside the selection, draws the XOR line when not erasing, and copies the image to the
     * screen.
     */
    protected void drawMarker(boolean erase) {

        //  Nothing to draw without a marker or an image.
        if (marker <= 0 || image == null)
            return;

        int  line_x = marker * bar_width;
        Graphics g = getGraphics();
        Graphics g_image = image.getGraphics();

        g_image.setClip(line_x, 0, bar_width, bottoms[3]);

        // A bar inside the selection keeps its XOR fill when the marker is drawn; it is repainted
        // when erasing or when it lies outside the selection.
        if (erase || marker < range_low || marker > range_high) {
            g_image.clearRect(line_x, 0, bar_width, bottoms[3]);

            for (int i = AREAS; i-- > 0; ) {    // paint here so can erase if marker was on this line
                Rectangle rect = new Rectangle (line_x, tops[i] + 5,
                            bar_width, bottoms[i] - tops[i] - 5);
                drawPlots(g_image, rect, i);
                if (i != AREA_RATE && tops[i] != bottoms[i]) {
                    g_image.setColor(Color.black);
                    g_image.drawRect(line_x, bottoms[i], bar_width - 1, 1);
                }
            }
        }

        if (!erase) {
            g_image.setColor(Color.black);
            g_image.setXORMode(Color.white);
            // Moves x from the bar's left edge to near its center, the same x that paint uses for
            // the marker.
            line_x += bar_width / 2 - 1;

            //  Don't go out of sight...
            AllocFreePlot afp = Mview.getAllocFreePlot();
            int left_end = afp.getScrollX();
            int right_end = left_end + afp.getViewportSize().width;

            // When the marker reaches either edge of the viewport, the view scrolls one bar in
            // that direction.
            if (line_x <= left_end)
                AllocFreePlot.getScrollPane().setScrollPosition(left_end - bar_width, 0);
            if (line_x >= right_end)
                AllocFreePlot.getScrollPane().setScrollPosition(left_end + bar_width, 0);
            
            g_image.drawLine(line_x, 0, line_x, bottoms[3] - 1);
            if (Mview.getProject().getBoolean("single_visible"))
                 Mview.getSingleSample().setSingleSampleInfo(marker);
        }
        // drawImage is repeated until it reports the image fully drawn.
        while(!g.drawImage(image, 0, 0, this)) {
            System.out.println("Drawing marker");
        }
        g.dispose();
        g_image.dispose();
    }

    protected void markSpanSelected(int start, int end, boolean blast_it)
    {
        markSpan(start, end, true, blast_it);
    }

    protected void markSpanDeselected(int start, int end)
    {
        markSpan(start, end, false, true);
    }

    /**
     * Clears the bars start..end in the image, redraws their plots and dividers, and when select
     * is true inverts each bar with an XOR fill. blast_it also redraws the marker if it lies in
     * the span and copies the image to the screen.
     */
    protected void markSpan(int start, int end, boolean select, boolean blast_it)
    {
        int bar_x = start * bar_width;
        int width = bar_width * (end - start + 1);
        Graphics g = getGraphics();
        Graphics g_image = image.getGraphics();

        // The clip keeps drawPlots, which draws whole bars, inside the span.
        g_image.setClip(bar_x, 0, width, bottoms[3]);
        g_image.clearRect(bar_x, 0, width, bottoms[3]);

        for (int i = AREAS; i-- > 0; ) {    // paint here so can erase if marker was on this line
            Rectangle rect = new Rectangle (bar_x, tops[i] + 5,
                        width, bottoms[i] - tops[i] - 5);
            drawPlots(g_image, rect, i);
            if (i != AREA_RATE && tops[i] != bottoms[i]) {
                g_image.setColor(Color.black);
                g_image.drawRect(bar_x, bottoms[i], width - 1, 1);
            }
        }
        if (select) {
            g_image.setColor(Color.black);
            g_image.setXORMode(Color.white);
            for (int bar = start; bar <= end; bar++) {
                // The fill stops one pixel short of the bar width and of the last area's bottom,
                // matching the bar gaps.
                g_image.fillRect(bar * bar_width, 0,
                                 bar_width - 1,
                                 bottoms[3] - 1);
            }
        }
        if (blast_it) {
        
            //  Do we also need to put up a marker...
            if (marker >= start && marker <= end) {
                int  line_x = marker * bar_width + bar_width / 2 - 1;
                g_image.drawLine(line_x, 0, line_x, bottoms[3] - 1);
            }

            if (!g.drawImage(image, 0, 0, this)) {
                System.out.println("Drawing selection");
            }
        }
        g.dispose();
        g_image.dispose();
    }

    /**
     * Builds a finer DisplayDesc around the selected bars, or around a tenth of the view centered
     * on the marker, and reloads the database with it. Returns false when already at bucket size 1
     * and MAX_BAR width, or when the reload arrives there.
     */
    public boolean doZoomIn()
    {
        AllocFreePlot afp = Mview.getAllocFreePlot();
        int db_samples = Database.getNumberOfSamples();
        int bar_width = Database.getBarWidth();
        int bucket_size = Database.getBucketSize();
        int first_bar = Database.getFirstBar();
        int view_width = afp.getViewportSize().width;

        DisplayDesc dd = Database.cloneDisplayDesc();

        //  Don't zoom in if already at zoom level 0.
        if (bucket_size == 1 && bar_width == MAX_BAR) {
            return false;
        }

        //  If we have one sample under the cursor, zoom to a tenth of the
        //  view centered on the one.
        if (range_low == range_high) {
            //  If no marker up, center on the view:
            if (marker < 0) {
                int scroll = afp.getScrollX();
                // With no marker, the view's middle bar is used: scroll 300 plus half of a
                // 600-wide view, with bar_width 6, gives bar 100.
                marker = (scroll + view_width / 2) / bar_width;
            }

            int view_bars = MiscUtils.modCeil(view_width, bar_width);
            int samples = view_bars * bucket_size;
            // The zoom span is a tenth of the bars in view, rebuilt from the bar count through
            // samples per bar.
            int delta = samples / 10 / bucket_size;
            // Bar 0 is skipped as a start when the displayed window begins at the first bar.
            int lo_limit = dd.first_bar <= 0 ? 1 : 0;
            range_low = Math.max(lo_limit, marker - delta / 2);
            range_high = range_low + delta - 1;

            //  adjust range by limits of displayed bars...
            int hi_limit = (dd.last_bar - dd.first_bar);
            if (dd.last_bar >= dd.gross_bars - 1)
                hi_limit--;
            // A span that runs past the last displayed bar is moved left by the overflow, then
            // moved right again if that goes below lo_limit.
            if (range_high > hi_limit) {
                range_low -= (range_high - hi_limit);
                range_high = hi_limit;
            }
            range_low = Math.max(range_low, lo_limit);
        }

        // Bar b covers samples (b - 1) * bucket + 1 through b * bucket, counted from first_bar.
        // Example: range 10..19, first_bar 0, bucket 4 gives samples 37 to 76, so 40 samples.
        int lo_sample = (range_low + first_bar - 1) *
            bucket_size + 1;
        int hi_sample = (range_high + first_bar) * bucket_size;
        hi_sample = Math.min(hi_sample, Database.getNumberOfSamples());
        int vis_sample_count =  hi_sample - lo_sample + 1;

        dd.bar_width = MiscUtils.modCeil(view_width, vis_sample_count);
        dd.bar_width = MiscUtils.limit(MIN_BAR, dd.bar_width, MAX_BAR);
        int visible_bars = MiscUtils.modCeil(view_width, dd.bar_width);
        // The new bucket size spreads the selected samples over the bars that fit in the view, and
        // is at least 1.
        dd.bucket_size = vis_sample_count / visible_bars;
        dd.bucket_size = Math.max(1, dd.bucket_size);
        int mid_sample = (lo_sample + hi_sample) / 2;
        int mid_bar = MiscUtils.modCeil(mid_sample, dd.bucket_size);
        dd.scroll_index = Math.max(0, mid_bar - visible_bars / 2);
        dd.db_bars = MiscUtils.modCeil(db_samples, dd.bucket_size);
        dd.gross_bars = dd.db_bars + 2; // one at each end for lines...
        // The number of bars laid out is capped so the canvas stays within about 30000 pixels at
        // the new bar width.
        dd.viewed_bars = Math.min(dd.gross_bars, 30000 / dd.bar_width);

        int delta = dd.viewed_bars / 2;
        dd.first_bar = mid_bar - delta;
        // The window is centered on mid_bar and then slid to stay inside 0..gross_bars - 1.
        // Example: gross 50, viewed 50, mid 10 gives -15..34, which slides to 0..49.
        dd.last_bar = mid_bar + dd.viewed_bars - delta - 1;

        if (dd.first_bar < 0) { // slide to right
            dd.last_bar -= dd.first_bar;
            dd.first_bar = 0;
        }

        if (dd.last_bar >=  dd.gross_bars) { // slide to left
            dd.first_bar -= dd.last_bar - (dd.gross_bars - 1);
            dd.last_bar = dd.gross_bars - 1;
        }

        // The scroll position becomes relative to the first bar laid out in the window.
        dd.scroll_index -= dd.first_bar;
        dd.canvas_width = dd.bar_width * (dd.last_bar - dd.first_bar + 1);

        // Clears the marker and selection because bar numbers mean something else after the
        // reload.
        marker = -1;
        range_low = marker;
        range_high = marker;

        Mview.getDatabase().reloadDatabase(dd);

        if (Database.getBucketSize() == 1 && Database.getBarWidth() == MAX_BAR) {
            return false;
        }
        
        return true;
    }

    /**
     * Restores an earlier display (the base one when go_to_base is set), resizes and scrolls the
     * plot, and discards the image. The canvas is hidden while this runs. Returns false when there
     * is no earlier display, otherwise whether more zoom-outs remain.
     */
    public boolean doZoomOut(boolean go_to_base)
    {
        DisplayDesc dd = Mview.getDatabase().getPriorDisplay(go_to_base);
        if (dd == null)
            return false;

        mview.setStatus3Text("Bucket Size = " + dd.bucket_size);
        setVisible(false);
        AllocFreePlot afp = Mview.getAllocFreePlot();
        afp.setCanvasWidth(dd.canvas_width);
        AllocFreePlot.getScrollPane().setScrollPosition(dd.bar_width * dd.scroll_index, 0);
        afp.invalidate();
        afp.invalidateComponents();
        AllocFreePlot.getPlotCanvas().invalidateImage();
        afp.validateComponents();
        setVisible(true);
        return Mview.getDatabase().moreZoomOuts();   
    }
    
    /**
     * Presses outside the visible viewport are ignored. A valid press records the point for the
     * click test in mouseReleased, clears any multi-bar selection from the image, and makes the
     * pressed bar both the anchor and the selection.
     */
    public void mousePressed(MouseEvent me) {

        Rectangle r = new Rectangle(Mview.getAllocFreePlot().getScrollPosition(),
                    Mview.getAllocFreePlot().getViewportSize());

        //  If cursor has wandered outside of viewport, it should not be here!
        if (!r.contains(me.getPoint())) {
            return;
        }

        mouse_pressed = me.getPoint();
        if (!Database.getDatabaseLoaded())
            return;

        int bar = getBar(me);
        //  If we have a virtual color dialog up, hide it.
        mview.hideVirtualColors();
        mview.hideGroupStack();
        
        if (range_low > 0 && range_low != range_high)
            markSpanDeselected(range_low, range_high);

        mouse_down_bar = bar;
        range_low = bar;
        range_high = bar;
    }

    public void mouseReleased(MouseEvent me) {

        // Acts only on a release at the exact pressed point; after a drag the release is dropped.
        if (!me.getPoint().equals(mouse_pressed)) {
            mouse_pressed = null;
            return;
        }
        if (!Database.getDatabaseLoaded()) {
            if ((me.getModifiers() & MouseEvent.META_MASK) != 0)
                Mview.getGPAHelp().helpContext(MV_CS_MW_GRAPH);
            return;
        }
        int bar = getBar(me);

        //  On a non-meta click, set the marker...
        if ((me.getModifiers() & MouseEvent.META_MASK) == 0) {
            setMarkerPosition(bar);
            return;
        }
        //  ...otherwise...

        // do any more precise selection here
        //  if over legend, show it!
        Point p = me.getPoint();
        if (p.y >= tops[AREA_VIRT] && p.y <= bottoms[AREA_VIRT]) {
            //  We need to know who our ancestor is as well:
            p.translate(getLocation().x, getLocation().y);
            for (Component comp = this; (comp = comp.getParent()) != null; )
                p.translate(comp.getLocation().x, comp.getLocation().y);
            mview.popupVirtualColors(p);
            return;
        }
        //  if on the allocation or rate area, show any hit groups
        if (p.y >= tops[AREA_BYTES] && p.y <= bottoms[AREA_EVENTS]) {
            // Points below the bytes area's bottom belong to the events area.
            int area = p.y >= bottoms[AREA_BYTES] ? AREA_EVENTS : AREA_BYTES;
            Database db = Mview.getDatabase();
            int
            group_count = db.getGroupCount(area) - 1;
            short[][] ranges = getGroupRanges(area, bar);
            // Groups are tested from 1 up, so group 0 can't be hit. A group whose pixel height
            // rounded to zero still counts when its data value isn't zero.
            int i = 1;
            while (i <= group_count) {
                // The test uses bottoms[area] as the baseline, the same bottom edge drawPlots
                // draws from.
                if (p.y >= bottoms[area] - ranges[i][1] &&
                    p.y <= bottoms[area] - ranges[i][0] &&
                    (ranges[i][1] != ranges[i][0] ||
                     Mview.getDatabase().getDataElement(area, bar, i) != 0))
                    break;
                i++;
            }
            if (i <= group_count) {
                //  Translate the point to screen coordinates through the parent chain...
                p.translate(getLocation().x, getLocation().y);
                for (Component comp = this; (comp = comp.getParent()) != null; )
                    p.translate(comp.getLocation().x, comp.getLocation().y);
                mview.popupGroupStack(i, p);
                return;
            }
        }
        doContextHelp(me);
    }

    /**
     * Extends or shrinks the selection around mouse_down_bar as the pointer moves, marking only
     * the bars that change. Example: anchor 10, drag to 13 selects 10..13; back to 12 deselects
     * 13; then to 8 selects 8..9, deselects 11..12 and leaves 8..10.
     */
    public void mouseDragged(MouseEvent me) {

        if (!Database.getDatabaseLoaded())
            return;

        //  If meta key is down, we don't do any dragging stuff:
        if ((me.getModifiers() & MouseEvent.META_MASK) != 0)
            return;

        Rectangle r = new Rectangle(Mview.getAllocFreePlot().getScrollPosition(),
                    Mview.getAllocFreePlot().getViewportSize());

        if (!r.contains(me.getPoint()))
            return;

        int bar = getBar(me);

        // if bar is the same as mouse_down_bar, we always redraw things properly...
        if (bar == mouse_down_bar) {
            // Returning to the anchor after a drag deselects the span and resets the selection to
            // the anchor alone.
            if (dragging) {     // moved away before...
                if (range_low <= range_high)
                    markSpanDeselected(range_low, range_high);
                range_low = bar;
                range_high = bar;
                dragging = false;
            }
        } else {
            if (!dragging)              // just starting to drag...
                markSpanSelected(mouse_down_bar, mouse_down_bar, true);
            dragging = true;
            if (bar > mouse_down_bar) { // select to the right
                if (bar > range_high)
                    markSpanSelected(range_high + 1, bar, true);
                if (bar < range_high)
                    markSpanDeselected(bar + 1, range_high);
                if (range_low < mouse_down_bar) {
                    markSpanDeselected(range_low, mouse_down_bar - 1);
                    range_low = mouse_down_bar;
                }
                range_high = bar;
            } else {           // select to the left
                if (bar < range_low)
                    markSpanSelected(bar, range_low - 1, true);
                if (bar > range_low)
                    markSpanDeselected(range_low, bar - 1);
                if (range_high > mouse_down_bar) {
                    markSpanDeselected(mouse_down_bar + 1, range_high);
                    range_high = mouse_down_bar;
                }
                range_low = bar;
            }
        }
    }

    /**
     * A completed click drops the pressed point, so a later release without a press doesn't match
     * it.
     */
    public void mouseClicked(MouseEvent me) { mouse_pressed = null; }

    public void mouseEntered(MouseEvent me) { }

    public void mouseExited(MouseEvent me) { }

    public void mouseMoved(MouseEvent me) { }

    int getBar(MouseEvent me)
    {
        // Before the first paint bar_width is 0, so bar 1 is used. The result is held between bar
        // 1 and the number of bars minus 2.
        int bar = bar_width == 0 ? 1 : me.getX()/ bar_width;
        return MiscUtils.limit(1, bar, Database.getNumberOfBars() - 2);
    }

    /**
     * Chooses a help topic from the source: the pane box topic for a PaneBox, otherwise the area
     * under the pointer, tested rate, events, bytes, then virtual. The first area whose top is
     * above the pointer and whose height isn't zero wins. Always returns true.
     */
    protected boolean doContextHelp(MouseEvent me) {

        //  help subject ids: general, pane box, then one per plot area
        long subject = MV_CS_MW_GRAPH;

        Object obj = me.getSource();
        if (obj instanceof PaneBox)
            subject = MV_CS_MW_GRAPH_SIZERS;
        else if (obj == this) {
            if (me.getY() > tops[AREA_RATE] && tops[AREA_RATE] != bottoms[AREA_RATE])
                subject = MV_CS_MW_RATE;
            else if (me.getY() > tops[AREA_EVENTS] && tops[AREA_EVENTS] != bottoms[AREA_EVENTS])
                subject = MV_CS_MW_EVENT;
            else if (me.getY() > tops[AREA_BYTES] && tops[AREA_BYTES] != bottoms[AREA_BYTES])
                subject = MV_CS_MW_BYTES;
            else if (me.getY() > tops[AREA_VIRT] && tops[AREA_VIRT] != bottoms[AREA_VIRT])
                subject = MV_CS_MW_VIRTUAL;
        }
        Mview.getGPAHelp().helpContext(subject);
        return true;
    }

    //  public interface
    //  ----------------

    public int getMarker() { return marker; }

    /**
     * Sets the width getPreferredSize reports; paint doesn't read it for layout.
     */
    public void setNewWidth(int width) { canvas_width = width; }

    public int[] getTops() { return tops; }

    public int[] getBottoms() { return bottoms; }

    /**
     * Height follows the viewport, less the horizontal scrollbar when the canvas is wider than the
     * viewport, so the plots don't sit under the scrollbar.
     */
    public Dimension getPreferredSize() {

        Dimension dim = Mview.getAllocFreePlot().getViewportSize();
        canvas_height = dim.height;

        if (canvas_width > dim.width)
            canvas_height -= AllocFreePlot.getScrollPane().getHScrollbarHeight();
        return new Dimension(canvas_width, canvas_height);
    }

    /**
     * The minimum size equals the preferred size, so layouts don't shrink the canvas below it.
     */
    public Dimension getMinimumSize() {

        return getPreferredSize();
    }
}
