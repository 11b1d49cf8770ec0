package ui.layout.table;

/** Converts horizontal and vertical positions between a cell and its layout. */
public interface PositionConverter {
	int toRelativeX(int absoluteLeft);

	int toAbsoluteLeft(int x);

	int toAbsoluteTop(int y);
}
