package com.torrazo.unipaas.gui;

// Result of a rich-text alignment request, passed on to the GUI layer as is.
public class c {
}
