/*
 * An Android activity that hosts one runtime form and turns platform callbacks into events for the
 * runtime's form, menu and keyboard handlers. onCreate reads the launch extras, makes itself
 * CoreApplication's current activity and notifies g_CreateFormMutex so a waiting thread can go on;
 * setForm must then supply the form before showForm lays it out, with a global layout listener
 * that finishes placement once the frame's width and height have both changed. Action bar, context
 * and navigation drawer menus are filled from the form's menu context, and item clicks go back to
 * MenuHandler through the view's tag. Camera, gallery, file chooser and permission results are
 * written into shared CoreApplication values, and the matching mutex is notified to wake the
 * thread waiting on it.
 */
package com.torrazo.core;

import Controls.com.magicsoftware.support.LayoutHelper;
import Controls.com.magicsoftware.support.WindowObservable;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuItemImpl;

import app.client.ClientManager;
import app.client.files.FileStore;
import app.client.tree.MenuContext;
import app.ui.tree.TreeNode;
import app.menu.ErrorReporter;
import app.rtf.DefaultColors;
import app.rtf.Logger;
import app.rtf.MiscUtils;

import com.magic.java.elemnts.Dimensions;
import com.magic.java.elemnts.StringUtils;
import com.torrazo.controls.MgGroupBox;
import com.torrazo.controls.MgHorizontalScroll;
import com.torrazo.controls.MgNavigationDrawer;
import com.torrazo.controls.MgTabControl;
import com.torrazo.controls.MgVerticalScroll;
import com.torrazo.controls.MgWebBrowser;
import com.torrazo.controls.MyForm;
import com.torrazo.controls.Subform;
import com.torrazo.controls.TableControl;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.unipaas.gui.CtrlImageStyle;
import com.torrazo.unipaas.gui.MenuEntry;
import com.torrazo.unipaas.gui.MgValue;
import com.torrazo.unipaas.gui.TransitionAnimation;
import com.torrazo.unipaas.gui.low.BitmapLoader;
import com.torrazo.unipaas.gui.low.ControlData;
import com.torrazo.unipaas.gui.low.Events;
import com.torrazo.unipaas.gui.low.Event;
import com.torrazo.unipaas.gui.low.Filter;
import com.torrazo.unipaas.gui.low.FormEventHandler;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.KeyboardHandler;
import com.torrazo.unipaas.gui.low.MenuHandler;
import com.torrazo.unipaas.gui.low.TagManager;
import com.torrazo.unipaas.gui.low.TextFormatter;
import com.torrazo.unipaas.gui.low.ViewTag;
import com.torrazo.unipaas.management.gui.MenuItem2;
import com.torrazo.unipaas.management.gui.MgMenu;

import java.util.Iterator;

public class EmptyWindow extends AppCompatActivity {
	/**
	 * Activity that was current when this one was created; finish hands currentActivity back to it
	 * for the session's form.
	 */
	public Activity parentActivity;
	MyForm form;
	/**
	 * Set in onPause; onResume clears it only when a form exists and skips the resize and
	 * visibility steps while it is false.
	 */
	boolean paused;
	/**
	 * Orientation saved at pause time, compared on resume to decide whether the form needs a
	 * resize.
	 */
	int savedOrientation;
	TransitionAnimation exitAnimation;
	/**
	 * Action bar menu last added; handleMenuItemClick looks for a clicked id here before trying
	 * the context menu.
	 */
	MgMenu actionBarMenu;
	/**
	 * View whose context menu was last built; stays null until a menu is built, and
	 * onContextItemSelected ignores clicks while it is null.
	 */
	View contextMenuView = null;
	public MgWebBrowser webBrowser = null;
	public WindowObservable windowObservers = new WindowObservable();
	public LayoutHelper layoutHelper = new LayoutHelper();
	/**
	 * Frame size recorded by the layout listener on each pass; compared with the next pass to
	 * detect changes.
	 */
	public Dimensions windowSize = new Dimensions();
	/**
	 * Change flags latch across layout passes until both are set and placement runs, or until a
	 * configuration change clears them.
	 */
	boolean widthChanged = false;
	boolean heightChanged = false;
	/**
	 * Set when the options menu is created before the action bar has a height; the layout listener
	 * then adds the action bar items to optionsMenu.
	 */
	boolean menuPending = false;
	Menu optionsMenu = null;
	public boolean sessionFlag = false;
	public TreeNode dataForm = null;
	private boolean titleBarVisible = true;
	MgNavigationDrawer navigationDrawer = null;
	MgColor backgroundColor = null;
	MgColor titleColor = null;
	TableControl tableControl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The previous current activity must be read before this activity replaces it as current
		// below.
		parentActivity = CoreApplication.getInstance().currentActivity;

		if (parentActivity instanceof SplashScreenActivity)
			parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		CoreApplication.getInstance().currentActivity = this;

		// Get all Intent Extras
		Intent intent = getIntent();
		String formName = intent.getStringExtra("formName");
		boolean isPopup = intent.getBooleanExtra("isPopup", false);
		boolean keepAwake = intent.getBooleanExtra("keepAwake", false);
		boolean isNavigationDrawer = intent.getBooleanExtra("isNavigationDrawer", false);
		setTitleBarShown(intent.getBooleanExtra("showTitleBar", true));

