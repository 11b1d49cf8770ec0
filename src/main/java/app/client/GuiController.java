package app.client;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import app.client.gui.TaskForm;
import app.task.DataContainer;
import app.task.Task;

import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;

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

	/** Starts the task's window; its FormNumber extra ties the window to the task. */
	public void openTask(Task task) {
		CoreApplication app = CoreApplication.getInstance();
		Activity current = app.currentActivity;
		Intent intent = new Intent(current, EmptyWindow.class);
		intent.putExtra("formName", task.getName());
		intent.putExtra("FormNumber", task.getFormNumber());
		app.g_FormNumber = task.getFormNumber();
		app.g_openForms++;
		current.runOnUiThread(() -> current.startActivity(intent));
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
