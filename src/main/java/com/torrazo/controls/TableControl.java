package com.torrazo.controls;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

/** A table: a list view whose rows are the table's records. */
public class TableControl extends FrameLayout {
	/** Receives row items, e.g. the first row when the table is disposed. */
	public interface ItemHandler {
		void handle(TableControl table, TableItemArgs args);
	}

	public ItemHandler itemHandler;
	private final ListView listView;

	public TableControl(Context context) {
		super(context);
		listView = new ListView(context);
		addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
