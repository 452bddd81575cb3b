import java.awt.Cursor;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/* ***********************************************************************
 *
 *  Contains all of the samples loaded from the monitored process,
 *  and maintains the current limits for the displayed sections.
 *
 * *********************************************************************** */

public class Database implements MviewDef {

    /* =======================================================================
     *
     *      VARIABLES
     *
     * ======================================================================= */

    protected TestArray ta;
    protected Mview mview;
    protected boolean testing;
    protected boolean new_file;

    /**
     * Cell counts per area, in row order after cell 0. Entry 0 follows the highest virtual group
     * index set so far. Areas 1 and 2 must keep 11 cells and area 3 two, because rows are sized as
     * area_count[0] + 22 + 3.
     */
    protected static int area_count[] = { 5, 11, 11, 2 };
    /**
     * Start cell of each area within a row. Cell 0 holds the sample number, so entry 0 is 1 and
     * the others are running sums. The default counts give 1, 6, 17, 28 and 30-cell rows.
     */
    protected static int area_offset[];
    /**
     * Names indexed by virtual group number. Growing this vector grows area_count[0].
     */
    protected static Vector virt_group_names;

    /* Definition of the current display (bucket size, scroll index, etc.). */
    protected static DisplayDesc dd;

    /**
     * Samples are numbered from 1. Bar b holds samples (b - 1) * bucket_size + 1 through b *
     * bucket_size.
     */
    protected static int db_samples;    // Total samples in the database.
    /**
     * Stays 0 until a server load in loadDatabase() sets it. While it is 0, getDataElement()
     * requests the missing row alone.
     */
    protected int more_size;            // Bars per viewport, limits loading in getDataElement().

    /**
     * An entry of 0 means not yet computed, so getDataMax() rescans any area whose true maximum is
     * 0 on every call.
     */
    protected static long[] area_max = new long[ AREAS ];       // Stored max values by area.
    /**
     * Null until getDataMax() scans the rows. Reset to null whenever rows are replaced or
     * filtered.
     */
    protected static long[] group_peaks;                    // Peaks for the groups of area 1.
    protected static long virtual_max;                      // Max for area 0, sent by the server.

    /**
     * Stack of displays pushed by reloadDatabase(). Element 0, the display current at the first
     * zoom step, is the base used by getDataMax() and invalidateDatabases().
     */
    protected Vector saved_displays;                         /* Saved DisplayDescs to allow zooming. */

    /* -----------------------------------------------------------------------
     *
     *   Database(Mview caller) :  Basic ctor.
     *
     *   Arguments:  Mview caller,     calling parent.
     *
     *   Return value:  void
     *
     * ----------------------------------------------------------------------- */
    public Database( Mview caller )
    {
        mview = caller;
        area_offset = new int[ AREAS ];

        // Cell 0 of each row is the sample number, so area 0 starts at cell 1. This must be set
        // before setVirtualGroupName() derives the other offsets from it.
        area_offset[0] = 1;

        // Each name past the current size grows area_count[0], so these five names give five
        // virtual cells per row.
        virt_group_names = new Vector( 5 );
        setVirtualGroupName( "Program Code", 0 );
        setVirtualGroupName( "Static and Global data", 1 );
        setVirtualGroupName( "Allocated memory", 2 );
        setVirtualGroupName( "Free memory", 3 );
        setVirtualGroupName( "Shared memory", 4 );

        ta = new TestArray();
        saved_displays = new Vector( 5 );
    }


    /* -----------------------------------------------------------------------
     *
     *   loadDatabaseNew(int new_n_samples, boolean use_test) : used before
     *         a new database is completely loaded.
     *
     *   Arguments:  int new_n_samples      : new sample count,
     *               boolean use_test       : use the test array?
     *
     *   Return value:  void
     *
     * ----------------------------------------------------------------------- */
    public void loadDatabaseNew( int new_n_samples, boolean use_test )
    {
        /* Initialize per-file default filters. */
        Mview.getProject().initDataFilters();

        if( Mview.getConnectedState() )
        {
            mview.sendExcludePacket();
            mview.sendGroupPacket();
        }

        if( !saved_displays.isEmpty() )   /* If we had any zoom-outs, clear them. */
            saved_displays.removeAllElements();

        db_samples = new_n_samples;         // Initialize the database characteristics.
        testing = use_test;

        // A fresh DisplayDesc drops the old file's rows and bar geometry. The zoom stack was
        // emptied just above, so nothing still refers to the old file.
        dd = new DisplayDesc();
        dd.mview_rect = mview.getBounds();
        // Peaks and maxima belong to the old file. Clearing them makes getDataMax() rescan.
        group_peaks = null;
        if( Mview.popup_stack != null ) Mview.popup_stack.old_group = 0;     // other groups

        for( int i = AREAS; i-- > 0; )
            area_max[ i ] = 0;

        int view_width = Mview.getAllocFreePlot().getViewportSize().width;

        /* Try a compromise that divides database samples past the 
         * visible area around the middle of the bar width range.
         */
        dd.bar_width = MiscUtils.modCeil( view_width, db_samples );   // Base bar width on viewport window.
        dd.bar_width = MiscUtils.limit( MIN_BAR, dd.bar_width, MAX_BAR );        // in a reasonable range,
        // Example: bar width 4, 10000 samples and an 800-pixel viewport give 4 * 10000 / 800 = 50
        // samples per bar. With only 100 samples the quotient is 0, and the bucket becomes 1.
        dd.bucket_size = Math.max( 1, ( dd.bar_width * db_samples ) / view_width );
        // Test rows are copied one per bar, so each bucket must hold a single sample.
        if( testing )
            dd.bucket_size = 1;

        mview.setStatus3Text( "Bucket Size = " + dd.bucket_size );

        dd.db_bars = MiscUtils.modCeil( db_samples, dd.bucket_size );
        dd.gross_bars = dd.db_bars + 2;                 // Add two bars for odd samples.
        // Row 0 and the last row are padding bars that never receive data. Real bars run from 1 to
        // db_bars.
        dd.first_bar = 0;
        dd.last_bar = dd.gross_bars - 1;
        dd.viewed_bars = dd.gross_bars;
        dd.scroll_index = 0;
        // Not capped at 30,000 pixels here, unlike in loadDatabaseResize().
        dd.canvas_width = dd.gross_bars * dd.bar_width;
        // One row per viewed bar. Every row is null until loaded.
        dd.database = new long[ dd.viewed_bars ][];

        // Tells loadDatabase() to request every bar once. It clears the flag, so later reloads
        // fetch only about one viewport from the scroll position.
        new_file = true;
        loadDatabase();                                 // Display it.

        mview.enableMenuLoaded( true );
    }


