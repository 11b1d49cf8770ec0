package com.torrazo.unipaas.gui.low;

import android.view.KeyEvent;

import app.client.ClientManager;

import com.torrazo.unipaas.gui.KeyModifier;
import com.torrazo.unipaas.management.gui.ControlForm;

/** Queues the keys pressed in a view as keyboard events of the form that hosts the view. */
public class KeyboardHandler extends BaseEventHandler {
	private static KeyboardHandler instance;

	public static KeyboardHandler getInstance() {
		if (instance == null)
			instance = new KeyboardHandler();
		return instance;
	}

	/** src is the focused view (null when nothing has focus), arg its KeyEvent. */
	@Override
	public void handleEvent(Event event, Object src, Object arg) {
		if (event != Event.KEY_DOWN || src == null)
			return;
		ViewInfo viewInfo = ViewLookup.getInstance().getInfo(BaseViewFactory.findHost(src));
		if (viewInfo == null)
			return;
		try {
			ClientManager.getInstance().getEventsQueue().addKeyboardEvent((ControlForm) viewInfo.getViewBase(), null,
					KeyModifier.MODIFIER_NONE, ((KeyEvent) arg).getKeyCode(), 0, 0, null,
					null, false, "-1", 2003);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
