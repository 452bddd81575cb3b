import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Draws the area labels and scale ticks beside the plot. The result is kept in one static image
 * that all instances share, so it is only rebuilt after invalidateIndex clears it.
 */
class IndexCanvas extends Canvas implements MviewDef {

	// The saved index image
	protected static Image image_indices;

	protected IndexCanvas() {
	}

	public void paint(Graphics g) {

		// Don't draw if no database loaded yet
		if (! Database.getDatabaseLoaded()) return;

		// If we have the index image, use it
		if (image_indices != null) {
			if (! g.drawImage(image_indices,0,0,this))
				System.out.println("Drawing prepared indices");
			return;
		}

		PlotCanvas plot_canvas = AllocFreePlot.getPlotCanvas();

		Dimension dim = getSize();
		g.setClip(0,0,dim.width,dim.height);

		// The cached image takes the size the canvas has right now, so after a resize
		// invalidateIndex must run before the next paint.
		image_indices = createImage(dim.width, dim.height);

		plot_canvas.computeAreas();
		int[] tops = plot_canvas.getTops();
		int[] bottoms = plot_canvas.getBottoms();

		// An area whose top equals its bottom has no height and gets no labels.
		for (int area = AREAS ; area-- > 0 ; )
			if (tops[area] != bottoms[area])
				addIndices(area, tops[area], bottoms[area]);

		if (! g.drawImage(image_indices,0,0,this))
			System.out.println("Drawing indices");
	}

	protected void addIndices(int area, int top, int bottom) {
		long scale_factor = 1;
		String suffix = new String(" -");

		Rectangle rect = getBounds();
		Graphics g = image_indices.getGraphics();
		FontMetrics fm = g.getFontMetrics();
		int asn = fm.getMaxAscent();
		int font_ht = fm.getHeight();
		int label_width = fm.stringWidth(MviewDef.area_labels[area]);
		g.setColor(Color.black);
		g.drawString(MviewDef.area_labels[area], 1, top + asn);

		// Example: an area 200 px tall with a 15 px font gives index_ht 185 and quan (12 - 1) / 2
		// = 5. The rate area halves first, giving quan 2.
		int index_ht = Math.max(1,(bottom - top) - font_ht);

		int quan;				// number of times to loop in next section
		if (area == AREA_RATE) {
			quan = ((index_ht / 2) / font_ht) - 1;	// num we could fit, less the 1st one
			quan = (quan) / 2;						// divide this space in half, but leave room at bottom
			quan = Math.max(quan, 1);					// but make sure we draw at least one
		} else {
			quan = (index_ht / font_ht) - 1;	// num we could fit, less the 1st one
			quan = (quan) / 2;						// divide this space in half, but leave room at bottom
			quan = Math.max(quan, 2);					// but make sure we draw at least two
		}

		// Get the maximum value we might display
		long peak = Mview.getDatabase().getDataMax(area);

		// It might fit in the space allotted; but we still need to go by the minimum height required
		// We always leave 5 empty pixels before the end position
		int vert_area = (bottom-top)-5;

		// If the window is too small, we'll need as much room as we can get
		long min_peak = (vert_area < font_ht) ? peak : (peak*index_ht)/vert_area;

		// Convert the delta to a reasonable scale
		long incr = min_peak / quan;
		// Uses the largest unit that the increment strictly exceeds. For example, incr 2,500,000
		// gives scale 1,000,000 and the suffix "M -".
		if (incr > 1000000000000000L) {
			scale_factor = 1000000000000000L;
			suffix = new String("P -");
		} else if (incr > 1000000000000L) {
			scale_factor = 1000000000000L;
			suffix = new String("T -");
		} else if (incr > 1000000000L) {
			scale_factor = 1000000000L;
			suffix = new String("G -");
		} else if (incr > 1000000L) {
			scale_factor = 1000000L;
			suffix = new String("M -");
		} else if (incr > 1000L) {
			scale_factor = 1000L;
			suffix = new String("K -");
		}

		peak /= scale_factor;
		min_peak /= scale_factor;

		// See if using the max plus the suffix fits with the label
		String temp = new String(String.valueOf(peak) + suffix);
		int temp_width = fm.stringWidth(temp);

		// If the full peak label fits next to the area label, the steps are sized for the whole
		// peak.
		if (temp_width + label_width < rect.width) min_peak = peak;

		// We can now be fairly confident that this loop will terminate
		int step = 1;
		int try_incr = 1;
		int using_old_incr = 1;
		// The step grows by 1 up to 5, then by 5 to 10, by 10 to 50, by 50 to 100, by 100 to 500,
		// then by 500. The last step with quan*step <= min_peak is kept. For example, min_peak 37
		// with quan 5 gives step 5. If min_peak < quan, step stays 1.
		for (int try_step = 1 ; min_peak >= quan*try_step ; try_step += try_incr) {
			step = try_step;
			using_old_incr = try_step + try_incr;

			if (try_step == 5)
				try_incr = 5;
			else if (try_step == 10)
				try_incr = 10;
			else if (try_step == 50)
				try_incr = 50;
			else if (try_step == 100)
				try_incr = 100;
			else if (try_step == 500)
				try_incr = 500;
		}

		while ((quan+1)*step <= peak) quan++;

		// This might fit in the space allotted
		double data_max = Mview.getDatabase().getDataMax(area);
		int height = (bottom-top)-5;
		// The rate area is drawn as mirror images above and below a zero line, so each half gets
		// half the height.
		if (area == AREA_RATE) height /= 2;

		double bytes_per_pix = data_max/height;

		// Runs i = 1..quan. Zero is only labelled in the rate area, as "0 -".
		for (long i = 0 ; i++ < quan ; ) {
			long value = i*step*scale_factor;
			int position = (int) (value/bytes_per_pix);
			String text = String.valueOf(i*step) + suffix;

			int string_width = fm.stringWidth(text);

			if (area == AREA_RATE) {
				String base = new String("0 -");
				g.drawString(text, rect.width-string_width, (bottom - height) - position + asn/2);
				g.drawString(base, rect.width-fm.stringWidth(base), (bottom - height) + asn/2);

				text = "-" + text;
				g.drawString(text, rect.width-fm.stringWidth(text), (bottom - height)+position + asn/2);

				continue;
			}

			// Labels that would run into the area label at the top are skipped, but the first two
			// are always drawn.
			if (string_width + label_width >= rect.width &&
					bottom - position <= top + asn && i > 2) continue;

			g.drawString(text, rect.width-string_width, (bottom - position) + asn/2);
		}
		// The Graphics from getGraphics is disposed here because it is not the paint context.
		g.dispose();
	}
	public static void invalidateIndex() {
		image_indices = null;
	}
}
