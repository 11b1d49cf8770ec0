package app.menu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.client.ClientManager;
import app.rtf.MiscUtils;
import app.rtf.PermissionUtils;
import app.runtime.client.commands.CommandQueue;
import app.ui.tree.PropertyHolder;

import com.magic.java.elemnts.Font;
import com.torrazo.controls.MgGroupBox;
import com.torrazo.controls.MgTabControl;
import com.torrazo.controls.TableControl;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.MessageDialog;
import com.torrazo.richclient.SegmentedControl.MgRadioPanel;
import com.torrazo.unipaas.gui.Bounds;
import com.torrazo.unipaas.gui.ControlFlag;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.gui.MgValue;
import com.torrazo.unipaas.gui.l;
import com.torrazo.unipaas.gui.low.BaseViewFactory;
import com.torrazo.unipaas.gui.low.BitmapLoader;
import com.torrazo.unipaas.gui.low.ControlsMap;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.ViewLookup;
import com.torrazo.unipaas.management.gui.ControlBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The worker thread's way to the GUI: it queues commands on controls and menus, flushes them to
 * the GUI thread, and asks the user (message boxes, permissions, device requests) waiting for the
 * answer.
 */
public final class LocationProvider {
	private static final int PERMISSION_REQUEST_CODE = 201;

	private LocationProvider() {
	}

	/**
	 * Queues a command on a control's view at a row; args are the command's values. The text of a
	 * control of a table's rows goes to its cell on the line.
	 */
	public static void send(ControlType command, final Object control, final int line, final Object... args) {
		if (command != ControlType.PROP_SET_TEXT || line < 1 || !((ControlBase) control).isIndexed()) {
			queue(command, control, args);
			return;
		}
		CommandQueue.add(new Runnable() {
			@Override
			public void run() {
				Object table = ControlsMap.getInstance().getObject(((ControlBase) control).getForm().getTableControl());
				if (table instanceof TableControl)
					BaseViewFactory.getTableManager((TableControl) table).setCell(line, (ControlBase) control, String.valueOf(args[0]));
			}
		});
	}

	public static void dispatch(ControlType command, Object control) {
		queue(command, control);
	}

	public static void dispatch(l command, Object control, int line, Object value) {
		queue((ControlType) command, control, value);
	}

	/**
	 * Queues a control's creation; args are its create parameters (ControlBase.create): the object
	 * holding it (form or container control), the control, line, style, -, the table's columns and
	 * rows. Its view goes into the holder's view and is registered as the control's.
	 */
	public static void createControl(final ControlType command, final Object... args) {
		CommandQueue.add(new Runnable() {
			@Override
			public void run() {
				Object parent = ControlsMap.getInstance().getObject(args[0]);
				PropertyHolder control = (PropertyHolder) args[1];
				Object view = GuiUtils.createControl(command, command == ControlType.CREATE_CHECK_BOX ? (Integer) args[3] : 0,
						(View) parent, control, null, (ArrayList<PropertyHolder>) args[5], (Integer) args[6], false, false,
						null, 0, null, true, ControlFlag.NONE);
				if (view != null)
					BaseViewFactory.register(view, control, ViewLookup.getInstance().getInfo(parent));
			}
		});
	}

	/** Queues a command on a menu component: the menus of the current activity are rebuilt. */
	public static void addCommand(ControlType command, Object component, Object owner, Object arg) {
		CommandQueue.add(new Runnable() {
			@Override
			public void run() {
				Activity activity = CoreApplication.getInstance().currentActivity;
				if (activity != null)
					activity.invalidateOptionsMenu();
			}
		});
	}

	/** Queues placing the form's view at the bounds. */
	public static void setBounds(final Object form, final Bounds bounds) {
		CommandQueue.add(new Runnable() {
			@Override
			public void run() {
				Object view = ControlsMap.getInstance().getObject(form);
				if (view instanceof View)
					((View) view).layout(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height);
			}
		});
	}

	/** Runs the queued commands on the GUI thread, at once when called there. */
	public static void flush() {
		final List<Runnable> commands = CommandQueue.takeAll();
		if (commands.isEmpty())
			return;
		Runnable runAll = new Runnable() {
			@Override
			public void run() {
				for (Runnable command : commands) {
					try {
						command.run();
					} catch (RuntimeException e) {
						MiscUtils.printException(e, System.err);
					}
				}
			}
		};
		if (MiscUtils.isGuiThread())
			runAll.run();
		else
			new Handler(Looper.getMainLooper()).post(runAll);
	}

