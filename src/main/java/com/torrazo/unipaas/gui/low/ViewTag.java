package com.torrazo.unipaas.gui.low;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.torrazo.controls.TableControl;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.ControlInfo;
import com.torrazo.unipaas.gui.ControlState;
import com.torrazo.unipaas.management.gui.MenuItem2;

import java.util.ArrayList;
import java.util.HashMap;

import ui.layout.table.ListItem;

/** The tag that every runtime view carries: its control data plus the view-side state. */
public class ViewTag extends ControlData {
	/** Index of a radio panel segment button. */
	public int segmentIndex;
	private final HashMap<View, Object> childMap = new HashMap<View, Object>();
	private final ArrayList<TableControl> tables = new ArrayList<TableControl>();
	private ListItem listItem;
	private View mainView;
	private ControlState controlState;
	private String backgroundImage;
	private BitmapDrawable backgroundDrawable;
	private String imagePath;
	private MgColor imageColor;
	private int imageScale;
	private ControlData menuSource;
	private MenuItem2 selectedMenuItem;

	/** Child views of a form, by view. */
	public HashMap<View, Object> getChildMap() {
		return childMap;
	}

	/** Tables of a form. */
	public ArrayList<TableControl> getTables() {
		return tables;
	}

	public ListItem getListItem() {
		return listItem;
	}

	public void setListItem(ListItem listItem) {
		this.listItem = listItem;
	}

	public View getMainView() {
		return mainView;
	}

	public void setMainView(View mainView) {
		this.mainView = mainView;
	}

	public ControlState getControlState() {
		return controlState;
	}

	public void setControlState(ControlState controlState) {
		this.controlState = controlState;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public BitmapDrawable getBackgroundDrawable() {
		return backgroundDrawable;
	}

	public void setBackgroundDrawable(BitmapDrawable backgroundDrawable) {
		this.backgroundDrawable = backgroundDrawable;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public MgColor getImageColor() {
		return imageColor;
	}

	public void setImageColor(MgColor imageColor) {
		this.imageColor = imageColor;
	}

	/** Number of images side by side in the image file. */
	public int getImageScale() {
		return imageScale;
	}

	public void setImageScale(int imageScale) {
		this.imageScale = imageScale;
	}

	/** The control whose menus this view shows. */
	public ControlData getMenuSource() {
		return menuSource;
	}

	public void setMenuSource(ControlData menuSource) {
		this.menuSource = menuSource;
	}

	/** The menu item chosen on this view, handed on by MenuHandler. */
	public ControlInfo getControlInfo() {
		return selectedMenuItem;
	}

	public void setSelectedMenuItem(MenuItem2 selectedMenuItem) {
		this.selectedMenuItem = selectedMenuItem;
	}
}
