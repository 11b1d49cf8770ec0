package com.torrazo.controls;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

/** A table: a header with its columns' titles above a list view whose rows are the table's records. */
public class TableControl extends LinearLayout {
	/** Receives row items, e.g. the first row when the table is disposed. */
	public interface ItemHandler {
		void handle(TableControl table, TableItemArgs args);
	}

	public ItemHandler itemHandler;
	private final ListView listView;
	private final LinearLayout header;

	public TableControl(Context context) {
		super(context);
		setOrientation(VERTICAL);
		header = new LinearLayout(context);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView = new ListView(context);
		addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	}

	/** The row of the columns' titles, each as wide as its column; it shows once a title has text. */
	public LinearLayout getHeader() {
		return header;
	}

	public ListView getListView() {
		return listView;
	}

	public int getItemsCount() {
		return listView.getAdapter() == null ? 0 : listView.getAdapter().getCount();
	}

	public Object getItem(int index) {
		return listView.getAdapter().getItem(index);
	}
}
