/*
 * Holds the layout of one bar display: bar counts and range, bucket size, bar width, scroll
 * position, canvas width, window bounds and the per-bar sample rows.
 */
import java.awt.Rectangle;

/* ***********************************************************************
 *
 *  Contains all of the parameters for rendering the display bars.
 *
 * *********************************************************************** */

class DisplayDesc implements Cloneable 
{
    public int db_bars;
    /**
     * Two more than db_bars, for the edge bars.
     */
    public int gross_bars;
    public int viewed_bars;
    public int bucket_size;
    public int bar_width;
    public int first_bar;
    public int last_bar;
    public int scroll_index;
    public int canvas_width;


    public Rectangle    mview_rect;
    public long[][]     database;


    public synchronized Object clone()
    {
        try
        {
            // A shallow copy: the clone shares mview_rect and the database arrays with the
            // original.
            DisplayDesc dd = ( DisplayDesc )super.clone();
            return dd;
        }
        catch( CloneNotSupportedException e ) { throw new InternalError(); }
    }


}
