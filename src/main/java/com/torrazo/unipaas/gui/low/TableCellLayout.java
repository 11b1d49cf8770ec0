/*
 * Ties a table layout cell to its parent table layout's coordinates. The cell origin comes from
 * the parent's cell location for this cell's line and column. The conversion methods add that
 * origin to, or subtract it from, offsets inside the cell. Control items take their reference
 * point from their own placement location.
 */
package com.torrazo.unipaas.gui.low;

import com.magic.java.elemnts.Point;

import app.client.layout.CoordinateProvider;
import ui.layout.table.LayoutCell;
import ui.layout.table.PositionConverter;

public class TableCellLayout extends LayoutCell implements CoordinateProvider, PositionConverter {
	
	public TableCellLayout(TableLayout parent, ControlBuilder controlBuilder, int virtualIndex) {
		super(parent, controlBuilder, virtualIndex);
	}

	// A control item uses its own placement location as the reference coordinate
	@Override
	public Point getContentRefCoord(Point point) {
		if (layoutItem instanceof ControlLayoutItem) {
			return new Point(((ControlLayoutItem)layoutItem).getPlacement().getLocation());
		} else {
			return super.getContentRefCoord(point);
		}
	}
	
	
	public TableRow getRow() {
		// Looks up the row in the parent's rows by this cell's line index.
		return (TableRow) parentLayout.getRows().getRow(getLine());
	}

	@Override
	protected Point getCellOrigin(int line, int column) {
		// Every conversion below goes through this, so a cell's origin always follows the parent's
		// current cell location.
		return parentLayout.getCellLocation(line, column);
	}

	/**
	 * The inverse of toAbsoluteLeft: with origin x 40, toAbsoluteLeft(5) gives 45 and
	 * toRelativeX(45) gives 5.
	 */
	public int toRelativeX(int absoluteLeft) {
		return absoluteLeft - getCellOrigin(getLine(), getColumn()).getX();
	}
	
	public int toAbsoluteLeft(int x) {
		// For example, with origin x 40, an x of 5 gives 45.
		Point p = getCellOrigin(getLine(), getColumn());
		return x + p.getX();
	}

	@Override
	protected int computeIndex(Point p) {
		// Delegates unchanged to the base computation.
		return super.computeIndex(p);
	}

	public int toAbsoluteTop(int y) {
		// Adds the origin's y: with origin y 20, toAbsoluteTop(7) gives 27.
		Point p = getCellOrigin(getLine(), getColumn());
		return y + p.getY();
	}
	
}
