/*
 * Handles menu events. MENU_OPENING opens the host form's menu only when ErrorReporter allows it.
 * MENU_ITEM_SELECTED resolves the item's control info and host form and reports the selection.
 * DISPOSED on a MyForm tears down the main, context and options menus tied to the window's current
 * menu, destroying each item instance before its menu. findHostView decides which view counts as
 * the host for a given source.
 */
package com.torrazo.unipaas.gui.low;

import android.view.View;

import com.torrazo.controls.MgNavigationDrawer;
import com.torrazo.controls.MyForm;
import com.torrazo.core.EmptyWindow;
import com.torrazo.unipaas.gui.ControlInfo;
import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.unipaas.management.gui.MenuItem2;
import com.torrazo.unipaas.management.gui.MgMenu;

import app.ui.tree.ViewBase;
import app.menu.ErrorReporter;

import java.util.Iterator;

public class MenuHandler extends BaseEventHandler {
	private static MenuHandler instance;
	
	public static MenuHandler getInstance() {
		if (instance == null) {
			instance = new MenuHandler();
		}
		return instance;
	}
	
	private void dispatchMenuItem(Object context) {
		View src = (View) context;
		// The source must be a View whose tag is a ViewTag. Items without control info are
		// ignored.
		ViewTag tag = (ViewTag)src.getTag();
		ControlInfo ctrlInfo = tag.getControlInfo();
		if (ctrlInfo == null) 
			return;
		
		View hostView = findHostView(context);		
		// Assumes the host view has view info registered; a missing entry fails here.
		ViewBase form = ViewLookup.getInstance().getViewInfo(hostView).getViewBase();
		
		ErrorReporter.onMenuItemSelected(ctrlInfo, form, false);
	}
	
	@Override
	public void handleEvent(Event event, Object src, Object arg) {
		switch (event) {
		case MENU_OPENING:
			ViewInfo viewInfo = ViewLookup.getInstance().getInfo((View) src);
			if (viewInfo != null) {
				// The menu opens only when the reporter approves; otherwise the event is dropped.
				if (ErrorReporter.shouldOpenMenu(viewInfo.getTarget(), viewInfo.getOwner())) {
					View formView = BaseViewFactory.findHost((View) src);
					BaseViewFactory.openMenu(formView);
				}
			}
			return;
		case MENU_ITEM_SELECTED:
			dispatchMenuItem(src);
			break;
			
		case DISPOSED:
			viewInfo = ViewLookup.getInstance().getInfo(src);
			if (viewInfo != null && src instanceof MyForm) {
				// The form's context must be an EmptyWindow, whose current menu keys all three
				// menu lookups below.
				EmptyWindow win = (EmptyWindow) ((MyForm)src).getContext();
				MgMenu menu = ErrorReporter.getMenu(win.getCurrentMenu());
				MgMenu contextMenu = ErrorReporter.getContextMenu(win.getCurrentMenu());
				MgMenu optionsMenu = ErrorReporter.getOptionsMenu(win.getCurrentMenu());
				Iterator<MenuItem2> items;
				if (menu != null) {
					items = menu.itemsIterator();
					while (items.hasNext()) 
						items.next().destroyMenuInstance(win.getCurrentMenu(), MenuStyle.MENU_STYLE_CONTEXT);
					menu.destroyMenu((ViewBase) win.getCurrentMenu(), null);
				}
				// Skipped when the context menu is the same object as the main menu, so that menu
				// is not destroyed twice.
				if (contextMenu != null && contextMenu != menu) {
					items = contextMenu.itemsIterator();
					while (items.hasNext()) 
						items.next().destroyMenuInstance(win.getCurrentMenu(), MenuStyle.MENU_STYLE_CONTEXT);
					contextMenu.destroyMenu((ViewBase) win.getCurrentMenu(), null);
				}
				// The options menu is skipped when it is the same object as either of the other two.
				if (optionsMenu != null && optionsMenu != menu && optionsMenu != contextMenu) {
					items = optionsMenu.itemsIterator();
					while (items.hasNext()) 
						items.next().destroyMenuInstance(win.getCurrentMenu(), MenuStyle.MENU_STYLE_CONTEXT);
					optionsMenu.destroyMenu((ViewBase) win.getCurrentMenu(), null);
				}
			}
		}
	}
	
	private View findHostView(Object context) {
		// Order matters: a MyForm is its own host and must be tested before the generic View case,
		// which would return its parent instead.
		if (context instanceof MyForm)
			return (View) context;
		if (context instanceof MgNavigationDrawer)
			return ((MgNavigationDrawer)context).getForm();
		if (context instanceof View)
			return (View) ((View)context).getParent();
		
		ViewLookup lookup = ViewLookup.getInstance();
		ViewInfo viewInfo = lookup.getInfo(context);
		
		// For a source that is not a View, the host is the parent of the view that displays the
		// source's container control.
		return (View) ((View) lookup.findView(viewInfo.getContainer().getControl())).getParent();
	}
}