	private static void queue(final ControlType command, final Object control, final Object... args) {
		CommandQueue.add(new Runnable() {
			@Override
			public void run() {
				execute(command, ControlsMap.getInstance().getObject(control), args);
			}
		});
	}

	/** Applies a command to the control's native view. */
	private static void execute(ControlType command, Object target, Object[] args) {
		if (!(target instanceof View))
			return;
		View view = (View) target;
		Object value = args.length > 0 ? args[0] : null;
		switch (command) {
			case PROP_SET_TEXT:
				if (view instanceof ToggleButton) { // it shows its textOn or textOff, by its state
					((ToggleButton) view).setTextOn(String.valueOf(value));
					((ToggleButton) view).setTextOff(String.valueOf(value));
				}
				if (view instanceof TextView)
					((TextView) view).setText(String.valueOf(value));
				else if (view instanceof MgGroupBox)
					((MgGroupBox) view).setCaption(String.valueOf(value));
				break;
			case PROP_SET_ENABLE:
				view.setEnabled(Boolean.TRUE.equals(value));
				break;
			case PROP_SET_READ_ONLY:
				// a read-only edit takes no focus, so it is neither typed in nor left
				if (view instanceof EditText) {
					view.setFocusable(!Boolean.TRUE.equals(value));
					view.setFocusableInTouchMode(!Boolean.TRUE.equals(value));
				}
				break;
			case PROP_SET_VISIBLE:
				view.setVisibility(Boolean.TRUE.equals(value) ? View.VISIBLE : View.INVISIBLE);
				break;
			case PROP_SET_CHECKED:
				if (view instanceof MgRadioPanel && Boolean.TRUE.equals(args[1]))
					((MgRadioPanel) view).setSelectedSegmentIndex((Integer) value);
				else if (view instanceof CompoundButton)
					((CompoundButton) view).setChecked(Boolean.TRUE.equals(args[args.length - 1]));
				break;
			case PROP_SET_CHECK_BOX_CHECKED:
				if (view instanceof CompoundButton)
					((CompoundButton) view).setChecked("CHECKED".equals(String.valueOf(value)));
				break;
			case PROP_SET_ITEMS_LIST:
				setItems(view, (String[]) args);
				break;
			case PROP_SET_SELECTION:
				int index = MiscUtils.parseIndexes(String.valueOf(value))[0];
				if (view instanceof Spinner)
					((Spinner) view).setSelection(index);
				else if (view instanceof MgTabControl)
					GuiUtils.selectTab(index, (MgTabControl) view);
				break;
			case PROP_SET_IMAGE_FILE_NAME:
				if (view instanceof ImageView)
					((ImageView) view).setImageDrawable(BitmapLoader.loadImage(String.valueOf(value), false, 0, 0, null, true));
				break;
			case PROP_SET_URL:
				if (view instanceof WebView)
					((WebView) view).loadUrl(String.valueOf(value));
				break;
			default:
				break;
		}
	}

