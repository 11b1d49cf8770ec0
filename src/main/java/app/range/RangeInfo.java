package app.range;

import app.task.Task;

import java.util.ArrayList;
import java.util.Arrays;

// The range filter of a node (property 126): its name, task and the columns that refresh it.
public class RangeInfo {
	private String filterName;
	private Task task;
	private final ArrayList<String> refreshColumns = new ArrayList<>();

	public void init(String filterName, Task task) {
		this.filterName = filterName;
		this.task = task;
	}

	// comma separated column names
	public void setRefreshColumns(String columns) {
		refreshColumns.clear();
		for (String column : Arrays.asList(columns.split(",")))
			if (column.trim().length() > 0)
				refreshColumns.add(column.trim());
	}

	public String getFilterName() {
		return filterName;
	}

	public Task getTask() {
		return task;
	}

	public ArrayList<String> getRefreshColumns() {
		return refreshColumns;
	}
}