    /* -----------------------------------------------------------------------
     *
     *   loadDatabaseResize(Rectangle new_bounds) : checks to see if the
     *          concatenated display needs to be recalced because of a window
     *          resize or something else that has changed the dimensions of
     *          the viewport.
     *
     *   Arguments:  Rectangle new_bounds  : new window bounds, or null
     *                                       to just redraw.
     *
     *   Return value:  void
     *
     * ----------------------------------------------------------------------- */
    public void loadDatabaseResize( Rectangle new_bounds )
    {
        /* Check to see if we're called before a database is generated. */
        if( ( dd == null ) || ( dd.database == null ) )
            return;

        /* If no args, redraw and return. */
        if( new_bounds == null )
        {
            redrawPlotAndIndices();
            return;
        }

        /* If the width is the same, this is not a resize. */
        if( new_bounds.width == dd.mview_rect.width )
        {
            redrawPlotAndIndices();
            // Same width means a move or a height change. The new position is still recorded,
            // because the left-edge checks below compare against it.
            dd.mview_rect = new_bounds;
            return;
        }

        /* The easy one: the right edge has moved to the left. */
        if( ( new_bounds.x == dd.mview_rect.x ) &&
             ( new_bounds.width < dd.mview_rect.width ) ) {
            redrawPlotAndIndices();
            dd.mview_rect = new_bounds;
            return;
        }

        /* The also easy one: the resize was from the left edge. */
        if( ( new_bounds.x + new_bounds.width == dd.mview_rect.x + dd.mview_rect.width ) &&
            ( new_bounds.width < dd.mview_rect.width ) )
        {
            // The left edge moved right, hiding bars on the left, so scroll forward by whole bars.
            // For example, 40 pixels at bar width 4 gives 10; a partial bar is dropped.
            dd.scroll_index += ( new_bounds.x - dd.mview_rect.x ) / dd.bar_width;
            redrawPlotAndIndices();
            dd.mview_rect = new_bounds;
            return;
        }

        int view_width = Mview.getAllocFreePlot().getViewportSize().width;

        /* If all our data is showing, until we resize to some size larger than
         * the current scroll pane width, we leave our integral canvas width alone.
         * This will maximize use of the hard limit of 30,000 pixels.
         */
        if( view_width <= dd.canvas_width )
        {
            // Scroll back by the bars uncovered on the left, but never before bar 0.
            dd.scroll_index -= ( dd.mview_rect.x - new_bounds.x ) / dd.bar_width;
            dd.scroll_index = Math.max( 0, dd.scroll_index );
            redrawPlotAndIndices();
            dd.mview_rect = new_bounds;
            return;
        }

        /* Else we have to recalculate all the variables based on
         * the current display. This sets the max size to that the
         * current bar width. We try to stabilize the bucket size
         * displayed.
         */
        int disp_samples = dd.bucket_size * ( dd.last_bar - dd.first_bar + 1 );
        // The bar range includes the two padding bars, so the count is capped at the file size.
        disp_samples = Math.min( disp_samples, db_samples );
        dd.bar_width = MiscUtils.modCeil( view_width, disp_samples );
        dd.bar_width = MiscUtils.limit( MIN_BAR, dd.bar_width, MAX_BAR );

        // The bucket is recomputed from the samples on screen rather than from the whole file.
        int bucket_size = Math.max( 1, ( dd.bar_width * disp_samples ) / view_width );
        if( testing )
            bucket_size = 1;

        /* This loses the scroll information if the bucket size has changed.
         * We can of course replace it with something that seems intuitively
         * better, but this is what the user gets for now.
         */
        if( bucket_size != dd.bucket_size ) {

            /* This rebuckets because of a change in the first bar of the
             * current display. Convert first_bar to the original scroll
             * index by subtracting one from it and translating back up
             * through the bucket sizes. Now we are an original first_bar
             * index, and so we just fudge it __down__ into a first_bar index.
             */
            if( dd.first_bar != 0 ) {
                // First sample of the old first bar. Example: old bucket 50 and first_bar 3 give
                // 101. With a new bucket of 20, 101 / 20 = 5, plus 1 is bar 6, which starts at
                // sample 101.
                int sample = dd.bucket_size * ( dd.first_bar - 1 ) + 1;
                dd.first_bar = sample / bucket_size;
                dd.first_bar++;
            }

            /* Now do the same for last_bar. */
            dd.db_bars = MiscUtils.modCeil( db_samples, bucket_size );
            if( dd.last_bar != ( dd.gross_bars - 1 ) ) {
                // Example: old bucket 50 and last_bar 10 give 499. Then 499 / 20 = 24, plus 1 is
                // bar 25, covering samples 481 to 500. A last bar that was the trailing padding
                // bar stays the new trailing one.
                int sample = Math.min( dd.bucket_size * dd.last_bar - 1, db_samples );

                dd.last_bar = sample / bucket_size;
                dd.last_bar++;
            }
            else
                dd.last_bar = dd.db_bars + 1;

            dd.gross_bars = dd.db_bars + 2;                 // Add two bars for odd samples.
            dd.viewed_bars = dd.gross_bars;

            if( dd.scroll_index > 0 ) {
                // Translated like first_bar, so the first visible sample stays on screen.
                int sample = dd.bucket_size * ( dd.scroll_index - 1 ) + 1;
                dd.scroll_index = sample / bucket_size;
                dd.scroll_index++;
            }

            dd.canvas_width = dd.viewed_bars * dd.bar_width;

            /* If the canvas size is over 30,000 pixels, reduce the number of
             * viewed bars to reduce the canvas size to that maximum.
             */
            if( dd.canvas_width > 30000 ) {
                // Example: bar width 4 allows 7500 bars on a 30,000-pixel canvas. last_bar moves
                // so the row array still spans first_bar to last_bar.
                dd.viewed_bars = 30000 / dd.bar_width;
                dd.last_bar = ( dd.first_bar + dd.viewed_bars ) - 1;
                dd.canvas_width = dd.viewed_bars * dd.bar_width;
            }

            // Stored only now, because the conversions above must read the old bucket size.
            dd.bucket_size = bucket_size;
            // The old rows were summed with the old bucket size, so a new array forces a reload.
            dd.database = new long[ dd.viewed_bars ][];

            mview.setStatus3Text( "Bucket Size = " + dd.bucket_size );
            // new_file is false here, so loadDatabase() fetches only about one viewport from the
            // scroll position. The other rows load on demand.
            loadDatabase();

            return;
        }

        // Same bucket size means only the bar width may have changed. The rows are kept and only
        // the canvas is resized.
        dd.canvas_width = dd.viewed_bars * dd.bar_width;

        /* If the canvas size is over 30,000 pixels, reduce the number of
         * viewed bars to reduce the canvas size to that maximum.
         */
        if( dd.canvas_width > 30000 ) {
            dd.viewed_bars = 30000 / dd.bar_width;
            dd.last_bar = ( dd.first_bar + dd.viewed_bars ) - 1;
            dd.canvas_width = dd.viewed_bars * dd.bar_width;
        }

        redrawPlotAndIndices();

        return;
    }


