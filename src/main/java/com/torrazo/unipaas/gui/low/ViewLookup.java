package com.torrazo.unipaas.gui.low;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/** Maps native views to the runtime objects they show, and controls (by row) to their views. */
public class ViewLookup {
	private static ViewLookup instance;
	private final HashMap<Object, ViewInfo> infos = new HashMap<Object, ViewInfo>();

	private ViewLookup() {
	}

	public static synchronized ViewLookup getInstance() {
		if (instance == null)
			instance = new ViewLookup();
		return instance;
	}

	/** Records the view (or ControlBuilder) that the view factory created for info's target and row. */
	public synchronized void register(Object view, ViewInfo info) {
		infos.put(view, info);
	}

	/** Forgets a disposed view. */
	public synchronized void remove(Object view) {
		infos.remove(view);
	}

	/** The info of a view, or null when it shows no runtime object. */
	public synchronized ViewInfo getInfo(Object view) {
		return infos.get(view);
	}

	public ViewInfo getViewInfo(View view) {
		return getInfo(view);
	}

	/** The view of a control on row 0, or null. */
	public Object findView(Object control) {
		return findViewByLine(control, 0);
	}

	/** The view of a control on a row, or null. */
	public synchronized Object findViewByLine(Object control, int line) {
		for (Map.Entry<Object, ViewInfo> entry : infos.entrySet())
			if (entry.getValue().getTarget() == control && entry.getValue().getLine() == line)
				return entry.getKey();
		return null;
	}
}
