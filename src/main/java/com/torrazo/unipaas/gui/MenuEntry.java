package com.torrazo.unipaas.gui;

import com.torrazo.unipaas.gui.low.GuiComponent;
import com.torrazo.unipaas.management.gui.j;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Common part of every menu entry: its kind, texts, image, state flags, parent entry and the GUI
 * components built for it on the forms showing its menu.
 */
public abstract class MenuEntry implements j, ControlInfo {

	public enum MenuType implements r0 {
		INTERNAL_EVENT, USER_EVENT, PROGRAM, OSCOMMAND, MENU, SEPARATOR;

		public static MenuType fromInt(int value) {
			return values()[value];
		}
	}

	public enum ImageType {
		MENU_IMAGE_MENU, MENU_IMAGE_TOOLBAR, MENU_IMAGE_BOTH
	}

	public static class ItemState {
		private boolean visible = true;
		private boolean enabled = true;
		private boolean checked;

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}

	private int id;
	private MenuType type;
	private MenuEntry parent;
	protected String text;
	private String displayText;
	private String imageFile;
	private int imageNumber;
	private ImageType imageType = ImageType.MENU_IMAGE_MENU;
	private int toolbarIndex;
	protected String accelerator;
	protected ItemState itemState = new ItemState();
	private ArrayList<GuiComponent> components = new ArrayList<GuiComponent>();

	/**
	 * Sets an attribute read from the menu table; returns false for a name this class does not know.
	 */
	public boolean setAttribute(String name, String value) {
		if (name.equals("id")) {
			id = Integer.parseInt(value);
		} else if (name.equals("text")) {
			text = value;
		} else if (name.equals("image")) {
			imageFile = value;
		} else if (name.equals("imageNumber")) {
			imageNumber = Integer.parseInt(value);
		} else if (name.equals("imageType")) {
			imageType = ImageType.valueOf(value);
		} else if (name.equals("toolbarIndex")) {
			toolbarIndex = Integer.parseInt(value);
		} else if (name.equals("accelerator")) {
			accelerator = value;
		} else if (name.equals("visible")) {
			itemState.setVisible(Boolean.parseBoolean(value));
		} else if (name.equals("enabled")) {
			itemState.setEnabled(Boolean.parseBoolean(value));
		} else if (name.equals("checked")) {
			itemState.setChecked(Boolean.parseBoolean(value));
		} else {
			return false;
		}
		return true;
	}

	public int getId() {
		return id;
	}

	public MenuType getType() {
		return type;
	}

	public void setType(MenuType type) {
		this.type = type;
	}

	public MenuEntry getParent() {
		return parent;
	}

	public void setParent(MenuEntry parent) {
		this.parent = parent;
	}

	public String getText() {
		return text;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public String getImageFile() {
		return imageFile;
	}

	public void setImageFile(String imageFile) {
		this.imageFile = imageFile;
	}

	public int getImageNumber() {
		return imageNumber;
	}

	public ImageType getImageType() {
		return imageType;
	}

	public int getToolbarIndex() {
		return toolbarIndex;
	}

	public boolean isVisible() {
		return itemState.isVisible();
	}

	public boolean isEnabled() {
		return itemState.isEnabled();
	}

	public boolean isChecked() {
		return itemState.isChecked();
	}

	/**
	 * Sets the stored state flags; a null text keeps the current one.
	 */
	public void setState(boolean visible, boolean enabled, boolean checked, String text) {
		itemState.setVisible(visible);
		itemState.setEnabled(enabled);
		itemState.setChecked(checked);
		if (text != null)
			this.text = text;
	}

	/**
	 * Gives this entry its own state and component list, so that it no longer shares them with
	 * the shallow clone just made of it.
	 */
	protected void onCloned() {
		ItemState state = new ItemState();
		state.setVisible(itemState.visible);
		state.setEnabled(itemState.enabled);
		state.setChecked(itemState.checked);
		itemState = state;
		components = new ArrayList<GuiComponent>(components);
	}

	/**
	 * Returns the component of the entry for the form and style, creating it on first use.
	 */
	public GuiComponent createComponent(Object form, MenuStyle style) {
		GuiComponent comp = getMenuComponent(form, style);
		if (comp == null) {
			comp = new GuiComponent(form, style);
			components.add(comp);
		}
		return comp;
	}

	public GuiComponent getMenuComponent(Object form, MenuStyle style) {
		for (GuiComponent comp : components) {
			if (comp.form == form && comp.style == style)
				return comp;
		}
		return null;
	}

	/**
	 * The components of all forms, toolbar buttons only when asked for.
	 */
	public Collection<GuiComponent> getComponents(boolean withToolbar) {
		return findComponents(null, true, true, withToolbar);
	}

	/**
	 * The components of the form (of every form when null) in the styles asked for; pulldown
	 * stands for every style but context and toolbar.
	 */
	public Collection<GuiComponent> findComponents(Object form, boolean pulldown, boolean context, boolean toolbar) {
		ArrayList<GuiComponent> found = new ArrayList<GuiComponent>();
		for (GuiComponent comp : components) {
			if (form != null && comp.form != form)
				continue;
			boolean wanted = comp.style == MenuStyle.MENU_STYLE_TOOLBAR ? toolbar
					: comp.style == MenuStyle.MENU_STYLE_CONTEXT ? context : pulldown;
			if (wanted)
				found.add(comp);
		}
		return found;
	}

	/**
	 * Drops the components of the form in the style, in every style when it is null.
	 */
	public void destroyMenuInstance(Object form, MenuStyle style) {
		for (int i = components.size() - 1; i >= 0; i--) {
			GuiComponent comp = components.get(i);
			if (comp.form == form && (style == null || comp.style == style))
				components.remove(i);
		}
	}
}
