package com.torrazo.unipaas.management.gui;

import app.ui.tree.ViewBase;

import com.torrazo.unipaas.gui.MenuStyle;

import engine.core.manager.data.tasks.TaskContext;

import java.util.EnumMap;
import java.util.HashMap;

/**
 * A task's form as the menus see it: its task, the subform control holding it, its menu number,
 * its menus by style and the enabled state of its toolbar groups. There are no MDI frames on this
 * platform, so getMdiFrame() is null.
 */
public class ControlForm implements ViewBase {
	private final TaskContext task;
	private ControlBase subFormCtrl;
	private int menuNumber;
	private final EnumMap<MenuStyle, MgMenu> menus = new EnumMap<>(MenuStyle.class);
	private final HashMap<Integer, Boolean> toolbarGroups = new HashMap<>();
	private String imageBase;
	public int lastClickedMenuUid;

	public ControlForm(TaskContext task) {
		this.task = task;
	}

	public TaskContext getTask() {
		return task;
	}

	public ControlBase getSubFormCtrl() {
		return subFormCtrl;
	}

	public void setSubFormCtrl(ControlBase subFormCtrl) {
		this.subFormCtrl = subFormCtrl;
	}

	public boolean isSubForm() {
		return subFormCtrl != null;
	}

	public ControlForm getMdiFrame() {
		return null;
	}

	public boolean isMdiChild() {
		return getMdiFrame() != null;
	}

	// the form holding this one through subform controls, or this one
	public ControlForm getTopMostForm() {
		ControlForm form = this;
		while (form.isSubForm())
			form = form.getSubFormCtrl().getForm();
		return form;
	}

	public int getMenuNumber() {
		return menuNumber;
	}

	// a changed number drops the pulldown menu attached for the old one
	public void setMenuNumber(int menuNumber, boolean refresh) {
		if (refresh || this.menuNumber != menuNumber)
			menus.remove(MenuStyle.MENU_STYLE_PULLDOWN);
		this.menuNumber = menuNumber;
	}

	public MgMenu getMenu(MenuStyle style) {
		return menus.get(style);
	}

	public MgMenu getMenuByStyle(MenuStyle style) {
		return getMenu(style);
	}

	public void setMenu(MenuStyle style, MgMenu menu) {
		if (menu == null)
			menus.remove(style);
		else
			menus.put(style, menu);
	}

	public MgMenu getCurrentMenu() {
		return getMenu(MenuStyle.MENU_STYLE_PULLDOWN);
	}

	public MgMenu getMdiMenu() {
		return getCurrentMenu();
	}

	public boolean isMdiMenu(MgMenu menu) {
		return menu != null && menu == getMdiMenu();
	}

	public boolean hasPulldownMenu() {
		return menuNumber > 0 || getCurrentMenu() != null;
	}

	public boolean hasToolbar() {
		return getMenu(MenuStyle.MENU_STYLE_TOOLBAR) != null;
	}

	public void refreshToolbarButton(int group, boolean enable) {
		toolbarGroups.put(group, enable);
	}

	public boolean isToolbarGroupEnabled(int group) {
		Boolean enabled = toolbarGroups.get(group);
		return enabled == null || enabled;
	}

	public String getImageBase() {
		return imageBase;
	}

	public void setImageBase(String imageBase) {
		this.imageBase = imageBase;
	}
}
