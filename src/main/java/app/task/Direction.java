package app.task;

// Direction of a focus move between nodes.
public enum Direction {
	FORE, BACK
}
