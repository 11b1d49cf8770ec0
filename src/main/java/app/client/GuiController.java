package app.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import app.client.gui.TaskForm;
import app.menu.ErrorReporter;
import app.menu.LocationProvider;
import app.rtf.MiscUtils;
import app.runtime.client.commands.CommandQueue;
import app.task.DataContainer;
import app.task.Task;
import app.ui.tree.TreeNode;

import com.torrazo.controls.MgNavigationDrawer;
import com.torrazo.controls.MyForm;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.low.ControlsMap;
import com.torrazo.unipaas.gui.low.Event;
import com.torrazo.unipaas.gui.low.Events;
import com.torrazo.unipaas.gui.low.ViewInfo;
import com.torrazo.unipaas.gui.low.ViewLookup;
import com.torrazo.unipaas.gui.low.ViewRegistry;
import com.torrazo.unipaas.gui.low.ViewTag;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.FormBase;
import com.torrazo.unipaas.management.gui.q;

import java.util.ArrayList;

/** The runtime's side of the GUI: opens and closes task windows, shows errors, keeps the session. */
public class GuiController {
	private static GuiController instance;
	private static int errorCode;
	private DataContainer sessionContainer;
	private ContextManager.Context sessionContext;

	public static synchronized GuiController getInstance() {
		if (instance == null)
			instance = new GuiController();
		return instance;
	}

	/** Drops the singleton; the next session gets a new one. */
	public static synchronized void reset() {
		instance = null;
	}

	public static void setErrorCode(int code) {
		errorCode = code;
	}

	public static int getErrorCode() {
		return errorCode;
	}

	public void startSession(DataContainer container, ContextManager.Context context, boolean isMain) {
		sessionContainer = container;
		sessionContext = context;
	}

	public DataContainer getSessionContainer() {
		return sessionContainer;
	}

	public static void bindForm(Task task, TaskForm form) {
		form.setOwnerTask(task);
	}

	/**
	 * Starts the task's window; its FormNumber extra ties the window to the task. A worker thread
	 * then waits for the window and builds the task's form in it.
	 */
	public void openTask(Task task) {
		CoreApplication app = CoreApplication.getInstance();
		Activity current = app.currentActivity;
		Intent intent = new Intent(current, EmptyWindow.class);
		String title = task.getFormAttribute("title");
		intent.putExtra("formName", title != null ? title : task.getName());
		intent.putExtra("FormNumber", task.getFormNumber());
		intent.putExtra("isNavigationDrawer", task.getFormAttribute("navigation_drawer") != null);
		app.g_FormNumber = task.getFormNumber();
		app.g_openForms++;
		current.runOnUiThread(() -> current.startActivity(intent));
		EmptyWindow window = task.getForm() != null && !MiscUtils.isGuiThread() ? waitForWindow(task) : null;
		if (window != null)
			createForm(window, task);
	}

	/**
	 * Shows the task's form inside the subform control of its parent task's form that names the
	 * task (subform_task): its controls are created in the subform's view, placed and filled;
	 * false when no such control holds it.
	 */
	public boolean openSubform(Task task) {
		q parentForm = task.getParent() != null ? task.getParent().getForm() : null;
		for (int i = 0; parentForm != null && task.getForm() != null && i < parentForm.getControlCount(); i++) {
			final ControlBase control = parentForm.getControlAt(i);
			if (control instanceof TreeNode && task.getName().equals(((TreeNode) control).getSubformTaskName())) {
				((TreeNode) control).loadLinkedTask();
				FormBase form = (FormBase) task.getForm();
				form.setSubFormCtrl(control);
				for (int j = 0; j < form.getControlCount(); j++)
					form.getControlAt(j).create(true);
				form.setInitialized(true);
				task.refreshForm();
				CommandQueue.add(() -> Events.dispatch(Event.PLACEMENT_LAYOUT, ControlsMap.getInstance().getObject(control), null));
				LocationProvider.flush();
				return true;
			}
		}
		return false;
	}

	/**
	 * The task's window once its onCreate ran (it notifies g_CreateFormMutex); null when the
	 * task's container aborts first.
	 */
	private static EmptyWindow waitForWindow(Task task) {
		CoreApplication app = CoreApplication.getInstance();
		synchronized (app.g_CreateFormMutex) {
			while (!(app.currentActivity instanceof EmptyWindow)
					|| app.currentActivity.getIntent().getIntExtra("FormNumber", -1) != task.getFormNumber()) {
				if (task.getContainer().isAborting())
					return null;
				try {
					app.g_CreateFormMutex.wait(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			return (EmptyWindow) app.currentActivity;
		}
	}

	/**
	 * Builds the form in the window: the form view, tagged with the form as its context and the
	 * task's form node as its data view, its controls' views with their values, the form's colours
	 * and menus; then shows it (and its window, whose menus are made anew) and lets input through.
	 */
	private static void createForm(final EmptyWindow window, final Task task) {
		final FormBase form = (FormBase) task.getForm();
		final CoreApplication app = CoreApplication.getInstance();
		CommandQueue.add(() -> {
			MyForm view = new MyForm(window);
			ViewRegistry.getInstance().register(view);
			ViewTag tag = (ViewTag) view.getTag();
			tag.setFormContext(form);
			tag.setControlContext(form);
			tag.setDataView(new TaskForm(task));
			tag.setMenuSource(tag);
			ViewLookup.getInstance().register(view, new ViewInfo(form, 0, form, null));
			window.setForm(view);
			MgNavigationDrawer drawer = window.getNavigationDrawer();
			if (drawer != null) {
				drawer.addView(view, 0, new DrawerLayout.LayoutParams(-1, -1));
				window.setContentView(drawer);
			} else {
				window.setContentView(view);
			}
			if (app.g_Forms == null)
				app.g_Forms = new ArrayList<>();
			app.g_Forms.add(view);
			window.setBackgroundColor(toColor(task.getFormAttribute("color")));
			window.applyTitleColor(toColor(task.getFormAttribute("titlecolor")));
		});
		for (int i = 0; i < form.getControlCount(); i++)
			form.getControlAt(i).create(true);
		form.setInitialized(true);
		task.refreshForm();
		ErrorReporter.attachMenus(task);
		CommandQueue.add(() -> {
			window.showForm();
			window.invalidateOptionsMenu();
			// the window hides itself when attached; it shows once attached with its form
			window.getWindow().getDecorView().post(() -> window.setVisible(true));
			app.getFilter().setEnabled(true);
		});
		LocationProvider.flush();
	}

	private static MgColor toColor(String color) {
		if (color == null)
			return null;
		int argb = Color.parseColor(color);
		return new MgColor(Color.alpha(argb), Color.red(argb), Color.green(argb), Color.blue(argb), false);
	}

	/** Finishes the window of the task. */
	public void closeTask(Task task) {
		for (Activity window : new ArrayList<>(CoreApplication.getInstance().g_Windows))
			if (window.getIntent().getIntExtra("FormNumber", -1) == task.getFormNumber())
				window.runOnUiThread(window::finish);
	}

	/** Closes every window of the program. */
	public void abort() {
		for (Activity window : new ArrayList<>(CoreApplication.getInstance().g_Windows))
			window.runOnUiThread(window::finish);
	}

	/** Shows an HTML error page the server sent. */
	public void showHtml(final String html) {
		final Activity activity = CoreApplication.getInstance().currentActivity;
		activity.runOnUiThread(() -> {
			WebView view = new WebView(activity);
			view.loadData(html, "text/html; charset=UTF-8", null);
			new AlertDialog.Builder(activity).setView(view).setPositiveButton("OK", null).show();
		});
	}
}
