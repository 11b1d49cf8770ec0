package ui.layout.table;

import com.magic.java.elemnts.Point;
import com.torrazo.unipaas.gui.low.TableLayout;

/**
 * One cell of a table layout, holding the item laid out there. Cells are numbered line by line:
 * the virtual index is line * column count + column.
 */
public abstract class LayoutCell {
	protected final TableLayout parentLayout;
	protected final LayoutItem layoutItem;
	private final int virtualIndex;

	protected LayoutCell(TableLayout parentLayout, LayoutItem layoutItem, int virtualIndex) {
		this.parentLayout = parentLayout;
		this.layoutItem = layoutItem;
		this.virtualIndex = virtualIndex;
	}

	public int getLine() {
		return virtualIndex / parentLayout.getColumnCount();
	}

	public int getColumn() {
		return virtualIndex % parentLayout.getColumnCount();
	}

	/** The reference coordinate of the cell's content: by default the point given. */
	public Point getContentRefCoord(Point point) {
		return new Point(point);
	}

	protected abstract Point getCellOrigin(int line, int column);

	/** The virtual index of the cell at p (x the column, y the line). */
	protected int computeIndex(Point p) {
		return p.getY() * parentLayout.getColumnCount() + p.getX();
	}
}