		// The extra is an index into TransitionAnimation.values(), read as 0 when absent; finish
		// uses the value to pick the exit transition.
		exitAnimation = TransitionAnimation.values()[intent.getIntExtra("exitAnimation", 0)];

		if (!StringUtils.isNullOrEmpty(formName))
			setTitle(formName);
		// A theme must be applied before super.onCreate builds the window, so the order here
		// matters; popups keep the theme they were declared with.
		if (!isPopup) {
			this.setTheme(R.style.AppTheme);
		}
		super.onCreate(savedInstanceState);
		if (keepAwake) {
			// Or-ing the flag into the window attributes keeps the screen on while this window is
			// shown.
			getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		}
		// The setting is compared case-insensitively; FLAG_SECURE blocks screenshots and hides the
		// window content in the recent apps list.
		if (ClientManager.getInstance().getSecureRecentApps().equalsIgnoreCase("Y")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}

		// Set default ActionBar background color
		ColorDrawable colorDrawable = new ColorDrawable();
		colorDrawable.setColor(DefaultColors.actionBarBackground);
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		// Zero elevation removes the action bar's shadow so it blends with the colored status bar.
		getSupportActionBar().setElevation(0);

		if (!titleBarVisible)
			getSupportActionBar().hide();
		if (isNavigationDrawer)
			navigationDrawer = (MgNavigationDrawer)View.inflate(this, R.layout.navigation_drawer, null);
		else
			getSupportActionBar().setHomeButtonEnabled(false);

		// Throwaway widgets are built only to read the platform's default text colors under the
		// current theme, stored for later default coloring.
		EditText editText = new EditText(this);
		CoreApplication.getInstance().setDefaultTextBoxColor(editText.getTextColors().getDefaultColor());

		TextView textView = new TextView(this);
		CoreApplication.getInstance().setDefaultLabelColor(textView.getTextColors().getDefaultColor());

