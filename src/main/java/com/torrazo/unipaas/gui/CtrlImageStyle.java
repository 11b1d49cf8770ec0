package com.torrazo.unipaas.gui;

/** How an image is fitted into its box. */
public enum CtrlImageStyle {
	CTRL_IMAGE_STYLE_SCALE_FIT
}
