/*
 * Maps each of nine content alignments, a vertical position (top, middle, bottom) crossed with a
 * horizontal one (left, center, right), to the OR of the matching Android Gravity flags.
 */
package com.magic.java.elemnts;

import android.view.Gravity;

/** Content alignments and the Android gravity of each. */
public class ContentAlignmentEnum {
	public enum ContentAlignment {
		TOP_LEFT(Gravity.TOP | Gravity.LEFT),
		TOP_CENTER(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
		TOP_RIGHT(Gravity.TOP | Gravity.RIGHT),
		MIDDLE_LEFT(Gravity.CENTER_VERTICAL | Gravity.LEFT),
		/**
		 * Gravity.CENTER already combines CENTER_VERTICAL and CENTER_HORIZONTAL, so one flag
		 * covers both axes.
		 */
		MIDDLE_CENTER(Gravity.CENTER),
		MIDDLE_RIGHT(Gravity.CENTER_VERTICAL | Gravity.RIGHT),
		BOTTOM_LEFT(Gravity.BOTTOM | Gravity.LEFT),
		BOTTOM_CENTER(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
		BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.RIGHT);

		private final int gravity;

		ContentAlignment(int gravity) {
			this.gravity = gravity;
		}

		/**
		 * The combined Gravity bit mask, in the form Android views take for their gravity.
		 */
		public int getGravity() {
			return gravity;
		}
	}
}
