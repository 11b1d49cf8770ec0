package com.torrazo.unipaas.gui.low;

import com.magic.java.elemnts.Point;

import app.client.layout.CoordinateProvider;
import ui.layout.table.LayoutCell;
import ui.layout.table.LayoutItem;
import ui.layout.table.PositionConverter;

/**
 * Cell of a TableLayout that converts between coordinates relative to the cell and absolute ones.
 */
public class TableCellLayout extends LayoutCell implements CoordinateProvider, PositionConverter {
	
	public TableCellLayout(TableLayout parent, ControlBuilder controlBuilder, int virtual_index) {
		super(parent, controlBuilder, virtual_index);
	}

	// A control item uses its own placement location as the reference coordinate
	@Override
	public Point getContentRefCoord(Point point) {
		LayoutItem listItem = layoutItem;
		if (listItem instanceof ControlLayoutItem) {
			return new Point(((ControlLayoutItem)listItem).getPlacement().getLocation());
		} else {
			return super.getContentRefCoord(point);
		}
	}
	
	
	/**
	 * Returns the row at this cell's line.
	 */
	public TableRow getRow() {
		return (TableRow) parentLayout.getRows().getRow(getLine());
	}

	@Override
	protected Point getCellOrigin(int line, int column) {
		return ((TableLayout)parentLayout).getCellLocation(line, column);
	}

	/**
	 * This subtracts the layout offset, not the cell origin. With origin x 40 and offset 10,
	 * toAbsoluteLeft(5) gives 45 and toRelativeX(45) gives 35.
	 */
	public int toRelativeX(int absoluteLeft) {
		return absoluteLeft - parentLayout.getOffsetX();
	}
	
	public int toAbsoluteLeft(int x) {
		Point p = getCellOrigin(getLine(), getColumn());
		return x + p.getX();
	}

	@Override
	protected int computeIndex(Point p) {
		return super.computeIndex(p);
	}

	public int toAbsoluteTop(int y) {
		Point p = getCellOrigin(getLine(), getColumn());
		return y + p.getY();
	}
	
}