	private static void setItems(View view, String[] items) {
		if (view instanceof Spinner) {
			((Spinner) view).setAdapter(new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, items));
		} else if (view instanceof MgRadioPanel) {
			MgRadioPanel panel = (MgRadioPanel) view;
			if (panel.getFont() == null)
				panel.setFont(new Font(Typeface.DEFAULT, new TextView(view.getContext()).getTextSize()));
			panel.setItems(new ArrayList<String>(Arrays.asList(items)));
		} else if (view instanceof MgTabControl) {
			((MgTabControl) view).setTitles(items);
		}
	}

	/** An OK-only message box with no title; style gives its icon, as in showMessageBox. */
	public static void showMessage(String message, int style) {
		showMessageBox(null, "", message, style & ~0xF);
	}

	/**
	 * Shows a message box and, on a worker thread, waits for the answer: 1 OK, 2 Cancel, 3 Abort,
	 * 4 Retry, 5 Ignore, 6 Yes, 7 No. style is the button set (low 4 bits: 0 OK, 1 OK/Cancel, 2
	 * Abort/Retry/Ignore, 3 Yes/No/Cancel, 4 Yes/No, 5 Retry/Cancel) plus an icon (16 error, 32
	 * question, 48 warning, 64 information). On the GUI thread it returns 0 without waiting.
	 */
	public static int showMessageBox(Object parent, String title, String message, int style) {
		final CoreApplication app = CoreApplication.getInstance();
		final MgValue value = new MgValue();
		value.title = title;
		value.text = message;
		final int buttons = style & 0xF;
		final int icon = (style & 0xF0) == 16 || (style & 0xF0) == 48 ? android.R.drawable.ic_dialog_alert
				: android.R.drawable.ic_dialog_info;
		Runnable show = new Runnable() {
			@Override
			public void run() {
				app.g_mg_value = value;
				MessageDialog.showDialog(buttons, icon);
			}
		};
		if (MiscUtils.isGuiThread()) {
			show.run();
			return 0;
		}
		synchronized (app.g_MessageMutex) {
			new Handler(Looper.getMainLooper()).post(show);
			try {
				app.g_MessageMutex.wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return value.result;
	}

	/**
	 * True if the permission is granted. Otherwise it is asked for (request code 201, answered in
	 * EmptyWindow), and a worker thread waits for the answer; the GUI thread returns false.
	 */
	public static boolean requestPermission(final String permission) {
		final CoreApplication app = CoreApplication.getInstance();
		if (PermissionUtils.isPermissionGranted(app, permission))
			return true;
		final Activity activity = app.currentActivity;
		if (activity == null)
			return false;
		Runnable ask = new Runnable() {
			@Override
			public void run() {
				PermissionUtils.requestPermissions(activity, new String[] { permission }, PERMISSION_REQUEST_CODE);
			}
		};
		if (MiscUtils.isGuiThread()) {
			ask.run();
			return false;
		}
		MgValue value = new MgValue();
		synchronized (app.g_PermissionMutex) {
			app.g_mg_value = value;
			new Handler(Looper.getMainLooper()).post(ask);
			try {
				app.g_PermissionMutex.wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return value.booleanValue;
	}

	/**
	 * Runs a device request of the server on a worker thread and gives its value: the path of a
	 * photo ("photo"), of an image picked in the gallery ("gallery") or of the crop of the image at
	 * path ("crop"), "" when cancelled or not permitted; or the location fix ("location") as
	 * "latitude,longitude", "" without the permission.
	 */
	public static String requestDevice(String request, String path) {
		CoreApplication app = CoreApplication.getInstance();
		if (request.equals("location")) {
			Location location = requestLocation();
			return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
		}
		Intent intent;
		int requestCode;
		Object mutex = app.g_CameraCropMutex;
		if (request.equals("photo")) {
			if (!requestPermission(Manifest.permission.CAMERA))
				return "";
			intent = cameraIntent();
			requestCode = 0;
		} else if (request.equals("crop")) {
			intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(app.getUriFromFileProvider(intent, new File(path)), "image/*").putExtra("crop", "true");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, app.getUriFromFileProvider(intent, deviceFile("crop.jpg")));
			requestCode = 6709;
		} else {
			// the gallery's answer is copied only with this permission (EmptyWindow.onActivityResult)
			if (!requestPermission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
					: Manifest.permission.READ_EXTERNAL_STORAGE))
				return "";
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			requestCode = 1;
			mutex = app.g_GalleryMutex;
		}
		return startForPath(intent, requestCode, mutex);
	}

	/** The camera's request, its photo going to camera.jpg of the app's folder in the external cache. */
	public static Intent cameraIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri output = CoreApplication.getInstance().getUriFromFileProvider(intent, deviceFile("camera.jpg"));
		return intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
	}

	/** A file of the app's folder in the external cache (the folder is made), where device results go. */
	private static File deviceFile(String name) {
		File file = new File(CoreApplication.getInstance().getExternalCacheDir(), ClientManager.getInstance().getAppName() + "/" + name);
		file.getParentFile().mkdirs();
		return file;
	}

	/** Starts the request on the current window and waits for EmptyWindow.onActivityResult to give the path. */
	private static String startForPath(final Intent intent, final int requestCode, Object mutex) {
		final CoreApplication app = CoreApplication.getInstance();
		final Activity activity = app.currentActivity;
		MgValue value = new MgValue();
		synchronized (mutex) {
			app.g_mg_value = value;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					activity.startActivityForResult(intent, requestCode);
				}
			});
			try {
				mutex.wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return value.stringValue == null ? "" : value.stringValue; // a cancelled gallery sets none
	}

	/**
	 * Requests a single location fix (GPS) and waits for it: CoreApplication.locationListener
	 * takes it and stops the updates. Null without the permission.
	 */
	public static Location requestLocation() {
		CoreApplication app = CoreApplication.getInstance();
		if (!requestPermission(Manifest.permission.ACCESS_FINE_LOCATION))
			return null;
		MgValue value = new MgValue();
		synchronized (app.g_LocationMutex) {
			app.g_mg_value = value;
			app.getLocationInProgress = true;
			try {
				app.g_locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, app.locationListener, Looper.getMainLooper());
				app.g_LocationMutex.wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				app.getLocationInProgress = false;
			}
		}
		return value.location;
	}
}
