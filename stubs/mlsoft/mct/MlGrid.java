/*
 * Stand-in for mlsoft.mct.MlGrid (Microline Component Toolkit 3.1 grid):
 * a table drawn with plain AWT. Heading rows over content rows, columns of
 * given widths, cells holding a string or an image, each with its alignment
 * (0 left, 1 centered, 2 right), borders (0 none, 1 line) and side margins.
 * A click on a row selects it (event 5016), a click below the last row
 * drops the selection (event 5005); the caller's mouse listeners get the
 * grid's mouse events afterwards. A vertical scroll bar shows when the rows
 * exceed the height (always, with vsbDisplayPolicy 0).
 * Settings, by name through setValues: headingRows, columns, rows,
 * columnWidth, selectionPolicy (0 none, 1 one row), vsbDisplayPolicy,
 * blankBackground and the cell settings cellAlignment, cellType (0 string,
 * 1 image), cellImage, cellTopBorderType, cellLeftBorderType,
 * cellBottomBorderType, cellRightBorderType, cellLeftMargin, cellRightMargin.
 * The cell settings go to the cell at row/column (rowType 0 heading, else
 * content), to a whole row or column when only one of them is given, or to
 * the defaults of new cells (cellDefaults, or neither given). Other names
 * (allowColumnResize, columnSizePolicy, highlightColor) change nothing here.
 * enable(key) takes the licence key object of the real toolkit and checks
 * nothing.
 */
