/*
 * Places tab controls: each tab page gets its list item's placement once the control's tag has a
 * list item; until then the same event is re-posted to the main thread every 100 ms. Every other
 * event goes to DefaultHandler.
 */
package com.torrazo.unipaas.gui.low;

import android.os.Handler;
import android.view.View;

import com.torrazo.controls.MgTabControl;
import com.torrazo.controls.TabPage;
import com.torrazo.core.CoreApplication;

import app.rtf.MiscUtils;
import ui.layout.table.ListItem;

public class TabHandler extends BaseEventHandler {
	private static TabHandler instance;
	
	public static TabHandler getInstance() {
		if (instance == null) {
			instance = new TabHandler();
		}
		return instance;
	}
	
	@Override
	public void handleEvent(Event event, Object src, Object arg) {
		switch (event) {
		case PLACEMENT_LAYOUT:
			// Passes the type check result with its message. The cast on the next line still fails
			// for a source that is not an MgTabControl.
			MiscUtils.setTrace("TabHandler was used for a non-tab control!",
					src instanceof MgTabControl);
			final MgTabControl tabControl = (MgTabControl) src;
			ViewTag tag = (ViewTag) ((View) src).getTag();
			if (tag.getListItem() != null) {
				// Each page's tag is expected to carry its own list item once the control has one,
				// and placement is applied per page rather than to the control.
				for (TabPage tp : tabControl.getTabPages()) {
					ListItem scrollItem = ((ViewTag) tp.getTag()).getListItem();
					scrollItem.applyPlacement(tp, arg);
				}
			} else {
				// Retries on the main looper after 100 ms, repeating until the control's list item
				// exists.
				Handler h = new Handler(CoreApplication.getInstance().getMainLooper());
				h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						TabHandler.getInstance().handleEvent(Event.PLACEMENT_LAYOUT, tabControl, null);
					}
				}, 100);
			}
			break;
		default:
			DefaultHandler.getInstance().handleEvent(event, src, arg);
		}
	}
}
