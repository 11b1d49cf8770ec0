package com.torrazo.unipaas.gui.low;

import com.magic.java.elemnts.Point;
import com.torrazo.controls.ColumnField;
import com.torrazo.controls.TableControl;

import java.util.ArrayList;

/**
 * Geometry of a table's cells: its columns (in display order) with their widths, a fixed row
 * height and the horizontal scroll offset.
 */
public class TableLayout {
	private final TableControl table;
	private final int rowHeight;
	private final ArrayList<ColumnField> columns = new ArrayList<ColumnField>();
	private final ArrayList<Integer> widths = new ArrayList<Integer>();
	private final Rows rows = new Rows();
	private int offsetX;

	/** The rows of the table: the items that its list shows on each line. */
	public class Rows {
		public Object getRow(int line) {
			return table.getItem(line);
		}
	}

	public TableLayout(TableControl table, int rowHeight) {
		this.table = table;
		this.rowHeight = rowHeight;
	}

	public void addColumnField(ColumnField columnField, int width) {
		columns.add(columnField);
		widths.add(width);
	}

	public void removeColumnField(ColumnField columnField) {
		int index = columns.indexOf(columnField);
		columns.remove(index);
		widths.remove(index);
		table.getListView().invalidateViews();
	}

	public int getColumnCount() {
		return columns.size();
	}

	public Rows getRows() {
		return rows;
	}

	public int getOffsetX() {
		return offsetX;
	}

	/** The horizontal scroll position of the table's content. */
	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	/** Top-left corner of a cell: the widths of the columns before it, the heights of the lines above. */
	public Point getCellLocation(int line, int column) {
		int x = 0;
		for (int i = 0; i < column; i++)
			x += widths.get(i);
		return new Point(x, line * rowHeight);
	}

	/** The offset is kept within the part of the columns that the resized table cannot show. */
	public void onResize() {
		int total = 0;
		for (int width : widths)
			total += width;
		offsetX = Math.max(0, Math.min(offsetX, total - table.getWidth()));
	}

	/** The rows are drawn again in the columns' new order. */
	public void onReorderEnded() {
		table.getListView().invalidateViews();
	}
}
