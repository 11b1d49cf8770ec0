package com.torrazo.unipaas.management.gui;

import app.util.xml.XmlParser;

import engine.core.gui.props.PropertyValue;
import engine.core.manager.AppContext;

import java.util.ArrayList;
import java.util.HashMap;

// The properties of a control or form, by id, in the order they were added.
public class PropertySet implements w {
	private final ControlContract parent;
	private final HashMap<Integer, PropertyValue> byId = new HashMap<>();
	private final ArrayList<PropertyValue> list = new ArrayList<>();
	private int rowCount;

	public PropertySet(ControlContract parent) {
		this.parent = parent;
	}

	@Override
	public PropertyValue get(int id) {
		return byId.get(id);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public PropertyValue getAt(int index) {
		return list.get(index);
	}

	public boolean contains(int id) {
		return byId.containsKey(id);
	}

	// replaces a property of the same id unless keepExisting
	public void add(PropertyValue prop, boolean keepExisting) {
		PropertyValue old = byId.get(prop.getId());
		if (old != null) {
			if (keepExisting)
				return;
			list.remove(old);
		}
		byId.put(prop.getId(), prop);
		list.add(prop);
	}

	public void set(int id, String value, ControlContract owner, char ownerType) {
		PropertyValue prop = byId.get(id);
		if (prop == null)
			add(new PropertyValue(id, value, owner), false);
		else
			prop.setValue(value);
	}

	/**
	 * Reads one <prop id=".." val=".."/> tag at the response reader's index.
	 */
	public void parse(ControlContract owner, char ownerType) {
		XmlParser parser = AppContext.xmlParser();
		HashMap<String, String> attributes = parser.readAttributes();
		String id = attributes.get("id");
		if (id != null)
			set(XmlParser.toInt(id), attributes.get("val"), owner, ownerType);
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	/**
	 * Sends every property to the view (all of them when forced, else the changed ones). Returns
	 * false when one of them failed.
	 */
	public boolean refreshDisplay(boolean force, boolean skipRepeatable, boolean onlyRepeatable) {
		boolean ok = true;
		for (PropertyValue prop : new ArrayList<>(list)) {
			boolean repeatable = PropertyValue.isRepeatable(prop.getId());
			if ((onlyRepeatable && !repeatable) || (skipRepeatable && repeatable))
				continue;
			try {
				prop.refreshDisplay(force || parent == null || parent.isFirstRefresh());
			} catch (RuntimeException e) {
				ok = false;
			}
		}
		return ok;
	}
}
