package engine.core.manager;

import android.widget.TextView;

import app.FocusManager;
import app.client.ClientManager;
import app.client.events.EventsManager;
import app.menu.LocationProvider;
import app.menu.MenuManager;
import app.ui.tree.TreeNode;
import app.util.xml.XmlParser;

import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.unipaas.gui.low.ControlsMap;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.FormBase;
import com.torrazo.unipaas.management.gui.MgMenu;

// The runtime services the control model uses: response reader, events, focus, views, menus.
public class AppContext {
	private static MenuManager menuManager = new MenuManager();

	public static XmlParser xmlParser() {
		return ClientManager.getInstance().getResponseReader();
	}

	public static MenuManager menus() {
		return menuManager;
	}

	// a new session loads its menu tables anew
	public static void resetMenus() {
		menuManager = new MenuManager();
	}

	public static EventsManager events() {
		return ClientManager.getInstance().getProcessor();
	}

	public static ControlBase getFocusedControl() {
		return FocusManager.getFocused();
	}

	// makes the control (a tree node) the focused one and moves the view's focus to it
	public static void focusControl(ControlBase control, int line) {
		if (control instanceof TreeNode)
			FocusManager.setFocused((TreeNode) control);
		LocationProvider.send(ControlType.SET_FOCUS, control, line);
		LocationProvider.flush();
	}

	// the text the control's view holds, or the control's value when it has no text view
	public static String readControlValue(ControlBase control) {
		Object view = ControlsMap.getInstance().getObject(control);
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		return control.getRawValue();
	}

	public static void setControlReadOnly(ControlBase control, boolean readOnly) {
		LocationProvider.send(ControlType.PROP_SET_READ_ONLY, control, control.getRowIndexFor(false), readOnly);
	}

	public static MgMenu getMenu(long contextId, Object menuSource, int menuId, MenuStyle style, FormBase form,
			boolean create) {
		return menuManager.resolveMenu(form.getContext(), menuId, style, form, create);
	}
}
