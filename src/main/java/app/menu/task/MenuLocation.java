package app.menu.task;

/**
 * Where a program menu item places the form it opens.
 */
public class MenuLocation {
	public final int flags;
	public final int column;
	public final int line;
	public final boolean found;

	public MenuLocation(int flags, int column, int line, boolean found) {
		this.flags = flags;
		this.column = column;
		this.line = line;
		this.found = found;
	}
}