    /* -----------------------------------------------------------------------
     *
     *   redrawPlotAndIndices() : redraw with changed DisplayDesc parameters.
     *
     *   Arguments: none.
     *
     *   Return value:  void
     *
     * ----------------------------------------------------------------------- */
    protected void redrawPlotAndIndices()
    {
        AllocFreePlot afp = Mview.getAllocFreePlot();

        // Width is set before the scroll position, which is in pixels, so the position is measured
        // against the new canvas.
        afp.setCanvasWidth( dd.canvas_width );
        AllocFreePlot.getScrollPane().setScrollPosition( dd.bar_width * dd.scroll_index, 0 );

        // Both the plot image and the index strip are invalidated, so neither keeps bars drawn at
        // the old width.
        afp.invalidate();
        afp.invalidateComponents();
            AllocFreePlot.getPlotCanvas().invalidateImage();

            IndexCanvas.invalidateIndex();
            AllocFreePlot.getIndexCanvas().repaint();

        afp.validateComponents();

        return;
    }

    /* -----------------------------------------------------------------------
     *
     *   loadDatabase(int new_n_samples, boolean use_test) : a basic method
     *          intended to load all or part of a database for testing
     *          purposes.
     *
     *   Arguments:  int new_n_samples      : new sample count,
     *               boolean use_test       : use the test array?
     *
     *   Return value:  void
     *
     * ----------------------------------------------------------------------- */
    public void loadDatabase( int new_n_samples, boolean use_test )
    {
        testing = use_test;
        loadDatabase();
    }

