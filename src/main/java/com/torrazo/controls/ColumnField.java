package com.torrazo.controls;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/** A column of a table control, as its table layout keeps it; its view is the column's title in the table's header. */
public class ColumnField extends TextView {
	public ColumnField(Context context) {
		super(context);
	}

	/** A title with text shows the header it is in. */
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		if (text != null && text.length() > 0 && getParent() instanceof View)
			((View) getParent()).setVisibility(VISIBLE);
	}
}
