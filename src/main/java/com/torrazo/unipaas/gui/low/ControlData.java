package com.torrazo.unipaas.gui.low;

/** Links a native view to the runtime objects behind it: its data view and its menu contexts. */
public class ControlData {
	private Object dataView;
	private Object controlContext;
	private Object formContext;

	public Object getDataView() {
		return dataView;
	}

	public void setDataView(Object dataView) {
		this.dataView = dataView;
	}

	public Object getControlContext() {
		return controlContext;
	}

	public void setControlContext(Object controlContext) {
		this.controlContext = controlContext;
	}

	public Object getFormContext() {
		return formContext;
	}

	public void setFormContext(Object formContext) {
		this.formContext = formContext;
	}
}