    /**
     * Fills dd.database from the test array or from the server, then redraws.
     */
    protected void loadDatabase()
    {
        AllocFreePlot afp = Mview.getAllocFreePlot();
        
        /* Hide the canvas to speed loading, and inform the user with
         * a message to the same effect.
         */
        AllocFreePlot.getPlotCanvas().setVisible( false );
        mview.setStatus2Text( "Loading database ..." );

        // Reconstruct one database bar "before," to allow scrolling off the end of the graph,
        // and one after it again to allow scrolling to the end.

        int cells = area_count[0] + 22 + 3;
        // The padding rows stay all zero. getDataElement() returns 0 for them without loading, and
        // invalidateDatabases() leaves them in place.
        dd.database[ 0 ] = new long[ cells ];

        dd.database[ dd.last_bar - dd.first_bar ] = new long[ cells ];

        if( testing )   // For testing purposes only: copy the generated test array.
        {
            virtual_max = 0;
            // Copies rows 1 to viewed_bars - 2 cell for cell from the test array.
            for( int i = dd.viewed_bars - 2; i > 0; i-- )
            {
                dd.database[ i ] = new long[ cells ];

                long virt = 0;      // no server sends the virtual maximum here
                for( int j = cells; j-- > 0; )
                {
                    dd.database[ i ][j] = ta.ta[i][j];
                    // Cells 1 to area_count[0] are area 0. Their largest row sum stands in for the
                    // server's virtual maximum.
                    if( j > 0 && j <= area_count[0] ) virt += ta.ta[i][j];
                }
                virtual_max = Math.max( virtual_max, virt );
            }
        }
        else            // This is real data loading from the server.
        {
            int get_first = 0;
            int get_last = 0;

            // Viewport width in bars, kept so getDataElement() can limit each on-demand request.
            more_size = afp.getViewportSize().width;              // Used as global.
            more_size = MiscUtils.modCeil( more_size, dd.bar_width );

            /* If this is a new file, load as much as possible. */
            if( new_file )
            {
                // Bars 1 through gross_bars - 2 are all the real bars of a new file.
                get_first = 1;
                get_last = dd.gross_bars - 2;
                new_file = false;
            }
            else
            /* When just loading the per-position arrays, treat this as a shorter
             * block of getSampleData() calls.
             */
            {
                /* Start at the current scroll index. Do not recalc the bar. */
                get_first = Math.max(1, dd.scroll_index + dd.first_bar - 1 );

                /* Currently, we load no more than one viewport extra. */
                get_last = afp.getViewportSize().width;
                get_last = MiscUtils.modCeil( get_last, dd.bar_width );
                // About one viewport of bars past get_first, plus two, but never into the trailing
                // padding bar.
                get_last = Math.min( dd.gross_bars - 2, get_last + get_first + 2 );
            }
            /* Convert bar numbers into sample numbers; getSampleData() extends
             * the last one to the end of its bucket.
             */
            get_first = ( ( get_first - 1 ) * dd.bucket_size ) + 1;
            // Example: with bucket 50, bar 3 starts at sample (3 - 1) * 50 + 1 = 101.
            get_last = ( ( get_last - 1 ) * dd.bucket_size ) + 1;
            getSampleData( get_first, get_last );
        }
        // Redraw before showing the canvas again, so it appears with the new rows.
        redrawPlotAndIndices();
        AllocFreePlot.getPlotCanvas().setVisible( true );

        mview.setStatus2Text( "Database Loaded" );
    }

    /* -----------------------------------------------------------------------
     *
     *   reloadDatabase(DisplayDesc new_dd) : saves the old DisplayDesc in
     *          a Vector and loads the new one.
     *
     *   Arguments:  DisplayDesc new_dd      : new DisplayDesc to load.
     *
     *   Return value:  void
     *
     * ----------------------------------------------------------------------- */
    public void reloadDatabase( DisplayDesc new_dd )
    {
        // Record the scroll position in bars, so a return through getPriorDisplay() redraws at it.
        dd.scroll_index = Mview.getAllocFreePlot().getScrollX() / dd.bar_width;

        // Saved displays keep their rows, so zooming back out redraws without reloading.
        saved_displays.addElement( dd );

        dd = new_dd;
        // A DisplayDesc from cloneDisplayDesc() shares its database array with the saved one,
        // because clone() is shallow. A new array keeps the saved rows intact.
        dd.database = new long[ dd.viewed_bars ][];

        mview.setStatus3Text( "Bucket Size = " + new_dd.bucket_size );
        loadDatabase();
    }


    /* -----------------------------------------------------------------------
     *
     *   invalidateDatabases() : nulls out Database arrays so filters
     *            are applied to the current display.
     *
     *   Arguments:  none.
     *
     *   Return value:  void
     *
     * ----------------------------------------------------------------------- */
    public void invalidateDatabases()
    {
        // Interior rows of every saved display are dropped. Rows 0 and length - 1 are the empty
        // padding rows and stay.
        for( Enumeration e = saved_displays.elements(); e.hasMoreElements(); )
        {
            DisplayDesc saved_dd = ( DisplayDesc )e.nextElement();
            long[][] db = saved_dd.database;

            for( int i = db.length - 2; i > 0; i-- )
            {
                db[i] = null;
            }
        }

        long[][] db = dd.database;

        for( int i = db.length - 2; i > 0; i-- )
            db[i] = null;

        clearAreaMaxima();          // the filtered data has other maxima and peaks
        group_peaks = null;
        if( Mview.popup_stack != null ) Mview.popup_stack.old_group = 0;     // other groups

        if( moreZoomOuts() )        // the maxima come from the full view: load it again
        {
            // getSampleData() writes into whatever dd names, so dd is switched to the base display
            // for the full reload and then restored. The current display's rows reload on demand
            // through getDataElement().
            DisplayDesc zoomed_dd = dd;
            dd = ( DisplayDesc )saved_displays.firstElement();
            getSampleData( 1, db_samples );
            dd = zoomed_dd;
        }
        AllocFreePlot.getPlotCanvas().invalidateImage();
    }

