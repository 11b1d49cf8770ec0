/*
 * Sends each view event, as Events.dispatch raises it, to one handler chosen by the source view's
 * class, with DefaultHandler taking any view that no specific handler claims.
 */
package com.torrazo.unipaas.gui.low;

import com.torrazo.controls.FormLayout;
import com.torrazo.controls.MgTabControl;
import com.torrazo.controls.TableControl;

/** Routes a view's event to the handler of its kind of view. */
public class GuiEventsProcessor {
	private static GuiEventsProcessor instance;

	public static GuiEventsProcessor getInstance() {
		if (instance == null)
			instance = new GuiEventsProcessor();
		return instance;
	}

	public void handleEvent(Event event, Object src, Object arg) {
		// The checks run in this order, so a view that is of more than one of these types goes to
		// the first match.
		if (src instanceof FormLayout)
			FormEventHandler.getInstance().handleEvent(event, src, arg);
		else if (src instanceof TableControl)
			TableHandler.getInstance().handleEvent(event, src, arg);
		else if (src instanceof MgTabControl)
			TabHandler.getInstance().handleEvent(event, src, arg);
		else
			DefaultHandler.getInstance().handleEvent(event, src, arg);
	}
}
