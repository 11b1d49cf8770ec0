/*
 * Holds one task's form as a list of controls addressed by their add order, with the form's table
 * control, the controls on its rows, its containers and contained controls, the current table line
 * and page size, the widest column seen, and the popup control opened on it. Lookups by index and
 * name read the same list, so the order of addControl calls fixes every control's index. The
 * form's own properties live in a separate set that findProperty only reads and getProperty fills
 * with an empty property on first request.
 */
package com.torrazo.unipaas.management.gui;

import app.client.tree.MenuContext;
import app.ui.tree.PropertyHolder;

import com.torrazo.unipaas.gui.ViewBounds;

import engine.core.gui.props.ParentForm;
import engine.core.gui.props.PropertyValue;
import engine.core.manager.data.tasks.TaskContext;

import java.util.ArrayList;

/**
 * The controls of a task's form, by index, with its table, row and container controls, the
 * current table line, the popup opened on it and the form's own properties.
 */
public class FormBase extends q implements ParentForm, MenuContext {
	/**
	 * Index order is addControl order, shared by getControlAt, indexOf and getTableColumns.
	 */
	private final ArrayList<ControlBase> controls = new ArrayList<>();
	private final ArrayList<ControlBase> rowControls = new ArrayList<>();
	private final ArrayList<ControlBase> containedControls = new ArrayList<>();
	private final ArrayList<ControlBase> containers = new ArrayList<>();
	/**
	 * The form's own properties, kept apart from the controls' properties.
	 */
	private final PropertySet properties = new PropertySet(null);
	private ControlBase tableControl;
	private ControlBase popupControl;
	private int currentLine;
	private int rowsInPage;
	private int maxColumn;
	private boolean initialized;
	private boolean closing;
	public int imageListSize;

	public FormBase(TaskContext task) {
		super(task);
	}

	@Override
	public TaskContext getContext() {
		return getTask();
	}

	public boolean hasTask() {
		return getTask() != null;
	}

	public void addControl(ControlBase control) {
		controls.add(control);
	}

	@Override
	public ControlBase getControlAt(int index) {
		// An index outside the list gives null rather than an exception: with three controls,
		// index 3 or -1 gives null.
		return index >= 0 && index < controls.size() ? controls.get(index) : null;
	}

	// the control of that name, null when there is none
	@Override
	public ControlBase getControl(String name) {
		// A null name matches nothing; with duplicate names the first control added wins.
		for (ControlBase control : controls)
			if (name != null && name.equals(control.getName()))
				return control;
		return null;
	}

	@Override
	public int getControlCount() {
		return controls.size();
	}

	@Override
	public int indexOf(ControlBase control) {
		return controls.indexOf(control);
	}

	@Override
	public int getCurrentLine() {
		return currentLine;
	}

	public void setCurrentLine(int line) {
		currentLine = line;
	}

	// the subform control this form is shown in
	@Override
	public ControlBase getParent() {
		return getSubFormCtrl();
	}

	@Override
	public boolean hasParent() {
		return isSubForm();
	}

	public FormBase getTopForm() {
		return (FormBase) getTopMostForm();
	}

	@Override
	public ControlBase getTableControl() {
		return tableControl;
	}

	public void setTableControl(ControlBase table) {
		tableControl = table;
	}

	public void addRowControl(ControlBase control) {
		rowControls.add(control);
	}

	public void addContainedControl(ControlBase control) {
		containedControls.add(control);
	}

	public void addContainer(ControlBase control) {
		containers.add(control);
	}

	// the container control holding the control, if any
	public ControlBase getContainerControl(ControlBase control) {
		// A control with a container keeps that container as its value object; one without gives
		// null.
		return control.hasContainer() ? (ControlBase) control.getValueObject() : null;
	}

	// the column controls of the form's table
	public ArrayList<PropertyHolder> getTableColumns() {
		ArrayList<PropertyHolder> columns = new ArrayList<>();
		// Built anew on each call from the controls whose isColumn holds, in index order, so
		// changes to the result do not reach the form.
		for (ControlBase control : controls)
			if (control.isColumn())
				columns.add(control);
		return columns;
	}

	public int getRowsInPage() {
		return rowsInPage;
	}

	public void setRowsInPage(int rows) {
		rowsInPage = rows;
	}

	public void setMaxColumn(int column) {
		// Keeps the largest column ever passed: setting 5 then 3 leaves 5, so the value never goes
		// down.
		maxColumn = Math.max(maxColumn, column);
	}

	public int getMaxColumn() {
		return maxColumn;
	}

	// sizes arrive in the units the form is laid out in
	public int toOrgWidth(long size, boolean horizontal) {
		// The size is returned as given, only narrowed to int.
		return (int) size;
	}

	public ViewBounds applyBounds(ViewBounds bounds) {
		// Converts the four fields in place and returns the same object it was given.
		bounds.x = toOrgWidth(bounds.x, true);
		bounds.y = toOrgWidth(bounds.y, false);
		bounds.width = toOrgWidth(bounds.width, true);
		bounds.height = toOrgWidth(bounds.height, false);
		return bounds;
	}

	public boolean hasOpenedPopup() {
		// An open popup is only a recorded control, so openPopup(null) leaves the form with none
		// open.
		return popupControl != null;
	}

	public void openPopup(ControlBase control) {
		popupControl = control;
	}

	public void closePopup() {
		popupControl = null;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public boolean isClosing() {
		return closing;
	}

	public void setClosing(boolean closing) {
		this.closing = closing;
	}

	public PropertyValue findProperty(int id) {
		return properties.get(id);
	}

	// the form's property, created empty when missing
	public PropertyValue getProperty(int id) {
		PropertyValue prop = properties.get(id);
		// A missing property is created empty and added to the set, so a later findProperty for
		// the same id finds it instead of null.
		if (prop == null) {
			prop = new PropertyValue(id, null, null);
			properties.add(prop, false);
		}
		return prop;
	}
}
