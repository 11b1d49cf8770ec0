package com.torrazo.controls.ProgressDialog;

/** A progress dialog that shows itself after a delay unless cancelled first. */
public interface DelayedProgress {
	void cancelDelayedShow();
}
