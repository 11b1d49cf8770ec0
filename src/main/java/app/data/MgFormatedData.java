package app.data;

import app.rtf.FieldType;

import com.torrazo.unipaas.management.gui.ControlBase;

import engine.core.manager.data.fields.DataField;
import engine.core.manager.data.tasks.TaskContext;

/**
 * A field as a tree node's row shows it: its value written back to the task, the texts of the
 * task's other fields, and whether a change asks for the node to be rebuilt.
 */
public class MgFormatedData extends DataField {
	private boolean rebuild;

	public MgFormatedData(TaskContext task, FieldType type, int size, boolean nullable, String nullValue) {
		super(task, type, size, nullable, nullValue);
	}

	// a changed value marks the row for rebuilding
	public void setValue(String value, boolean isNull, boolean recompute, boolean fromUser, boolean fromServer) {
		String old = getValue(false);
		String stored = isNull ? null : value;
		if (old == null ? stored != null : !old.equals(stored))
			rebuild = true;
		getTask().setFieldValue(this, stored, fromServer);
	}

	public String getDisplayValue(boolean nullDisplay) {
		return getValue(nullDisplay);
	}

	// shows the task's value again in the control last used for the field
	public void refresh() {
		rebuild = false;
		ControlBase control = getCurrentControl();
		if (control != null)
			control.refreshDisplay(true);
	}

	public boolean needsRebuild() {
		return rebuild;
	}

	// text of another field of the task, null when the task has no such field
	public String getTextAt(int fieldId) {
		Object field = getTask().getFieldById(fieldId);
		return field instanceof DataField ? ((DataField) field).getValue(true) : null;
	}

	public boolean isEnabledAt(int fieldId) {
		Object field = getTask().getFieldById(fieldId);
		return field instanceof DataField && ((DataField) field).isUpdatable();
	}

	public ControlBase H() {
		return getCurrentControl();
	}

	public String l() {
		return getValue(true);
	}
}