    /* -----------------------------------------------------------------------
     *
     *   getPriorDisplay(boolean go_to_base) : go to the previous saved
     *             DisplayDesc, or to the base one.
     *
     *   Arguments:  boolean go_to_base     true -> go to base.
     *
     *   Return value:  DisplayDesc, or null if none is saved.
     *
     * ----------------------------------------------------------------------- */
    public DisplayDesc getPriorDisplay( boolean go_to_base )
    {
        int size = saved_displays.size();

        // With nothing saved, dd is left unchanged.
        if( size == 0 )
            return null;

        // Base means element 0. Every later zoom level is discarded.
        if( go_to_base )
        {
            dd = ( DisplayDesc )saved_displays.firstElement();
            saved_displays.removeAllElements();
        }
        else
        {
            dd = ( DisplayDesc )saved_displays.lastElement();
            saved_displays.removeElementAt( size - 1 );
        }

        // Only dd is switched, so the caller redraws. Null rows of the returned display are
        // refilled by getDataElement().
        return dd;
    }

    public boolean moreZoomOuts()
    {
        return ( saved_displays.size() != 0 );
    }


    /* -----------------------------------------------------------------------
     *
     *   getSampleData() : outer loop for requests for sample data. Loads the
     *          database array from left to right if argument values require
     *          it.
     *
     *   Arguments:  int first          : first sample to load from,
     *               int last           : last sample to load.
     *
     *   Return value:  void
     *
     * ----------------------------------------------------------------------- */

    protected void getSampleData( int first, int last )
    {
        WritePacket write_packet = Mview.getWriteStream().getWritePacket();
        ReadPacket read_packet;
        boolean retrying = false;

        // The reply must carry this sequence number. Each resend takes a new one.
        byte sequence = write_packet.setNewPacket( GET_SAMPLE_DATA_CMD );
        write_packet.addIntToPacket( first );

        // Extends last to the end of its bucket, within the file. Example: with bucket 50, last
        // 101 becomes 150; with db_samples 120 it becomes 120.
        last = Math.min( last + dd.bucket_size - 1, db_samples );

        write_packet.addIntToPacket( last );
        write_packet.addIntToPacket( dd.bucket_size );

        write_packet.sendPacket( Mview.getWriteStream() );

        mview.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

        load: do 
        {
            read_packet = new ReadPacket( Mview.getReadStream() );

            byte opcode = read_packet.getOpcodeFromPacket();
            byte seq = read_packet.getSequenceFromPacket();
            short length = read_packet.getLengthFromPacket();

            // An empty or out-of-sequence reply ends loading. The rest of the range is filled with
            // empty rows so getDataElement() does not request them again, and then the error is
            // reported.
            if( ( length == 0 ) || ( seq != sequence ) )
            {
                read_packet.reportBadPacket();

                int cells = area_count[0] + 22 + 3;
                while( first < last + 1 ) {
                    dd.database[ MiscUtils.modCeil( first, dd.bucket_size ) - dd.first_bar ] = new long[ cells ];
                    first += dd.bucket_size;
                }

                mview.fatalError();

                break;
            }

            switch( opcode )
            {
                /* The request failed. */
                case ( 0x15 ): {

                    int fail_code = read_packet.getIntFromPacket();

                    /* Resend the request once on failure code 26. */
                    if( ( fail_code == 26 ) && !retrying )
                    {
                        // Resent from the current first. last was already extended above, so it is
                        // not extended again. Only one resend is allowed until the next data
                        // packet arrives.
                        sequence = write_packet.setNewPacket( GET_SAMPLE_DATA_CMD );
                        write_packet.addIntToPacket( first );
                        write_packet.addIntToPacket( last );
                        write_packet.addIntToPacket( dd.bucket_size );
                        write_packet.sendPacket( Mview.getWriteStream() );
                        retrying = true;
                        break;
                    }

                    /* Otherwise fill the rest of the range with empty bars. */
                    int cells = area_count[0] + 22 + 3;
                    // After this fill first exceeds last, so the loop ends.
                    while( first < last + 1 ) {
                        dd.database[ MiscUtils.modCeil( first, dd.bucket_size ) - dd.first_bar ] = new long[ cells ];
                        first += dd.bucket_size;
                    }

                    break;
                }

                case ( SAMPLE_DATA ): {

                    // content is the number of samples in this packet. Each loadArray() pass reads
                    // that many sample entries.
                    int content = read_packet.getIntFromPacket();
                    virtual_max = read_packet.getLongFromPacket();

                    retrying = false;
                    // The four areas arrive in this order, each as a complete pass over the
                    // packet's samples. A row out of range abandons both the packet and the
                    // request.
                    if( !loadArray( read_packet, content, AREA_VIRT, area_count[AREA_VIRT]) )
                        break load;
                    if( !loadArray( read_packet, content, AREA_BYTES, TOTAL_GROUPS ) )
                        break load;
                    if( !loadArray( read_packet, content, AREA_EVENTS, TOTAL_GROUPS ) )
                        break load;
                    if( !loadArray( read_packet, content, AREA_RATE, 2 ) )
                        break load;

                    // first moves on by whole buckets, one per sample entry. A packet with content
                    // 0 leaves first unchanged, and the loop waits for another packet.
                    first += ( content * dd.bucket_size );
                    break;
                }

                // Progress reports do not move first, so the loop keeps reading.
                case ( 0x20 ): {
                    int percent = read_packet.getIntFromPacket();

                    mview.setProgress( percent );
                    break;
                }

                default: {
                    
                    // For an unknown opcode, the range is filled as empty and the loop ends.
                    int cells = area_count[0] + 22 + 3;
                    while( first < last + 1 ) {
                        dd.database[ MiscUtils.modCeil( first, dd.bucket_size ) - dd.first_bar ] = new long[ cells ];
                        first += dd.bucket_size;
                    }
                    read_packet.reportBadPacket();
                    break;
                }
            }

        } while( first < last + 1 );

        mview.hideProgress();
        mview.setCursor( Cursor.getDefaultCursor() );
    }


