package Controls.com.magicsoftware.support;

import android.view.View;

import com.torrazo.unipaas.gui.low.GuiUtils;

/** Asks for a new layout pass of the current form, e.g. after a configuration change. */
public class LayoutHelper {
	public void refresh() {
		View form = GuiUtils.getCurrentForm();
		if (form != null)
			form.requestLayout();
	}
}
