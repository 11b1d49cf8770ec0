package com.torrazo.unipaas.gui;

/** Where the active window is located after an external launch; the launcher uses none yet. */
public enum WindowLocateMode {
}
