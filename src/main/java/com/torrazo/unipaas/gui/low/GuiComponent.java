package com.torrazo.unipaas.gui.low;

import com.torrazo.unipaas.gui.MenuStyle;

/**
 * The GUI object built for a menu or a menu entry on one form in one menu style.
 */
public class GuiComponent {
	public final Object form;
	public final MenuStyle style;

	public GuiComponent(Object form, MenuStyle style) {
		this.form = form;
		this.style = style;
	}
}
