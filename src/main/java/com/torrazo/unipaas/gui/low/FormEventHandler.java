/*
 * Routes form events to the client. A placement layout is applied through the form's list item, or
 * retried later until that item exists. Closing, disposal and resize-end are reported to
 * ErrorReporter. The back key and F1 to F12 are queued as keyboard events on the form. After the
 * switch, every event also goes to DefaultHandler.processEvent. attachListeners wires long clicks
 * to handleLongClick and blocks touches while the application filter is disabled.
 */
package com.torrazo.unipaas.gui.low;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.torrazo.controls.FormLayout;
import com.torrazo.controls.MyForm;
import com.torrazo.controls.Subform;
import com.torrazo.core.CoreApplication;
import com.torrazo.unipaas.gui.KeyModifier;
import com.torrazo.unipaas.management.gui.ControlForm;

import app.client.ClientManager;
import app.ui.tree.ViewBase;
import app.menu.ErrorReporter;
import ui.layout.table.ListItem;

public class FormEventHandler extends BaseEventHandler {
	private static FormEventHandler instance = null;

	private FormEventHandler() {
	}

	/**
	 * Lazily creates the single handler on first call.
	 */
	static public FormEventHandler getInstance() {
		if (instance == null)
			instance = new FormEventHandler();
		return instance;
	}

	@Override
	public void handleEvent(Event event, Object src, Object arg) {
		ViewInfo viewInfo = ViewLookup.getInstance().getInfo(src);
		// target is null when the source has no registered view info. Every case below, and
		// DefaultHandler, must cope with that.
		ViewBase target = viewInfo != null ? viewInfo.getViewBase() : null;
		// The cast runs for every event, so src must always be a FormLayout, even for events that
		// do not use form.
		FormLayout form = (FormLayout) src;
		switch (event) {
		case PLACEMENT_LAYOUT:{
			ViewTag tag = (ViewTag)((View)src).getTag();
			ListItem scrollItem = tag.getListItem();
			// A form whose tag has no list item yet cannot be placed. A MyForm re-sends this same
			// event to itself every 100 ms until a list item appears, while a Subform only sets
			// pendingLayout for a later pass.
			if (scrollItem != null) {
				scrollItem.applyPlacement(src, arg);
			} else if (src instanceof MyForm) {
				final MyForm f = (MyForm) src;
				// Building the Handler on the main looper makes the retry run on the UI thread.
				Handler h = new Handler(CoreApplication.getInstance().getMainLooper());
				h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						FormEventHandler.getInstance().handleEvent(Event.PLACEMENT_LAYOUT,f, null);
					}
				}, 100);
			} else if (src instanceof Subform) {
				((Subform)src).pendingLayout = true;
			}
			break;
		}
		case CLOSING:
			ErrorReporter.onClosing(target);
			break;
		
		case DISPOSED:
			ErrorReporter.onDisposed(target);
			break;
		
		case RESIZE_END:
			// Resize-end is reported only for the form that is current; resizes of other forms are
			// not reported.
			if (GuiUtils.getCurrentForm() == form) 
				ErrorReporter.onResizeEnd(target);
			break;
		
		case BACK_PRESSED:
			try {
				// Back is queued as key code 27 (Escape) with no modifier. If queuing fails, the
				// stack trace is printed and the event still reaches DefaultHandler below.
				ClientManager.getInstance().getEventsQueue().addKeyboardEvent((ControlForm) target, null,
						KeyModifier.MODIFIER_NONE, 27, 0, 0, null,
						null, false, "-1", 2003);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
		case F1_KEY_PRESSED:
			try {
				// The function keys map to consecutive codes starting at 112 for F1. For example,
				// F5 gives 112 + 4 = 116, and F12 gives 123. All other arguments are identical to
				// the back key.
				ClientManager.getInstance().getEventsQueue().addKeyboardEvent((ControlForm) target, null,
						KeyModifier.MODIFIER_NONE, 112, 0, 0, null,
						null, false, "-1", 2003);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
		case F2_KEY_PRESSED:
			try {
				ClientManager.getInstance().getEventsQueue().addKeyboardEvent((ControlForm) target, null,
						KeyModifier.MODIFIER_NONE, 113, 0, 0, null,
						null, false, "-1", 2003);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
		case F3_KEY_PRESSED:
			try {
				ClientManager.getInstance().getEventsQueue().addKeyboardEvent((ControlForm) target, null,
						KeyModifier.MODIFIER_NONE, 114, 0, 0, null,
						null, false, "-1", 2003);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
		case F4_KEY_PRESSED:
			try {
				ClientManager.getInstance().getEventsQueue().addKeyboardEvent((ControlForm) target, null,
						KeyModifier.MODIFIER_NONE, 115, 0, 0, null,
						null, false, "-1", 2003);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
		case F5_KEY_PRESSED:
			try {
				ClientManager.getInstance().getEventsQueue().addKeyboardEvent((ControlForm) target, null,
						KeyModifier.MODIFIER_NONE, 116, 0, 0, null,
						null, false, "-1", 2003);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
		case F6_KEY_PRESSED:
			try {
				ClientManager.getInstance().getEventsQueue().addKeyboardEvent((ControlForm) target, null,
						KeyModifier.MODIFIER_NONE, 117, 0, 0, null,
						null, false, "-1", 2003);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
		case F7_KEY_PRESSED:
			try {
				ClientManager.getInstance().getEventsQueue().addKeyboardEvent((ControlForm) target, null,
						KeyModifier.MODIFIER_NONE, 118, 0, 0, null,
						null, false, "-1", 2003);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
		case F8_KEY_PRESSED:
			try {
				ClientManager.getInstance().getEventsQueue().addKeyboardEvent((ControlForm) target, null,
						KeyModifier.MODIFIER_NONE, 119, 0, 0, null,
						null, false, "-1", 2003);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
		case F9_KEY_PRESSED:
			try {
				ClientManager.getInstance().getEventsQueue().addKeyboardEvent((ControlForm) target, null,
						KeyModifier.MODIFIER_NONE, 120, 0, 0, null,
						null, false, "-1", 2003);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
		case F10_KEY_PRESSED:
			try {
				ClientManager.getInstance().getEventsQueue().addKeyboardEvent((ControlForm) target, null,
						KeyModifier.MODIFIER_NONE, 121, 0, 0, null,
						null, false, "-1", 2003);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
		case F11_KEY_PRESSED:
			try {
				ClientManager.getInstance().getEventsQueue().addKeyboardEvent((ControlForm) target, null,
						KeyModifier.MODIFIER_NONE, 122, 0, 0, null,
						null, false, "-1", 2003);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
		case F12_KEY_PRESSED:
			try {
				ClientManager.getInstance().getEventsQueue().addKeyboardEvent((ControlForm) target, null,
						KeyModifier.MODIFIER_NONE, 123, 0, 0, null,
						null, false, "-1", 2003);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Runs after every case, including unlisted events, and passes the looked-up viewInfo,
		// which may be null.
		DefaultHandler.getInstance().processEvent(event, src, arg, viewInfo);
	}

	public void attachListeners(View view) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return handleLongClick(v);
			}
		});

		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so while the filter is disabled the view gets
				// no touches. When it is enabled, false lets normal touch handling continue.
				return !CoreApplication.getInstance().getFilter().isEnabled();
			}
		});
	}
}
