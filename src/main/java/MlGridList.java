/*
 * Sets up an MlGrid as a list with one heading row whose column count is fixed by the widths
 * passed in, then fills its rows from vectors of filter specs or stack entries, one element per
 * row. Each fill first calls prepNewText to clear the rows and size the grid to the vector, then
 * writes each row as one pipe-separated string. The background colour from the project is applied
 * once, on the first paint.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

import mlsoft.mct.MlGrid;
import mlsoft.mct.MlPanel;
import mlsoft.mct.MlResources;

class MlGridList extends MlGrid {

	// Protected data members
	protected int columnCount, rowCount;
	protected boolean shown_once = false;

	public MlGridList(int[] widths, String[] titles, boolean scroll) {

		// Fixes the column count for setTitles, so titles must hold at least widths.length entries
		// or setTitles throws ArrayIndexOutOfBoundsException.
		columnCount = widths.length;
		enable (new Ml31Key());

		MlResources res = new MlResources();
		res.clear();

		if (scroll)
			res.add("vsbDisplayPolicy", 0);

		res.add("cellDefaults", true);

		// No border on any cell
		res.add("cellTopBorderType", 0);
		res.add("cellLeftBorderType", 0);
		res.add("cellBottomBorderType", 0);
		res.add("cellRightBorderType", 0);

		// Left align by default
		res.add("cellAlignment", 0);

		// Start out with 5 pixels at each end
		res.add("cellLeftMargin", 5);
		res.add("cellRightMargin", 5);

		setValues(res);
		res.clear();

		// Make this a multi-page grid
		res.add("headingRows", 1);
		res.add("columns", columnCount);
		res.add("allowColumnResize", true);
		res.add("selectionPolicy", 1);

		setValues(res);

		setTitles(titles, widths);
	}

	public void paint(Graphics g) {
		// The flag keeps setBackgroundColor, which calls repaint, from running on every paint;
		// without it each paint would schedule another.
		if (! shown_once) {
			shown_once = true;
			setBackgroundColor();
		}

		super.paint(g);
	}

	public void setBackgroundColor() {
		MlResources res = new MlResources();
		res.clear();

		// Blank background should be the background color
		res.add("blankBackground", Mview.getProject().getBkgColor());
		res.add("highlightColor", Mview.getProject().getBkgColor());

		setValues(res);
		repaint();
	}

	public void setTitles(String[] titles, int[] widths) {

		// Set up each of the columns
		MlResources res = new MlResources();

		for (int col = 0 ; col < columnCount ; col++) {
				res.clear();

				res.add("row", 0);
				res.add("rowType", 0);
				res.add("column", col);

				// Do all around heading borders
				res.add("cellTopBorderType", 1);
				res.add("cellLeftBorderType", 1);
				res.add("cellBottomBorderType", 1);
				res.add("cellRightBorderType", 1);

				res.add("columnWidth", widths[col]);
				res.add("columnSizePolicy", 0);

				// Make center justify in case it covers more than one
				res.add("cellAlignment", 1);

				setValues(res);

				setStrings(0, 0, 1, col, titles[col]);
		}
	}

	public void setFilterSpecs(Vector vec) {
		int row = 0;
		FilterSpec spec;

		prepNewText(vec.size());

		// Run thru the elements
		for(Enumeration e = vec.elements() ; e.hasMoreElements() ;) {
			spec = (FilterSpec) e.nextElement();

			StringBuffer buffer = new StringBuffer(spec.pc + "|");
			buffer.append(spec.function + "|");
			if (spec.image.length() > 0)
				buffer.append("<"+spec.image+">");
			buffer.append(spec.source);
			if (spec.line.length() > 0)
				buffer.append(":"+spec.line);

			setStrings(row, buffer.toString());

			row++;
		}
	}

	public void setStackEntries(Vector vec) {
		int row = 0;
		StackEntry entry;

		prepNewText(vec.size());

		// Run thru the elements
		for(Enumeration e = vec.elements() ; e.hasMoreElements() ;) {
			entry = (StackEntry) e.nextElement();

			String buffer = new String(entry.formatPC() + "|" +
			                           entry.formatFunctionName() + "|" +
			                           entry.formatImage());
			setStrings(row, buffer);

			row++;
		}
	}

	public void prepNewText(int lines) {
		MlResources res = new MlResources();

		// Old rows are deleted first, and then the row count is set to lines, matching the row
		// indices 0 to lines-1 that the fill loops write.
		deleteAllRows();

		res.clear();
		res.add("rows", lines);
		setValues(res);
	}
}
