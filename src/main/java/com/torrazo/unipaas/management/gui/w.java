package com.torrazo.unipaas.management.gui;

import app.ui.tree.ControlInfo;

// Short names of PropertySet (which implements it).
public interface w {
	ControlInfo get(int id);

	int size();

	ControlInfo getAt(int index);

	default ControlInfo b(int id) {
		return get(id);
	}

	default int b() {
		return size();
	}

	default ControlInfo a(int index) {
		return getAt(index);
	}
}
