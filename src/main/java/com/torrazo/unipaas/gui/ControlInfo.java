package com.torrazo.unipaas.gui;

/** A menu entry as a view's tag hands it on when the entry is chosen. */
public interface ControlInfo {
}
