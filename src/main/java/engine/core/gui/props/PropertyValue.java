package engine.core.gui.props;

import app.menu.LocationProvider;
import app.ui.tree.ControlInfo;

import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.gui.ViewBounds;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.ControlContract;

import java.util.HashMap;

/**
 * One property (id and text value) of a control or form. Repeatable properties of controls in
 * table rows keep a value per row.
 */
public class PropertyValue implements ControlInfo {
	private final int id;
	private final ControlContract parent;
	private String value;
	private boolean set;
	private boolean modified;
	private final HashMap<Integer, String> rowValues = new HashMap<>();

	public PropertyValue(int id, String value, ControlContract parent) {
		this.id = id;
		this.parent = parent;
		setValue(value);
	}

	public void setValue(String value) {
		if (this.value == null ? value != null : !this.value.equals(value))
			modified = true;
		this.value = value;
		set = value != null;
		if (parent != null && parent.getForm() != null && isRepeatable(id))
			rowValues.put(parent.getForm().getCurrentLine(), value);
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getText() {
		return value;
	}

	public String getString() {
		return value;
	}

	@Override
	public int getValue() {
		return getInt();
	}

	public boolean isSet() {
		return set;
	}

	@Override
	public boolean isModified() {
		return modified;
	}

	public int getInt() {
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public int getIntValue() {
		return getInt();
	}

	public int getComputedInt() {
		return getInt();
	}

	// "1", "Y" or "true"
	public boolean isTrue() {
		return value != null && (value.equals("1") || value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true"));
	}

	@Override
	public boolean getBoolValue() {
		return isTrue();
	}

	public boolean evaluateBoolean() {
		return isTrue();
	}

	// the comma separated parts of the value
	public String[] getValues() {
		return value == null ? new String[0] : value.split(",");
	}

	public String getValueAt(int line) {
		String rowValue = rowValues.get(line);
		return rowValue != null ? rowValue : value;
	}

	/**
	 * Sends the property to the control's view: visibility (61) and enabling (62) go through the
	 * control, which applies them to its children too; a label's text (19) goes as the view's text,
	 * an item list (45) as the control's items. Does nothing unless forced or changed.
	 */
	public void refreshDisplay(boolean force) {
		if (!force && !modified)
			return;
		modified = false;
		if (!(parent instanceof ControlBase))
			return;
		ControlBase control = (ControlBase) parent;
		if (id == 61)
			control.applyBoolProperty(id, ControlType.PROP_SET_VISIBLE, control.getBoolProperty(id, true), true);
		else if (id == 62)
			control.applyBoolProperty(id, ControlType.PROP_SET_ENABLE, control.getBoolProperty(id, true), true);
		else if (id == 19)
			LocationProvider.send(ControlType.PROP_SET_TEXT, control, control.getRowIndexFor(false), value);
		else if (id == 45)
			control.refreshItemsList(control.getRowIndexFor(false), true);
	}

	// properties that may differ from row to row of a table
	public static boolean isRepeatable(int id) {
		return id == 61 || id == 62 || id == 315 || id == 269 || id == 53;
	}

	// the placement (21-24) of the control, converted by its form
	public static ViewBounds computeBounds(ControlBase control) {
		ViewBounds bounds = new ViewBounds();
		bounds.x = control.getProperty(21).getInt();
		bounds.y = control.getProperty(22).getInt();
		bounds.width = control.getProperty(23).getInt();
		bounds.height = control.getProperty(24).getInt();
		return control.getForm().applyBounds(bounds);
	}
}
