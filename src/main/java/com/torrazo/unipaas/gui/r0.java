package com.torrazo.unipaas.gui;

// Kind of menu asked of a control's context menu (MgMenu.a(r0)).
public interface r0 {
}