		// release the waiting CreateForm function
		synchronized (CoreApplication.getInstance().g_CreateFormMutex) {
			CoreApplication.getInstance().g_CreateFormMutex.notify();
		}
	}

	private void initNavigationDrawer() {
		// A null view makes findMenuForStyle use the form's menu context; when no drawer menu
		// exists nothing is attached.
		MgMenu menu = findMenuForStyle(null, MenuStyle.MENU_STYLE_NAVIGATION_DRAWER);
		if (menu != null) {
			getNavigationDrawer().setNavigationDrawerMenu(menu);
		}
	}

	private void applyStatusBarColor() {
		// The status bar is the background color with red, green and blue scaled by 0.8 and alpha
		// kept; for example red 200 becomes 160. It reads backgroundColor, so callers must set it
		// first.
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		//applying darken color effect for the status bar.
		window.setStatusBarColor(Color.argb(getBackgroundColor().getAlpha(), (int)(getBackgroundColor().getRed() * 0.8),
				(int)(getBackgroundColor().getGreen() * 0.8), (int)(getBackgroundColor().getBlue() * 0.8)));

	}

	public void applyTitleColor(MgColor titleColor) {
		// A null color is ignored and leaves the stored title color as is.
		if (titleColor != null) {
			this.titleColor = titleColor;
			ActionBar actionBar = getSupportActionBar();
			Spannable text = new SpannableString(actionBar.getTitle());

			// A default color paints the title black; otherwise the stored ARGB value is used for
			// a span across the whole title text.
			int color = !titleColor.isDefault() ? Color.argb(this.titleColor.getAlpha(), this.titleColor.getRed(), this.titleColor.getGreen(),
					this.titleColor.getBlue()) : Color.BLACK;
			text.setSpan(new ForegroundColorSpan(color), 0, actionBar.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionBar.setTitle(text);
			// False selects the tab title color branch, which fills in the color only on a tab
			// control that has none of its own.
			applyColorsToTabControl(false);
		}
	}

	public void showForm() {
		// The window is listed once in g_Windows, however often showForm runs.
		if (!CoreApplication.getInstance().g_Windows.contains(this))
			CoreApplication.getInstance().g_Windows.add(this);
		// Requires setForm to have run; context menus are registered before the form lays out.
		registerContextMenus(form);
		form.setTableControl(tableControl);
		// Stretch the form to its parent and wait for the layout to complete
		if (form.isPlaced() == false)
		{
			ViewGroup.LayoutParams p = form.getLayoutParams();
			p.width = ViewGroup.LayoutParams.MATCH_PARENT;
			p.height = ViewGroup.LayoutParams.MATCH_PARENT;
			form.setLayoutParams(p);
			registerLayoutListener();
		}

		form.completeLayout();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// An Enter key release is rebuilt as a new key event with code 13 and handed to
		// KeyboardHandler as KEY_DOWN for the focused view; returning true keeps the platform from
		// handling it too.
		if ((event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			KeyEvent keyEvt = new KeyEvent(event.getAction(), 13);
			KeyboardHandler.getInstance().handleEvent(Event.KEY_DOWN, getCurrentFocus(), keyEvt);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	public MyForm getForm() {
		return form;
	}

	public MgNavigationDrawer getNavigationDrawer() {
		return navigationDrawer;
	}

	@Override
	public void finish() {
		// Only the activity whose FormNumber equals g_FormNumber decrements the counters and hands
		// currentActivity back to its parent; outside a session (no g_FormNumber) none does.
		boolean waitingSessionFormActivity = CoreApplication.getInstance().g_FormNumber != null
				&& getIntent().getIntExtra("FormNumber", -1) == CoreApplication.getInstance().g_FormNumber;
		if (waitingSessionFormActivity) {
			CoreApplication.getInstance().g_openForms--;
			CoreApplication.getInstance().g_FormNumber--;
			CoreApplication.getInstance().currentActivity = parentActivity;
		}

		if(this.form!=null) {

			// DISPOSED is raised while the children and tags still exist, so handlers can read
			// them. The menu handler goes first, as the form's own handling forgets the form's
			// view. A menu handler failure is logged so disposal still runs.
			try {
				MenuHandler.getInstance().handleEvent(Event.DISPOSED, this.form, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			FormEventHandler.getInstance().handleEvent(Event.DISPOSED, this.form, null);

			disposeChildren(this.form);
			// onKeyDown compares g_Forms' size with the form number, so removing the form here
			// changes whether a later back press is forwarded.
			CoreApplication.getInstance().g_Forms.remove(this.form);
			dataForm = null;
		}

		super.finish();
		// The transition must be overridden right after finish; the zero enter resource means no
		// enter animation.
		if (exitAnimation != TransitionAnimation.DEFAULT) {
			overridePendingTransition(0, TransitionAnimation.getAnimationResource(exitAnimation, false));
		}
	}

	public boolean isTitleBarShown() {
		return titleBarVisible;
	}

	public MgColor getBackgroundColor() {
		return backgroundColor;
	}

	public MgColor getWindowTitleColor() {
		return titleColor;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 0 and 6709 share the camera mutex; code 0 reads camera.jpg and 6709 reads
		// crop.jpg, both in a folder named after the app inside the external cache.
		if ((requestCode == 0) || (requestCode == 6709))
			synchronized (CoreApplication.getInstance().g_CameraCropMutex) {
				try {
					MgValue mg_value = CoreApplication.getInstance().g_mg_value;

					// Get the camera image full path
					String app_cache_dir_path = CoreApplication.getInstance().getBaseContext().getExternalCacheDir().toString();
					String camera_data_path = "";
					if (requestCode == 0)
						camera_data_path = app_cache_dir_path + "/" + ClientManager.getInstance().getAppName() + "/camera.jpg";
					else
						camera_data_path = app_cache_dir_path + "/" + ClientManager.getInstance().getAppName() + "/crop.jpg";

					if (resultCode == RESULT_OK) {
						// The path is returned even if every decode attempt below fails.
						mg_value.stringValue = camera_data_path;

						// Wait until the image file can be decoded
						int retry = 0;
						// Polls up to 20 times at 200 ms, about 4 seconds in all, until the file
						// decodes; the bitmap is recycled at once because only readability is
						// tested.
						while (retry < 20) {
							Bitmap originalImage = BitmapFactory.decodeFile(camera_data_path);
							if (originalImage != null) {
								originalImage.recycle();
								break;
							}
							Thread.sleep(200);
							retry++;
						}
					} else {
						// If user canceled or failed, delete the file and return an empty path
						FileStore.deleteFile(camera_data_path);
						mg_value.stringValue = "";
					}
				} catch (Exception ex) {
					Logger.getInstance().logException(ex);
				} finally {

					// release the waiting thread
					CoreApplication.getInstance().g_CameraCropMutex.notify();
				}
			}
		else if (requestCode == 1) {
			synchronized (CoreApplication.getInstance().g_GalleryMutex) {
				try {
					MgValue mg_value = CoreApplication.getInstance().g_mg_value;

					if (resultCode == RESULT_OK) {
						// Clearing first means the waiting thread sees an empty path when
						// permission is refused or copying fails.
						mg_value.stringValue = "";

						Uri fullPhotoUri = data.getData();

						// API 33 and later ask for READ_MEDIA_IMAGES; earlier versions ask for
						// READ_EXTERNAL_STORAGE.
						final String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
								Manifest.permission.READ_MEDIA_IMAGES:
								Manifest.permission.READ_EXTERNAL_STORAGE;

						if (CoreApplication.getInstance().requestPermission(permission) ) {
							String image_path = getFilePathFromUri(fullPhotoUri);

							// Get the gallery image destination path
							String app_cache_dir_path = CoreApplication.getInstance().getBaseContext().getExternalCacheDir().toString();
							String destPath = app_cache_dir_path + "/" + ClientManager.getInstance().getAppName() + "/gallery.jpg";

							// The chosen image is copied to gallery.jpg in the cache folder, and
							// that copy's path is returned instead of the source.
							FileStore.copyFile(image_path, destPath, true, true);
							mg_value.stringValue = destPath;
						}
					}
				} catch (Exception ex) {
					Logger.getInstance().logException(ex);
				} finally {
					CoreApplication.getInstance().g_GalleryMutex.notify();
				}
			}
		}
		else if (requestCode == 3 && Build.VERSION.SDK_INT >= 21) {
			synchronized (CoreApplication.getInstance().g_CameraCropMutex) {
				try {
					// get the file selected
					Uri[] result = null;
					if (resultCode == RESULT_OK) {
						// A picked file comes back as the intent's data string; without one the
						// camera.jpg path is returned as a file: URI, and a cancelled chooser
						// returns a null array.
						if (data != null && data.getDataString() != null) {
							result = new Uri[]{Uri.parse(data.getDataString())};
						} else {
							// Get the camera image full path
							String app_cache_dir_path = CoreApplication.getInstance().getBaseContext().getExternalCacheDir().toString();
							String camera_data_path = app_cache_dir_path + "/" + ClientManager.getInstance().getAppName() + "/camera.jpg";
							result = new Uri[]{Uri.parse("file:" + camera_data_path)};
						}
					}

					// return the selected file to the file chooser callback
					CoreApplication.getInstance().FilePathCallback.onReceiveValue(result);
					// The callback is used once and then cleared.
					CoreApplication.getInstance().FilePathCallback = null;
				} catch (Exception ex) {
					Logger.getInstance().logException(ex);
				} finally {

					// release the waiting thread
					CoreApplication.getInstance().g_CameraCropMutex.notify();
				}
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		setVisible(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// The form layout is reset first; only the current activity reports the resize to the form
		// handler.
		GuiUtils.resetFormLayout(this.getForm());

		if(this==CoreApplication.getInstance().currentActivity) {

			try {
				FormEventHandler.getInstance().handleResize(this.form, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clearing the change flags makes the layout listener wait for a fresh change in both
		// dimensions before placing again.
		heightChanged = widthChanged = false;
		super.onConfigurationChanged(newConfig);
		if (getNavigationDrawer() != null) {
			// The drawer toggle must see configuration changes to keep its icon state correct.
			getNavigationDrawer().getToggle().onConfigurationChanged(newConfig);
		}
		layoutHelper.refresh();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (contextMenuView == null)
			return false;
		int itemId = item.getItemId();
		// Clicks resolve against the view whose menu was built, not the item's own view.
		handleMenuItemClick(itemId, contextMenuView);
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		// A long press on the form's wallpaper image opens the form's own menu.
		if ((v instanceof ImageView) && (form.getWallpaper() == v)) {
			v = form;
		}

		ControlData controlTag = TagManager.getInstance().getTag(v);

		// No menu for views without control data
		if (controlTag == null) {
			return;
		}

		// Subforms never show a menu; tables and group boxes skip the record check below.
		if (v instanceof Subform) // Hide subform menu
			return;
		else if (!(v instanceof TableControl) && !(v instanceof MgGroupBox)) {
			TreeNode dataview = (TreeNode) controlTag.getDataView();

			boolean currRecord = false;
			try {
				// The form itself always counts as having a current record; other views need their
				// data view to have one and to allow menus, otherwise the menu is cleared.
				currRecord = dataview.hasCurrentRecord(false, false) || (v instanceof MyForm);
				if (!dataview.isMenuAllowed() || !currRecord) {
					menu.clear();
					return;
				}
			} catch (Exception e) {
				// If the record check throws, the exception is printed and the menu is still
				// built.
				e.printStackTrace();
			}
		}

		try {
			// MENU_OPENING is raised before the items are read so handlers can update them;
			// contextMenuView is only set once population succeeds.
			MenuHandler.getInstance().handleEvent(Event.MENU_OPENING, v, null);
			populateContextMenu(menu, v);
			this.contextMenuView = v;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean res = super.onCreateOptionsMenu(menu);

		try {
			optionsMenu = menu;
			// A zero action bar height means the bar has not been laid out, and item icons are
			// sized from that height, so the items are deferred to the layout listener.
			if (getSupportActionBar().getHeight() != 0)
				addActionBarItems(menu, null);
			else
				menuPending = true;

			initNavigationDrawer();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	@Override
	protected void onDestroy() {

		// The form is released before the window leaves g_Windows and its observers are dropped.
		if(this.form!=null)
			this.form.release();

		if (CoreApplication.getInstance().g_Windows.contains(this))
			CoreApplication.getInstance().g_Windows.remove(this);

		//request garbage collector
		Runtime.getRuntime().gc();

		//clear all observers
		windowObservers.deleteObservers();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every key press counts as user activity.
		ClientManager.getInstance().setLastActivityTime(MiscUtils.currentTime());

		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {

			// Back or Escape first closes an open drawer, then steps the web browser back, and
			// only then reaches the form.
			if (getNavigationDrawer() != null && getNavigationDrawer().isDrawerOpen(Gravity.LEFT)) {
				getNavigationDrawer().closeDrawers();
				return true;
			}

			// action in case web view can go back.
			if ((webBrowser != null) && (webBrowser.canGoBack())) {
				webBrowser.goBack();
				return true;
			}

			// get the form/window number
			int eventFormNumber = getIntent().getIntExtra("FormNumber", -1);

			boolean isSession = CoreApplication.getInstance().g_FormNumber != null;
			// Back is forwarded only for the session's current form and only while g_Forms holds
			// more entries than that number; for example form 2 with g_FormNumber 2 and 3 forms is
			// forwarded. The key is always consumed.
			if (isSession && eventFormNumber == CoreApplication.getInstance().g_FormNumber
					&& CoreApplication.getInstance().g_Forms.size() > eventFormNumber) {
				FormEventHandler.getInstance().handleEvent(Event.BACK_PRESSED, this.form, null);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_F1) {
			// Function keys are forwarded to the form handler and still passed to the platform
			// below.
			FormEventHandler.getInstance().handleEvent(Event.F1_KEY_PRESSED, this.form, null);
		} else if (keyCode == KeyEvent.KEYCODE_F2) {
			FormEventHandler.getInstance().handleEvent(Event.F2_KEY_PRESSED, this.form, null);
		} else if (keyCode == KeyEvent.KEYCODE_F3) {
			FormEventHandler.getInstance().handleEvent(Event.F3_KEY_PRESSED, this.form, null);
		} else if (keyCode == KeyEvent.KEYCODE_F4) {
			FormEventHandler.getInstance().handleEvent(Event.F4_KEY_PRESSED, this.form, null);
		} else if (keyCode == KeyEvent.KEYCODE_F5) {
			FormEventHandler.getInstance().handleEvent(Event.F5_KEY_PRESSED, this.form, null);
		} else if (keyCode == KeyEvent.KEYCODE_F6) {
			FormEventHandler.getInstance().handleEvent(Event.F6_KEY_PRESSED, this.form, null);
		} else if (keyCode == KeyEvent.KEYCODE_F7) {
			FormEventHandler.getInstance().handleEvent(Event.F7_KEY_PRESSED, this.form, null);
		} else if (keyCode == KeyEvent.KEYCODE_F8) {
			FormEventHandler.getInstance().handleEvent(Event.F8_KEY_PRESSED, this.form, null);
		} else if (keyCode == KeyEvent.KEYCODE_F9) {
			FormEventHandler.getInstance().handleEvent(Event.F9_KEY_PRESSED, this.form, null);
		} else if (keyCode == KeyEvent.KEYCODE_F10) {
			FormEventHandler.getInstance().handleEvent(Event.F10_KEY_PRESSED, this.form, null);
		} else if (keyCode == KeyEvent.KEYCODE_F11) {
			FormEventHandler.getInstance().handleEvent(Event.F11_KEY_PRESSED, this.form, null);
		} else if (keyCode == KeyEvent.KEYCODE_F12) {
			FormEventHandler.getInstance().handleEvent(Event.F12_KEY_PRESSED, this.form, null);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		try {
			// The receiver class is named from the app's package; any exception, including a
			// missing class, is swallowed. setIntent is not called, so getIntent keeps the
			// original extras such as FormNumber.
			if (intent.getExtras().getBoolean("firebaseNotification")) {
				Class<?> receiverClass = Class.forName(CoreApplication.getInstance().currentActivity.getApplicationContext().getPackageName() + ".MyFirebaseNotificationClickReceiver");
				Intent notificationIntent = new Intent(EmptyWindow.this, receiverClass);
				sendBroadcast(notificationIntent);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The drawer toggle handles the home button first; other items are routed with the form as
		// the view.
		if (getNavigationDrawer() != null && getNavigationDrawer().getToggle().onOptionsItemSelected(item)) {
			return true;
		}

		int itemId = item.getItemId();
		handleMenuItemClick(itemId, form);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {

		this.paused = true;
		// Orientation is saved here so onResume can tell whether the form must be resized.
		savedOrientation = getResources().getConfiguration().orientation;
		Filter filter = CoreApplication.getInstance().getFilter();
		if (filter != null) {
			filter.pause();
		}
		// The soft keyboard is hidden so it does not stay open over another window.
		GuiUtils.hideKeyboard(getCurrentFocus());
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (getNavigationDrawer() != null) {
			// The drawer toggle must sync after the activity's state is restored so its icon
			// matches the drawer.
			getNavigationDrawer().getToggle().syncState();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean res = super.onPrepareOptionsMenu(menu);

		try {
			// Runs each time the options menu is shown; it replaces non-action items with the
			// form's context menu while action bar items stay.
			MenuHandler.getInstance().handleEvent(Event.MENU_OPENING, this.form, null);
			populateContextMenu(menu, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 201: {
				MgValue mg_value = CoreApplication.getInstance().g_mg_value;

				if (mg_value != null) {
					synchronized (CoreApplication.getInstance().g_PermissionMutex) {
						// The waiting thread gets true only when at least one result came back and
						// the first was granted.
						mg_value.booleanValue = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
						CoreApplication.getInstance().g_PermissionMutex.notify();
					}
				}
				return;
			}

			case 202: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// With permission granted the stored chooser is launched with request code 3,
					// which onActivityResult answers through the file chooser callback.
					startActivityForResult(CoreApplication.getInstance().chooserIntent, 3);
				} else {

					// return no result to the file chooser callback
					CoreApplication.getInstance().FilePathCallback.onReceiveValue(null);
					CoreApplication.getInstance().FilePathCallback = null;
				}
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Filter filter = CoreApplication.getInstance().getFilter();
		if (filter != null) {
			filter.resume(true);
		}

		// Orientation is compared before the early return; the first resume after creation returns
		// because paused is still false.
		boolean orientationChanged = savedOrientation != getResources().getConfiguration().orientation;
		if (!paused || this.form == null) {
			return;
		}

		paused = false;
		if (orientationChanged) {
			savedOrientation = getResources().getConfiguration().orientation;
			try {
				FormEventHandler.getInstance().handleResize(this.form, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The form is shown again after a pause, after any resize.
		this.form.setVisibility(View.VISIBLE);
	}

	@Override
	public void onUserInteraction() {
		ClientManager.getInstance().setLastActivityTime(MiscUtils.currentTime());
		super.onUserInteraction();
	}

	private void setTitleBarShown(boolean show) {
		titleBarVisible = show;
	}

	public void setBackgroundColor(MgColor backgroundColor) {
		if (backgroundColor != null) {
			this.backgroundColor = backgroundColor;

			// The color goes to the action bar of CoreApplication's current activity, cast to
			// EmptyWindow, while the value is stored on this window.
			Activity activity = CoreApplication.getInstance().currentActivity;
			EmptyWindow activityWindow = ((EmptyWindow)activity);
			ColorDrawable colorDrawable;
			if (backgroundColor.isDefault()) {
				colorDrawable = new ColorDrawable(DefaultColors.actionBarBackground);
			} else {
				colorDrawable = new ColorDrawable(Color.argb(getBackgroundColor().getAlpha(), getBackgroundColor().getRed(),
						getBackgroundColor().getGreen(), getBackgroundColor().getBlue()));
			}
			activityWindow.getSupportActionBar().setBackgroundDrawable(colorDrawable);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				applyStatusBarColor();
			}
			// True selects the tab background branch, which only fills a tab control whose own
			// color is unset or default.
			applyColorsToTabControl(true);
		}
	}

	private void applyColorsToTabControl(boolean isBackgroundColor) {
		// Only the form's child at index 1 is checked for a tab control; explicit tab colors are
		// kept.
		if (form.getChildAt(1) != null && form.getChildAt(1) instanceof MgTabControl) {

			MgTabControl mgTabControl = (MgTabControl)form.getChildAt(1);
			if (isBackgroundColor) {
				if (mgTabControl.getTabBackgroundColor() == null || mgTabControl.getTabBackgroundColor().isDefault()) {
					mgTabControl.setTabBackgroundColor(getBackgroundColor());
				}
			} else {

				if (mgTabControl.getTabTitleColor() == null || mgTabControl.getTabTitleColor().isDefault()) {
					mgTabControl.setTabTitleColor(getWindowTitleColor());
				}
			}
		}
	}

	/**
	 * Checks whether the URI is a document URI
	 */
	private boolean isDocumentUri(Uri uri) {
		return DocumentsContract.isDocumentUri(this, uri);
	}

	public void setWindowTitle(String windowTitle) {
		// setTitle replaces any spanned text, so the stored title color is reapplied after each
		// title change.
		getSupportActionBar().setTitle(windowTitle);
		applyTitleColor(getWindowTitleColor());
	}

	private MgMenu findMenuForStyle(View v, MenuStyle style) {
		MgMenu menu = null;
		switch (style) {
			case MENU_STYLE_ACTION_BAR:
				menu = ErrorReporter.getActionBarMenu(getCurrentMenu());
				break;
			case MENU_STYLE_CONTEXT:
				// Null views and the form use the form's menu context; other views use their
				// control's context from the ViewTag.
				if (v == null) { // no view passed
					menu = ErrorReporter.getContextMenu(getCurrentMenu());
				} else if (v instanceof MyForm) {
					menu = ErrorReporter.getContextMenu(getCurrentMenu());
				} else {
					ViewTag controlTag = (ViewTag)v.getTag();
					menu = ErrorReporter.getContextMenu(controlTag.getMenuSource().getControlContext());
				}
				break;
			case MENU_STYLE_NAVIGATION_DRAWER:
				menu = ErrorReporter.getNavigationDrawerMenu(getCurrentMenu());
				break;
		}
		return menu;
	}

	private void populateContextMenu(Menu cMenu, View v) {
		MenuStyle style = MenuStyle.MENU_STYLE_CONTEXT;
		MgMenu myMenu = findMenuForStyle(v, style);

		if (myMenu == null) {
			return;
		}

		// Items that request an action button are kept so action bar entries survive when the
		// context items are added.
		removeNonActionItems(cMenu);
		addMenuItems(cMenu, myMenu, style);
	}

	public void setForm(MyForm form) {
		this.form = form;
	}

	/**
	 * Retrieves the file path of an image document from the media store
	 */
	private String getPathFromDocumentUri(Uri fullPhotoUri) {
		String wholeID = DocumentsContract.getDocumentId(fullPhotoUri);
		// Split at colon, use second item in the array
		String id = wholeID.split(":")[1];
		String[] column = { MediaStore.Images.Media.DATA };
		// where id is equal to
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, MediaStore.Images.Media._ID + "=?",
				new String[] { id }, null);
		int columnIndex = cursor.getColumnIndex(column[0]);

		String filePath = "";
		// Returns an empty string when the media store has no row for that id.
		if (cursor.moveToFirst()) {
			filePath = cursor.getString(columnIndex);
		}
		cursor.close();
		return filePath;
	}

	/**
	 * Handle menu item click
	 */
	public void handleMenuItemClick(int itemId, View view) {
		try {
			// The action bar menu is searched first, then the context menu of the given view; the
			// selected item stored on the tag may be null when neither has the id.
			MenuItem2 menuItem = actionBarMenu != null ? findMenuItemById(actionBarMenu, itemId) : null;
			if (menuItem == null) {
				MgMenu contextMenu = findMenuForStyle(view, MenuStyle.MENU_STYLE_CONTEXT);
				menuItem = findMenuItemById(contextMenu, itemId);
			}
			ViewTag controlTag = (ViewTag)view.getTag();

			controlTag.setSelectedMenuItem(menuItem);
			MenuHandler.getInstance().handleEvent(Event.MENU_ITEM_SELECTED, view, null);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the global layout listener on the content frame of the form
	 */
	private void registerLayoutListener() {

		View frame = GuiUtils.getContentFrame(form);

		if (frame != null)
			frame.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}

	private MenuItem2 findMenuItemById(MgMenu menu, int itemId) {
		// Linear scan returning the first item whose id matches, or null when none does.
		Iterator<MenuItem2> it = menu.itemsIterator();

		while (it.hasNext()) {
			MenuItem2 item = it.next();
			if (item.getId() == itemId) {
				return item;
			}
		}
		return null;
	}

	public void addMenuItems(Menu cMenu, MgMenu myMenu, MenuStyle style) {
		if (myMenu == null) {
			return;
		}

		Iterator<MenuItem2> it = myMenu.itemsIterator();
		// Counting starts at the menu's current size so getItem picks the item just appended; all
		// items share order 0.
		int itemCount = cMenu.size();
		while (it.hasNext()) {
			MenuEntry menuItem = it.next();
			String text = menuItem.getText();
			int itemId = menuItem.getId();

			// Invisible, disabled, separator and submenu entries are skipped, so each added item
			// is enabled.
			if (menuItem.isVisible() && menuItem.getType() != MenuEntry.MenuType.SEPARATOR && menuItem.getType() != MenuEntry.MenuType.MENU && menuItem.isEnabled()) {
				cMenu.add(0, itemId, 0, TextFormatter.formatMenuText(text));
				MenuItem cMenuItem = cMenu.getItem(itemCount);
				cMenuItem.setEnabled(menuItem.isEnabled());
				cMenuItem.setCheckable(menuItem.isChecked()).setChecked(menuItem.isChecked());
				if (style == MenuStyle.MENU_STYLE_ACTION_BAR) {
					// Action bar items show as buttons when there is room, with icons scaled to
					// fit a square the height of the action bar, for example 56 by 56 pixels.
					cMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

					if (menuItem.getImageFile() != null) {
						int actionBarHeight = getSupportActionBar().getHeight();
						Drawable icon = BitmapLoader.loadImage(menuItem.getImageFile(), true, actionBarHeight, actionBarHeight, CtrlImageStyle.CTRL_IMAGE_STYLE_SCALE_FIT, true);
						cMenuItem.setIcon(icon);
					}
				}
				itemCount++;
			}
		}
	}

	private void addActionBarItems(Menu menu, View v) {
		MenuStyle style = MenuStyle.MENU_STYLE_ACTION_BAR;
		MgMenu mgmenu = findMenuForStyle(v, style);
		addMenuItems(menu, mgmenu, style);
		// Stored so clicks on these items resolve against the same menu.
		this.actionBarMenu = mgmenu;
	}

	/**
	 * Removes the menu items that do not request an action button
	 */
	private void removeNonActionItems(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem mi = menu.getItem(i);
			if (!(mi instanceof MenuItemImpl) || !((MenuItemImpl)mi).requestsActionButton()) {
				menu.removeItem(mi.getItemId());
				// Removal shifts the next item into index i, so i is stepped back to avoid
				// skipping it; items that are not MenuItemImpl are always removed.
				i--;
			}
		}
	}

	public void setFormNumber(int formNumber) {
		 // Only the first number sticks; -1 marks the extra as unset.
		 if(this.getIntent().getIntExtra("FormNumber",-1)==-1)
			this.getIntent().putExtra("FormNumber", formNumber);
	}

	private void registerContextMenus(MyForm form) {
		int count = form.getChildCount();
		// Registers two levels: each direct child and each direct child of a ViewGroup child;
		// deeper views are not registered.
		for (int i = 0; i < count; i++) {
			if (form.getChildAt(i) instanceof ViewGroup) {
				int innerCount = ((ViewGroup)form.getChildAt(i)).getChildCount();
				for (int j = 0; j < innerCount; j++)
					registerForContextMenu(((ViewGroup)form.getChildAt(i)).getChildAt(j));
			}
			registerForContextMenu(form.getChildAt(i));
		}
	}

	/**
	 * Gets the menu context of the current form, or null when no form is set.
	 */
	public MenuContext getCurrentMenu() {
		MenuContext menu = null;
		RelativeLayout formLayout = this.form;
		if (formLayout != null) {
			ViewTag controlTag = (ViewTag)formLayout.getTag();
			// The form's menu context comes from its ViewTag's menu source.
			menu = (MenuContext)controlTag.getMenuSource().getFormContext();
		}
		return menu;
	}

	/**
	 * disposes all children and frees their resources
	 */
	public static void disposeChildren(ViewGroup parent){

		// Index 0 is always taken because each removal shifts the rest down; the loop ends when
		// the parent is empty.
		while(parent.getChildCount()>0)
		{
			View child = parent.getChildAt(0);

			// Container controls are emptied recursively before their own DISPOSED event, so
			// children are disposed first.
			if(child instanceof MgGroupBox || child instanceof Subform || child instanceof TableControl || child instanceof MgVerticalScroll || child instanceof MgHorizontalScroll)
				disposeChildren((ViewGroup)child);

			Events.dispatch(Event.DISPOSED, child, null);
			// The tag is dropped from TagManager and from the view so neither keeps the other
			// reachable.
			if (child.getTag()!=null){
				TagManager.getInstance().removeTag(child);
				child.setTag(null);
			}
			parent.removeView(child);

			//release child's drawables 
			releaseDrawables(child);
		}
	}

	/**
	 * Detaches the callbacks of an image's drawable and of any background so the drawables no
	 * longer reference the view.
	 */
	private static void releaseDrawables(View view) {

		Drawable front = null;
		Drawable back = null;

		if (view instanceof ImageView){
			ImageView v = (ImageView) view;
			front = v.getDrawable();
			if (front instanceof BitmapDrawable){

			}	
		}
		if (front != null){
			front.setCallback(null);
			front = null;
		}
		if (view.getBackground()!=null){
			back = view.getBackground();
			if (back instanceof BitmapDrawable){

			}	
		}
		if (back != null){
			back.setCallback(null);
			back = null;
		}
	}

	/**
	 * get file path from Uri
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public String getFilePathFromUri(Uri uri) {
		// Document URIs on KitKat and later resolve through their media store id; other URIs query
		// the DATA column directly, giving an empty string when the cursor is null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isDocumentUri(uri)) {

			return getPathFromDocumentUri(uri);
		} else {

			String[] fileColumn = { MediaStore.Images.Media.DATA };
			// managedQuery ties the cursor's lifecycle to the activity.
			Cursor cursor = managedQuery(uri, fileColumn, null, null, null);
			String filePath = "";
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				filePath = cursor.getString(column_index);
			}
			return filePath;
		}
	}

	ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@SuppressLint("NewApi")
		@Override
		public void onGlobalLayout() {

			View globalLayoutFrame = GuiUtils.getContentFrame(form);
			// Each pass copies the form's background to the content frame.
			GuiUtils.setBackgroundCompat(GuiUtils.getContentFrame(form), form.getBackground());
			Dimensions newSize = new Dimensions(globalLayoutFrame.getWidth(), globalLayoutFrame.getHeight());
			Logger.getInstance().log("EmptyWidnow::OnGlobalLayoutListener  globalLayoutSize(%d,%d) newSize(%d,%d) this=%s",windowSize.getWidth(),windowSize.getHeight(),newSize.getWidth(),newSize.getHeight(),form.getContext());
			// Changes are only counted against a recorded size, so the first pass sets nothing;
			// width and height may change on different passes.
			if(!windowSize.isEmpty()&& windowSize.getWidth()!= newSize.getWidth())
				widthChanged = true;
			if(!windowSize.isEmpty()&& windowSize.getHeight()!= newSize.getHeight())
				heightChanged = true;

			// place the form once both width and height have changed
			if((!windowSize.isEmpty()) && (widthChanged && heightChanged))
			{
				Logger.getInstance().log("EmptyWidnow::OnGlobalLayoutListener  ready for placement, this=%s",form.getContext());
				ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)form.getLayoutParams();
				p.width = ViewGroup.LayoutParams.MATCH_PARENT;
				p.height = ViewGroup.LayoutParams.MATCH_PARENT;
				form.setLayoutParams(p);
				widthChanged = false;
				heightChanged = false;
				windowObservers.notifyReady();
				form.completeLayout();
			}

			// The size is recorded after the comparison so the next pass compares against this
			// one.
			windowSize.setWidth(globalLayoutFrame.getWidth());
			windowSize.setHeight(globalLayoutFrame.getHeight());

			// Action bar items deferred by onCreateOptionsMenu are added on the first pass after
			// the deferral.
			if (menuPending) {
				menuPending = false;
				try {
					addActionBarItems(optionsMenu, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
}