package mlsoft.mct;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class MlGrid extends MlPanel {

	static class Cell {
		String text = "";
		Image image;
		int type, alignment;
		int top_border, left_border, bottom_border, right_border;
		int left_margin, right_margin;

		Cell copy() {
			Cell c = new Cell();
			c.type = type; c.alignment = alignment;
			c.top_border = top_border; c.left_border = left_border;
			c.bottom_border = bottom_border; c.right_border = right_border;
			c.left_margin = left_margin; c.right_margin = right_margin;
			return c;
		}
	}

	protected Cell defaults = new Cell();
	protected Cell[][] heading_cells = new Cell[0][];
	protected Cell[][] row_cells = new Cell[0][];
	protected int[] widths = new int[0];
	protected int selected = -1, top = 0;
	protected int selection_policy = 1;
	protected boolean vsb_always = false;
	protected Color blank_background;
	protected Vector listeners = new Vector();
	protected Scrollbar vsb;
	protected Image buffer;

	public MlGrid() {
		setLayout(null);
		vsb = new Scrollbar(Scrollbar.VERTICAL);
		vsb.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				top = e.getValue();
				repaint();
			}
		});
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	/** the real toolkit checks its licence key here; this one checks nothing */
	public void enable(Object key) {
	}

	public void addMlGridListener(MlGridListener l) {
		listeners.addElement(l);
	}

	protected void fireGridEvent(int type) {
		MlGridEvent event = new MlGridEvent(this, type);
		for (int i = 0; i < listeners.size(); i++)
			((MlGridListener) listeners.elementAt(i)).onGridEvent(event);
	}

	public void setValues(MlResources res) {
		int row = -1, column = -1, row_type = 1;
		boolean to_defaults = false;
		int i;

		for (i = 0; i < res.size(); i++) {
			String name = res.getName(i);
			Object value = res.getValue(i);
			if (name.equals("row")) row = ((Integer) value).intValue();
			else if (name.equals("column")) column = ((Integer) value).intValue();
			else if (name.equals("rowType")) row_type = ((Integer) value).intValue();
			else if (name.equals("cellDefaults")) to_defaults = ((Boolean) value).booleanValue();
		}

		// the shape of the grid first
		for (i = 0; i < res.size(); i++) {
			String name = res.getName(i);
			Object value = res.getValue(i);
			if (name.equals("headingRows"))
				heading_cells = resize(heading_cells, ((Integer) value).intValue(), widths.length);
			else if (name.equals("rows")) {
				row_cells = resize(row_cells, ((Integer) value).intValue(), widths.length);
				if (selected >= row_cells.length) selected = -1;
			} else if (name.equals("columns")) {
				int columns = ((Integer) value).intValue();
				int[] w = new int[columns];
				for (int c = 0; c < columns; c++)
					w[c] = (c < widths.length) ? widths[c] : 80;
				widths = w;
				heading_cells = resize(heading_cells, heading_cells.length, columns);
				row_cells = resize(row_cells, row_cells.length, columns);
			} else if (name.equals("columnWidth")) {
				if (column >= 0 && column < widths.length)
					widths[column] = ((Integer) value).intValue();
			} else if (name.equals("selectionPolicy")) {
				selection_policy = ((Integer) value).intValue();
				if (selection_policy == 0) selected = -1;
			} else if (name.equals("vsbDisplayPolicy"))
				vsb_always = (((Integer) value).intValue() == 0);
			else if (name.equals("blankBackground"))
				blank_background = (Color) value;
		}

		// then the cells addressed
		Vector targets = new Vector();
		if (to_defaults || (row < 0 && column < 0))
			targets.addElement(defaults);
		else {
			Cell[][] cells = (row_type == 0) ? heading_cells : row_cells;
			for (int r = 0; r < cells.length; r++) {
				if (row >= 0 && r != row) continue;
				for (int c = 0; c < cells[r].length; c++)
					if (column < 0 || c == column) targets.addElement(cells[r][c]);
			}
		}
		for (i = 0; i < res.size(); i++) {
			String name = res.getName(i);
			Object value = res.getValue(i);
			for (int t = 0; t < targets.size(); t++)
				setCellValue((Cell) targets.elementAt(t), name, value);
		}

		updateScroll();
		repaint();
	}

	protected void setCellValue(Cell cell, String name, Object value) {
		if (name.equals("cellImage")) cell.image = (Image) value;
		else if (! (value instanceof Integer)) return;

		int v = (value instanceof Integer) ? ((Integer) value).intValue() : 0;
		if (name.equals("cellAlignment")) cell.alignment = v;
		else if (name.equals("cellType")) cell.type = v;
		else if (name.equals("cellTopBorderType")) cell.top_border = v;
		else if (name.equals("cellLeftBorderType")) cell.left_border = v;
		else if (name.equals("cellBottomBorderType")) cell.bottom_border = v;
		else if (name.equals("cellRightBorderType")) cell.right_border = v;
		else if (name.equals("cellLeftMargin")) cell.left_margin = v;
		else if (name.equals("cellRightMargin")) cell.right_margin = v;
	}

	/** keep the cells there are, new ones take the defaults */
	protected Cell[][] resize(Cell[][] cells, int rows, int columns) {
		Cell[][] result = new Cell[rows][columns];
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++)
				result[r][c] = (r < cells.length && c < cells[r].length) ? cells[r][c] : defaults.copy();
		return result;
	}

	/** content row "row": one column after the other from column 0, split at each | */
	public void setStrings(int row, String data) {
		setStrings(1, row, 1, 0, data);
	}

	/** row_type 0 a heading row, else a content row; the column is a content column */
	public void setStrings(int row_type, int row, int column_type, int column, String data) {
		Cell[][] cells = (row_type == 0) ? heading_cells : row_cells;
		if (row < 0 || row >= cells.length) return;

		String[] fields = data.split("\\|", -1);
		for (int i = 0; i < fields.length && column + i < cells[row].length; i++)
			cells[row][column + i].text = fields[i];
		repaint();
	}

	public void deleteAllRows() {
		row_cells = new Cell[0][];
		selected = -1;
		top = 0;
		updateScroll();
		repaint();
	}

	public void selectRow(int row, boolean notify) {
		if (row < 0 || row >= row_cells.length) return;
		selected = row;
		repaint();
		if (notify) fireGridEvent(5016);
	}

	public int getSelectedRow() {
		return selected;
	}

	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED && ! e.isMetaDown() &&
		    ! e.isPopupTrigger() && selection_policy != 0) {
			int y = e.getY() - heading_cells.length * getRowHeight();
			if (y >= 0) {
				int row = top + y / getRowHeight();
				if (row < row_cells.length) {
					selected = row;
					repaint();
					fireGridEvent(5016);
				} else if (selected >= 0) {
					selected = -1;
					repaint();
					fireGridEvent(5005);
				}
			}
		}
		super.processMouseEvent(e);
	}

	protected FontMetrics getMetrics() {
		Font font = getFont();
		if (font == null) font = new Font("Dialog", Font.PLAIN, 12);
		return getFontMetrics(font);
	}

	/** every row is as high as the font or the highest image, plus a pixel above and below */
	protected int getRowHeight() {
		int height = getMetrics().getHeight();
		Cell[][][] all = { heading_cells, row_cells };
		for (int a = 0; a < all.length; a++)
			for (int r = 0; r < all[a].length; r++)
				for (int c = 0; c < all[a][r].length; c++)
					if (all[a][r][c].type == 1 && all[a][r][c].image != null)
						height = Math.max(height, all[a][r][c].image.getHeight(this));
		return height + 2;
	}

	protected int getVisibleRows() {
		return Math.max(1, (getSize().height - heading_cells.length * getRowHeight()) / getRowHeight());
	}

	protected void updateScroll() {
		int rows = row_cells.length, visible = getVisibleRows();
		top = Math.max(0, Math.min(top, rows - visible));
		boolean show = vsb_always || rows > visible;

		// the scroll bar is in the grid only while it shows (a hidden one still draws)
		if (! show) {
			if (vsb.getParent() == this) remove(vsb);
			return;
		}
		if (vsb.getParent() != this) add(vsb);
		Dimension size = getSize();
		int width = vsb.getPreferredSize().width;
		if (width <= 0) width = 16;
		vsb.setBounds(size.width - width, 0, width, size.height);
		vsb.setValues(top, Math.max(1, Math.min(visible, rows)), 0, Math.max(1, rows));
		vsb.setBlockIncrement(Math.max(1, visible - 1));
	}

	public void doLayout() {
		updateScroll();
	}

	public Dimension getPreferredSize() {
		int width = 0;
		for (int c = 0; c < widths.length; c++) width += widths[c];
		if (vsb_always) width += 16;
		return new Dimension(width, getRowHeight() * (heading_cells.length + Math.max(1, row_cells.length)));
	}

	public Dimension getMinimumSize() {
		return new Dimension(40, getRowHeight() * (heading_cells.length + 1));
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		Dimension size = getSize();
		int width = size.width - ((vsb.getParent() == this) ? vsb.getSize().width : 0);
		if (width <= 0 || size.height <= 0) return;
		if (buffer == null || buffer.getWidth(this) != width || buffer.getHeight(this) != size.height)
			buffer = createImage(width, size.height);
		if (buffer == null) return;

		Graphics bg = buffer.getGraphics();
		bg.setFont(getFont());
		bg.setColor(blank_background != null ? blank_background : getBackground());
		bg.fillRect(0, 0, width, size.height);

		Cell[][] headings = heading_cells, rows = row_cells;
		int row_height = getRowHeight(), y = 0;
		for (int r = 0; r < headings.length; r++, y += row_height)
			paintRow(bg, headings[r], y, row_height, false);
		for (int r = top; r < rows.length && y < size.height; r++, y += row_height)
			paintRow(bg, rows[r], y, row_height, r == selected);
		bg.dispose();

		g.drawImage(buffer, 0, 0, this);
	}

	protected void paintRow(Graphics g, Cell[] cells, int y, int height, boolean selected) {
		FontMetrics fm = getMetrics();
		int x = 0;
		for (int c = 0; c < cells.length && c < widths.length; x += widths[c], c++) {
			Cell cell = cells[c];
			int w = widths[c];
			Graphics cg = g.create(x, y, w, height);

			cg.setColor(selected ? SystemColor.textHighlight : getBackground());
			cg.fillRect(0, 0, w, height);

			int content_width = (cell.type == 1 && cell.image != null) ?
				cell.image.getWidth(this) : fm.stringWidth(cell.text);
			int cx = cell.left_margin;
			if (cell.alignment == 1) cx = (w - content_width) / 2;
			else if (cell.alignment == 2) cx = w - cell.right_margin - content_width;

			if (cell.type == 1 && cell.image != null)
				cg.drawImage(cell.image, cx, (height - cell.image.getHeight(this)) / 2, this);
			else {
				cg.setColor(selected ? SystemColor.textHighlightText : getForeground());
				cg.drawString(cell.text, cx, (height - fm.getHeight()) / 2 + fm.getAscent());
			}

			cg.setColor(getBackground().brighter());
			if (cell.top_border != 0) cg.drawLine(0, 0, w - 1, 0);
			if (cell.left_border != 0) cg.drawLine(0, 0, 0, height - 1);
			cg.setColor(getBackground().darker());
			if (cell.bottom_border != 0) cg.drawLine(0, height - 1, w - 1, height - 1);
			if (cell.right_border != 0) cg.drawLine(w - 1, 0, w - 1, height - 1);
			cg.dispose();
		}
	}
}
