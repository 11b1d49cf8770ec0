package engine.core.manager.data.fields;

/**
 * Items a choice control takes from a data source, shown after the control's own items: their
 * values and display texts.
 */
public class ItemCatalog {
	private final String[] items;
	private final String[] displayItems;

	public ItemCatalog(String[] items, String[] displayItems) {
		this.items = items;
		this.displayItems = displayItems;
	}

	public String[] getItems() {
		return items;
	}

	public String[] getDisplayItems() {
		return displayItems;
	}

	public String getItem(int index) {
		return hasItem(index) ? items[index] : "";
	}

	public boolean hasItem(int index) {
		return index >= 0 && index < items.length;
	}

	// the display text of the item with the value; the value itself when the catalog has no such item
	public String getDisplayText(String value, boolean isNull) {
		int index = findIndexes(value, false, isNull, null, null, false)[0];
		return index >= 0 && index < displayItems.length ? displayItems[index] : value;
	}

	// short name, as the tree nodes use it
	public String a(String value, boolean isNull) {
		return getDisplayText(value, isNull);
	}

	/**
	 * The indexes of the value (of each comma separated part when multiSelect) among the control's
	 * values followed by the catalog's items; -1 for a part not found. Numeric items are compared
	 * as numbers.
	 */
	public int[] findIndexes(String value, boolean isVector, boolean isNull, String[] values, NumericValue[] numbers,
			boolean multiSelect) {
		if (value == null || isNull)
			return new int[] {-1};
		String[] parts = multiSelect || isVector ? value.split(",") : new String[] {value};
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			result[i] = find(parts[i], values, numbers);
		return result;
	}

	private int find(String value, String[] values, NumericValue[] numbers) {
		int count = values == null ? 0 : values.length;
		NumericValue number = numbers != null ? new NumericValue(value) : null;
		for (int i = 0; i < count; i++) {
			boolean match = number != null && numbers[i] != null ? number.equals(numbers[i])
					: values[i] != null && values[i].trim().equals(value.trim());
			if (match)
				return i;
		}
		for (int i = 0; i < items.length; i++)
			if (items[i].trim().equals(value.trim()))
				return count + i;
		return -1;
	}
}
