package com.torrazo.unipaas.gui;

/** Window transition animations; an intent carries one as its ordinal. */
public enum TransitionAnimation {
	DEFAULT,
	FADE,
	SLIDE;

	/** The animation resource for entering or leaving a window, 0 for none. */
	public static int getAnimationResource(TransitionAnimation animation, boolean enter) {
		switch (animation) {
			case FADE:
				return enter ? android.R.anim.fade_in : android.R.anim.fade_out;
			case SLIDE:
				return enter ? android.R.anim.slide_in_left : android.R.anim.slide_out_right;
			default:
				return 0;
		}
	}
}
