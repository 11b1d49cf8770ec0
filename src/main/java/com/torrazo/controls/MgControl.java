package com.torrazo.controls;

/** A native control that the runtime describes and tells when its window is ready. */
public interface MgControl {
	void setAccessibilityText(String accessibilityText);

	void onReady();
}
