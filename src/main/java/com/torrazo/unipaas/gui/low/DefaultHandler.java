package com.torrazo.unipaas.gui.low;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;

import app.client.ClientManager;
import app.rtf.CommandIds;
import app.ui.tree.TreeNode;

import com.torrazo.controls.MgTabControl;
import com.torrazo.controls.MyForm;
import com.torrazo.richclient.SegmentedControl.MgRadioPanel;
import com.torrazo.unipaas.management.gui.ControlBase;

/** The processing that every view gets after, or instead of, that of its own handler. */
public class DefaultHandler extends BaseEventHandler {
	private static DefaultHandler instance;

	private DefaultHandler() {
	}

	public static DefaultHandler getInstance() {
		if (instance == null)
			instance = new DefaultHandler();
		return instance;
	}

	@Override
	public void handleEvent(Event event, Object src, Object arg) {
		processEvent(event, src, arg, ViewLookup.getInstance().getInfo(src));
	}

	/**
	 * A disposed view is forgotten by the lookup; a resized form is placed anew; a click or choice
	 * (MOUSE_DOWN) on a control's view and leaving an edit (LOST_FOCUS) go to the runtime as events
	 * of the control's task with the view's value and line (a choice gives its item's value; one the
	 * control already has raises none). A left control's value is validated first by TreeNode's rules
	 * (a mandatory edit left empty shows its message; the model keeps one value per control, so a
	 * table row's cell is not validated); a value refused raises none.
	 */
	public void processEvent(Event event, Object src, Object arg, ViewInfo viewInfo) {
		if (event == Event.DISPOSED)
			ViewLookup.getInstance().remove(src);
		else if (event == Event.RESIZE && src instanceof MyForm)
			((MyForm) src).completeLayout();
		else if ((event == Event.MOUSE_DOWN || event == Event.LOST_FOCUS) && viewInfo != null
				&& viewInfo.getTarget() instanceof ControlBase) {
			ControlBase control = (ControlBase) viewInfo.getTarget();
			String value = null;
			if (src instanceof CompoundButton)
				value = ((CompoundButton) src).isChecked() ? "1" : "0";
			else if (src instanceof EditText)
				value = ((EditText) src).getText().toString();
			else if (control.hasRowIndex()) {
				int index = src instanceof AdapterView ? ((AdapterView<?>) src).getSelectedItemPosition()
						: src instanceof MgRadioPanel ? ((MgRadioPanel) src).getSelectedSegmentIndex()
								: ((MgTabControl) src).getViewPager().getCurrentItem();
				if (index == control.getCurrentIndexes()[0])
					return;
				value = control.formatValue(String.valueOf(index));
			}
			if (event == Event.LOST_FOCUS && viewInfo.getLine() == 0 && control instanceof TreeNode
					&& !((TreeNode) control).validateAndSetValue(value, true))
				return;
			ClientManager.getInstance().getEventsQueue().addControlEvent(control,
					event == Event.LOST_FOCUS ? CommandIds.CONTROL_LEFT : CommandIds.CONTROL_CLICK, value, viewInfo.getLine());
		}
	}
}