    /* -----------------------------------------------------------------------
     *
     *   loadArray( ReadPacket, int, int, int) : inner loop for data loading.
     *       Create sample element if missing, then load sample number 
     *       and the data array.
     *
     *   Arguments:  ReadPacket to load from,
     *               int content_count      : maximum samples in this packet,
     *               int area               : database area,
     *               int area_cells         : length of area.
     *
     *   Return value:  boolean false if an index was out of range.
     *
     * ----------------------------------------------------------------------- */

    protected boolean loadArray( ReadPacket read_packet, int content_count, 
                          int area, int area_cells )
    {
        // Used only in error messages, to show the last good row.
        int prior_index = 0;

        int cells = area_count[0] + 22 + 3;
        int ref;

        /* For each sample sent in the packet. */
        while( content_count-- > 0 )
        {
            ref = read_packet.getIntFromPacket();

            // Row for sample ref relative to the current display. A row outside dd.database
            // abandons the packet.
            int array_index = MiscUtils.modCeil( ref, dd.bucket_size ) - dd.first_bar;

            if( array_index < 0 ) {
                ErrorDialog.show( "Calculated index " + array_index + " versus limit of 0; prior was " + prior_index );
                return false;
            }
            if( array_index >= dd.database.length ) {
                ErrorDialog.show( "Calculated index " + array_index + " versus limit of " + ( dd.database.length - 1 ) + "; prior was " + prior_index );
                return false;
            }
            prior_index = array_index;

            // The first area pass that sees a sample creates its row and stores the sample number,
            // unsigned, in cell 0.
            if( dd.database[ array_index ] == null ) {
                dd.database[ array_index ] = new long[ cells ];
                dd.database[ array_index ][0] = ref & 0xffffffffL;
            }

            /* Set up the vector in a vector-sized int. */
            int vector = read_packet.getVectorFromPacket();

            // Each cell has two bits, lowest first: 0 reads nothing and yields zero, and 3 reads a
            // full long. An int holds 16 codes; after that the shifted vector is 0, so further
            // cells read as zero.
            int area_index = area_offset[ area ];
            long value;

            /* For each cell of the total count of cells for this area. */
            for( int j = area_cells; j > 0; j-- )
            {
                value = 0;
                switch( vector & 3 )
                {
                    case 0: break;
                    case 1: {
                        // Mask with 4 0xff bytes.
                        value = read_packet.getIntFromPacket() & 0xffffffffl;
                        break;
                    }
                    case 2: {
                        // Put 4 bytes into the most significant 4.
                        value = ( long )read_packet.getIntFromPacket() << 32;
                        break;
                    }

                    case 3: {
                        value = read_packet.getLongFromPacket();
                        break;
                    }
                }

                dd.database[ array_index ] [ area_index ] = value;

                vector >>>= 2;    // Shift down to read the next vector entry.
                ++area_index;
            }
        }
        return true;            // All is well.
    }



    /* =======================================================================
     *
     *   Public access functions start here. Those that return array elements
     *   are first used as booleans to see if reloading is necessary.
     *
     * ======================================================================= */

    /* -----------------------------------------------------------------------
     *
     *   getCurrentAllocated() : used to get current allocated.
     *
     *   Arguments:  bar = bar position of the cursor.
     *
     *   Return value:  long, the sum of area 1 for that bar.
     *
     * ----------------------------------------------------------------------- */

    public long getCurrentAllocated( int bar )
    {
        /* Protect against out of range bars. */
        if( ( bar < 0 ) || ( bar >= dd.database.length ) )
            return 0;

        long sum = 0;

        if( dd.database[ bar ] == null ) {
            // Called only for its side effect of loading the row. Rows 0 and length - 1 are never
            // loaded and sum to 0.
            getDataElement( 0, bar, 0 );                // Try to load from the server.
        }
        if( dd.database[ bar ] == null )
            return 0;

        for( int j = area_count[ AREA_BYTES ]; j-- > 0; )
            sum += dd.database[ bar ] [ j + area_offset[ AREA_BYTES ] ];

        return sum;
    }


