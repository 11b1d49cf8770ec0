package com.torrazo.unipaas.gui.low;

import android.view.View;
import android.widget.TextView;

import app.ui.tree.PropertyHolder;

import com.torrazo.unipaas.gui.ControlFlag;
import com.torrazo.unipaas.gui.ControlType;

import ui.layout.table.LayoutItem;

/**
 * A repeatable control (one shown on every row of its container): it keeps the control's
 * definition and value and creates its native view when first asked for it.
 */
public class ControlBuilder implements LayoutItem {
	protected final ControlType type;
	protected final PropertyHolder controlProp;
	protected final View parent;
	protected View view;
	protected View editView;
	protected String value;

	public ControlBuilder(ControlType type, PropertyHolder controlProp, View parent) {
		this.type = type;
		this.controlProp = controlProp;
		this.parent = parent;
	}

	/**
	 * The builder of a repeatable control in parent, recorded as the control's object; its rows
	 * place it, so x and y stay 0.
	 */
	public static ControlBuilder build(ControlType type, PropertyHolder controlProp, View parent, int x, int y) {
		ControlBuilder builder = new ControlBuilder(type, controlProp, parent);
		BaseViewFactory.register(builder, controlProp, ViewLookup.getInstance().getInfo(parent));
		return builder;
	}

	/** The native view, created on first use without attaching it to the parent. */
	public View getView() {
		if (view == null) {
			int ctrlIndex = type == ControlType.CREATE_CHECK_BOX ? controlProp.getStyle().getValue() : 0;
			view = (View) GuiUtils.createControl(type, ctrlIndex, parent, controlProp, null, null, 0, false, true, null, 0,
					null, true, ControlFlag.NONE);
			if (value != null && view instanceof TextView)
				((TextView) view).setText(value);
		}
		return view;
	}

	/** The edit view while the value is being typed in, else null. */
	public View getEditView() {
		return editView;
	}

	public void setValue(String value) {
		this.value = value;
		if (view instanceof TextView)
			((TextView) view).setText(value);
	}
}
