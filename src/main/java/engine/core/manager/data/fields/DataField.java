package engine.core.manager.data.fields;

import app.rtf.FieldType;

import com.magic.java.elemnts.Holder;
import com.torrazo.unipaas.management.gui.ControlBase;

import engine.core.manager.data.tasks.TaskContext;

import java.util.ArrayList;

/**
 * A field of a task's record; its value is kept by the task. Knows the controls showing it and
 * the one last used.
 */
public class DataField extends FieldPicture {
	private final TaskContext task;
	private final int size;
	private final boolean nullable;
	private final String nullValue;
	private final ArrayList<ControlBase> controls = new ArrayList<>();
	private ControlBase currentControl;

	public DataField(TaskContext task, FieldType type, int size, boolean nullable, String nullValue) {
		super(type, true, false);
		this.task = task;
		this.size = size;
		this.nullable = nullable;
		this.nullValue = nullValue;
	}

	public TaskContext getTask() {
		return task;
	}

	public int getSize() {
		return size;
	}

	public boolean isNullable() {
		return nullable;
	}

	// a null value is shown as the field's null value
	public boolean hasNullDisplay() {
		return nullable && nullValue != null;
	}

	public String getNullValue() {
		return nullValue != null ? nullValue : FieldPicture.getNullDefault(type);
	}

	public String getNullVectorValue() {
		return getNullValue();
	}

	// the task's value; null for a null value unless the null display is asked for
	public String getValue(boolean nullDisplay) {
		Holder<String> value = new Holder<>("");
		Holder<Boolean> isNull = new Holder<>(Boolean.FALSE);
		task.getFieldValue(this, value, isNull);
		if (isNull.value)
			return nullDisplay ? getNullValue() : null;
		return value.value;
	}

	public void addControl(ControlBase control) {
		if (!controls.contains(control))
			controls.add(control);
	}

	public void removeControl(ControlBase control) {
		controls.remove(control);
		if (currentControl == control)
			currentControl = null;
	}

	public void setCurrentControl(ControlBase control) {
		currentControl = control;
	}

	public ControlBase getCurrentControl() {
		return currentControl;
	}
}
