package engine.core.manager.data.fields;

import java.util.ArrayList;

// Builds the stored text of a vector field: its cells, comma separated (a null cell is empty).
public class ListBuilder {
	private final DataField field;
	private final ArrayList<String> cells = new ArrayList<>();

	public ListBuilder(DataField field) {
		this.field = field;
	}

	// cells are numbered from 1
	public void set(int index, String value, boolean isNull) {
		while (cells.size() < index)
			cells.add("");
		cells.set(index - 1, isNull || value == null ? "" : value);
	}

	@Override
	public String toString() {
		return String.join(",", cells);
	}
}