    /* -----------------------------------------------------------------------
     *
     *   clearAreaMaxima() : clears the areas maxima on a resize.
     *
     *   Arguments:  None.
     *
     *   Return value: none
     *
     * ----------------------------------------------------------------------- */
    public static void clearAreaMaxima() 
    {
        /* Clear all per-area maximums. */
        for( int i = AREAS; i-- > 0; )
            area_max[ i ] = 0;
    }


     /* -----------------------------------------------------------------------
     *
     *   getDataMax() : gets the maximum value in the cum array of the current dd.
     *
     *   Arguments: int area   : 2-D array index.
     *
     *   Return value:  long. The current maximum data value.
     *
     * ----------------------------------------------------------------------- */

    public long getDataMax( int area  )
    {
        // Area 0 always takes virtual_max. Other areas use the cached value unless it is 0.
        long max = area_max[ area ];

        /* if we have a cached value, use it. */
        if( area == AREA_VIRT )
            max = virtual_max;
        else if( max == 0 ) 
        {
            // When zoomed, maxima come from the base display, so the scale does not change between
            // zoom levels.
            DisplayDesc dr = dd;

            /* Fix up the range to search when we have multiple
             * DisplayDescs to consult (one zoom out or more). 
             */
            if( moreZoomOuts() )
                dr = ( DisplayDesc )saved_displays.firstElement();

            if( area != AREA_RATE ) {

                boolean do_zero = !Mview.getProject().getBoolean( "excl_others" );
                // With excl_others set, group 0 is left out of each row sum.
                int limit = do_zero ? 0 : 1;

                /* Find the largest sum over the groups of this area. */
                max = 0;
                long current;
                // Only loaded rows count. Null rows are skipped.
                for( int i = dr.database.length; i-- > 0; )
                {
                    if( dr.database[ i ] != null )
                    {
                        /* Add up the individual site groups. */
                        current = 0;
                        for( int j = area_count[ area ]; j-- > limit; )
                            current += dr.database[ i ][ j + area_offset[ area ] ];

                        max = Math.max( current, max );
                    }
                }
            }
            else
            {
                long data;
                for( int i = dr.database.length; i-- > 0; )
                {
                    if( dr.database[ i ] != null )
                        for( int j = 0; j < area_count[AREA_RATE]; j++ )
                        {
                            // Rate cells can be negative, so the maximum is taken by magnitude.
                            data = Math.abs( dr.database[ i ][ j + area_offset[ area ] ] );
                            max = Math.max( data, max );
                            if( dr.bucket_size == 1 )
                                break;      // Skip average column when small buckets.
                        }
                }
            }
        }

        area_max[ area ] = max;

        if( group_peaks == null )       // While we're here ...
        {
            DisplayDesc dr = dd;

            if( moreZoomOuts() )
                dr = ( DisplayDesc )saved_displays.firstElement();

            // Per-group maximum of the AREA_BYTES cells over the loaded rows. It is kept until
            // group_peaks is reset to null.
            group_peaks = new long[ area_count[AREA_BYTES] ];

            for( int i = dr.database.length; i-- > 0; )
            {
                if( dr.database[ i ] == null )
                    continue;

                for( int j = area_count[AREA_BYTES]; j-- > 0; )
                {
                    long data = dr.database[ i ][ j + area_offset[AREA_BYTES] ];
                    group_peaks[j] = Math.max( data, group_peaks[j] );
                }
            }
        }

        return max;
    }


    /* -----------------------------------------------------------------------
     *
     *   getDatabaseLoaded() : used to see whether a database is loaded.
     *
     *   Arguments:  none.
     *
     *   Return value:  boolean true if database is loaded, false
     *                  if not.
     *
     * ----------------------------------------------------------------------- */

    public static boolean getDatabaseLoaded()
    {
        return !( ( dd == null ) || ( dd.database == null ) );
    }


    /* -----------------------------------------------------------------------
     *
     *   getDataElement() : gets the elements from a database location.
     *     Also attempts to load rows if a null is encountered.
     *
     *   Arguments: int area   : 2-D array index.
     *              int i      : 1st dimension.
     *              int j      : 2nd dimension.
     *
     *   Return value:  long. The database value, or 0.
     *
     * ----------------------------------------------------------------------- */

    public long getDataElement( int area, int i, int j )
    {
        /* Disallow first and last rows. */
        if( ( i <= 0 ) || ( i >= dd.database.length - 1 ) )
        {
            return 0;
        }

        if( dd.database[i] == null )
        {
            // Grows the request rightward over consecutive null rows, at most more_size of them
            // and never into the last padding row, so one server call fills a run of rows.
            int end_i = i;

            /* Now calculate how far right we can go. */
            int max = more_size;

            while( max-- > 0 ) 
            {
                if( end_i < dd.database.length - 2 )
                {
                    if( dd.database[ end_i + 1 ] == null )
                        end_i++;
                    else
                        break;
                }
                else
                    break;
            } 
            // Row to sample is (i + first_bar - 1) * bucket_size + 1. For example, row 3 with
            // first_bar 0 and bucket 50 gives 101. getSampleData() extends the end to a full
            // bucket.
            getSampleData( ( ( i + dd.first_bar - 1 ) * dd.bucket_size ) + 1,
                            ( ( end_i + dd.first_bar - 1 ) * dd.bucket_size ) + 1 );        
        }
        // The request can leave the row null, for instance when loadArray() rejects an index.
        if( dd.database[i] == null )
        {
            return 0;
        }
        else
            return dd.database[ i ][ area_offset[ area ] + j ];
    }


