package engine.core;

import java.util.ArrayList;

/**
 * Growable list of per-row or registered objects: get past the end gives null, set past the end
 * grows the list.
 */
public class StateStack {
	private final ArrayList<Object> items = new ArrayList<>();

	public Object get(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	public void set(int index, Object value) {
		if (index >= items.size())
			setSize(index + 1);
		items.set(index, value);
	}

	/** Cuts the list to size entries, or pads it with nulls. */
	public void setSize(int size) {
		while (items.size() > size)
			items.remove(items.size() - 1);
		while (items.size() < size)
			items.add(null);
	}

	public int size() {
		return items.size();
	}

	public void add(Object value) {
		items.add(value);
	}

	public boolean remove(Object value) {
		return items.remove(value);
	}
}
