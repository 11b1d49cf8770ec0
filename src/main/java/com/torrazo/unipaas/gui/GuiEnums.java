package com.torrazo.unipaas.gui;

/** Enumerations of window and control settings, by their property values. */
public class GuiEnums {

	/** Where a window opens (property value 1-4). */
	public enum WindowPosition {
		CUSTOMIZED(1), DEFAULT(2), CENTERED_TO_PARENT(3), CENTERED_TO_DESKTOP(4);

		private final int value;

		WindowPosition(int value) {
			this.value = value;
		}

		/** Unknown values give DEFAULT. */
		public static WindowPosition fromInt(int value) {
			for (WindowPosition position : values())
				if (position.value == value)
					return position;
			return DEFAULT;
		}
	}

	/** How a check box is drawn (style property value 1-4). */
	public enum CheckboxMainStyle {
		CHECKBOX_MAIN_STYLE_BOX(1), CHECKBOX_MAIN_STYLE_BUTTON(2), CHECKBOX_MAIN_STYLE_SWITCH(3),
		CHECKBOX_MAIN_STYLE_TWO_STATE_BUTTON(4);

		private final int value;

		CheckboxMainStyle(int value) {
			this.value = value;
		}

		/** Unknown values give a box. */
		public static CheckboxMainStyle fromInt(int value) {
			for (CheckboxMainStyle style : values())
				if (style.value == value)
					return style;
			return CHECKBOX_MAIN_STYLE_BOX;
		}
	}
}