    /* -----------------------------------------------------------------------
     *
     *   getSampleInfo() : gets database information from a database location.
     *     Also attempts to load rows if a null is encountered.
     *
     *   Arguments: int bar     bar index
     *
     *   Return value:  SampleInfo[], one per group.
     *
     * ----------------------------------------------------------------------- */

    public SampleInfo[] getSampleInfo( int bar )
    {
        SampleInfo[] sample_info = new SampleInfo[ TOTAL_GROUPS ];

        for( int j = TOTAL_GROUPS; j-- > 0; )
        {
            sample_info[j] = new SampleInfo();

            sample_info[j].alloc = getDataElement( AREA_BYTES, bar, j );
            sample_info[j].calls = getDataElement( AREA_EVENTS, bar, j );
            // Peaks are 0 until getDataMax() has run since the last reset.
            sample_info[j].peak = ( group_peaks == null ) ? 0 : group_peaks[ j ];
        }

        return sample_info;
    }


    /* -----------------------------------------------------------------------
     *
     *   getNumberOfSamples() : returns the total number of samples in
     *          the database.
     *
     *   Arguments: none
     *
     *   Return value: int  samples.
     *
     * ----------------------------------------------------------------------- */

    public static int getNumberOfSamples()
    {
        return db_samples;
    }

    public static int getNumberOfBars()
    {
        return dd.last_bar - dd.first_bar + 1;
    }

    public static int getGroupCount( int area )
    {
        return area_count[ area ];
    }

    public static int getBarWidth()
    {
        return dd.bar_width;
    }

    public static int getBucketSize()
    {
        return dd.bucket_size;
    }

    public static int getFirstBar()
    {
        return dd.first_bar;
    }

    public static void setScrollIndex( int pos )
    {
        dd.scroll_index = pos;
    }


    public static Rectangle getMviewRectangle()
    {
        return ( ( dd != null ) ? dd.mview_rect : null );
    }

    public static void setMviewRectangle( Rectangle pos )
    {
        if( dd != null )
            dd.mview_rect = pos;
    }

    /* -----------------------------------------------------------------------
     *
     *   cloneDisplayDesc() and getDisplayDesc() : return a clone of the
     *        current DisplayDesc, and the current DisplayDesc itself.
     *
     *   Arguments: none
     *   Return value: DisplayDesc.
     *
     * ----------------------------------------------------------------------- */
    public static DisplayDesc cloneDisplayDesc()
    {
        // Shallow copy: the result shares database and mview_rect with dd.
        return ( DisplayDesc )dd.clone();
    }

    public static DisplayDesc getDisplayDesc()
    {
        return dd;
    }


    /* -----------------------------------------------------------------------
     *
     *   setVirtualGroupName() and other methods : set and read the names
     *         of the virtual groups.
     *
     *   Arguments: String new_name    : new name for group,
     *              int virtual_index  : number to change.
     *
     *   Return value:  void
     *
     * ----------------------------------------------------------------------- */
     public static void setVirtualGroupName( String new_name, int virtual_index )
    {
        virt_group_names.ensureCapacity( virtual_index + 3 );

        /* If we exceed the max in this vector thus far, reset area_count and
         * area_offset.
         */
        if( virtual_index + 1 > virt_group_names.size() ) {

            // Only growth changes the row layout. Example: setting index 7 with five names makes
            // area_count[0] 8 and the offsets 1, 9, 20, 31.
            virt_group_names.setSize( virtual_index + 1 );

            area_count[0] = virtual_index + 1;

            for( int i = 1; i < AREAS; i++ )
                area_offset[i] = area_offset[i - 1] + area_count[i - 1];
        }
        virt_group_names.setElementAt( new_name, virtual_index );
    }

     public static void clearVirtualGroupNames()
    {
        // area_count[0] and the offsets are kept. The next name set at index 0 grows the vector
        // again and resets area_count[0] to 1.
        virt_group_names.removeAllElements();
    }


    public static int getVirtualGroupCount()
    {
        return area_count[0];
    }

    public static String getVirtualGroupName( int virtual_index )
    {
        return ( String )virt_group_names.elementAt( virtual_index );
    }


    /* -----------------------------------------------------------------------
     *
     *  getRealSampleNumber(int) : given an index in the database,
     *         return the actual sample number for that row.
     *
     *   Arguments: int position  counting from database row zero.
     *
     *   Return value: the actual sample number, or 0 if the row is
     *         out of range or not loaded.
     *
     * ----------------------------------------------------------------------- */
    public static long getRealSampleNumber( int position )
    {
        if( ( position < 0 ) || ( position >= dd.database.length ) )
            return 0;

        /* Back down for not yet loaded rows here. */
        if( dd.database[ position ] == null )
            return 0;

        // Cell 0 holds the sample number stored by loadArray(). Padding rows and empty-filled rows
        // return 0.
        return dd.database[ position ][0];
    }
}
