package ui.layout.table;

/** The item of a control on a row of a list: it places the views that show the control there. */
public interface ListItem extends LayoutItem {
	void applyPlacement(Object view, Object arg);
}
