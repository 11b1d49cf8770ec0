package com.torrazo.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start example: launches the app on Robolectric (the host) and does the host's part
 * only: idles the main looper, builds each activity the app starts, types the URL given with
 * -Durl=... into the "Application URL" prompt and presses OK. It prints what the app shows and
 * saves a PNG of the top window in target/start-example.png. As a device keeps an app's files
 * between runs, it keeps the app's cache folder in target/start-example-cache.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h640dp")
public class StartExample {
	private final List<Activity> windows = new ArrayList<>();
	private final List<Dialog> dialogs = new ArrayList<>();

	@Test
	public void start() throws Exception {
		CoreApplication app = (CoreApplication) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// the runtime's cache folder (CacheHelper.getCacheDir gives it in lower case)
		File cache = new File(app.getDir("cache", Context.MODE_PRIVATE).getAbsolutePath().toLowerCase(Locale.ROOT));
		copy(new File("target/start-example-cache"), cache);
		windows.add(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
		// until the main task's window shows its form or an error box shows, a minute at most
		long start = System.currentTimeMillis();
		while (!windows.get(0).isFinishing() && form() == null
				&& dialogs.stream().noneMatch(d -> d instanceof AlertDialog && d.findViewById(R.id.UrlID) == null)) {
			if (System.currentTimeMillis() - start > 60000) {
				System.out.println("Neither a form window nor an error box showed within a minute");
				break;
			}
			shadowOf(Looper.getMainLooper()).idle();
			step(app);
			Thread.sleep(50);
		}
		EmptyWindow form = form();
		EditText edit = form != null ? (EditText) find(form.getForm(), v -> v instanceof EditText) : null;
		if (edit != null) {
			System.out.println("Typing Bob into the first edit and leaving it");
			edit.requestFocus();
			edit.setText("Bob");
			edit.clearFocus();
			settle(app);
			print(form.getForm(), "  ");
		}
		View top = dialogs.isEmpty() || !dialogs.get(dialogs.size() - 1).isShowing()
				? windows.get(windows.size() - 1).getWindow().getDecorView()
				: dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()), Bitmap.Config.ARGB_8888);
		top.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-example.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start-example.png");
		Button close = form != null ? (Button) find(form.getForm(), v -> v.getClass() == Button.class) : null;
		if (close != null) {
			System.out.println("Clicking \"" + close.getText() + "\"");
			close.performClick();
			settle(app);
			System.out.println(form.isFinishing() ? "The task ended and its window closed" : "The window is still open");
		}
		copy(cache, new File("target/start-example-cache"));
	}

	/** The last window, when it is a form window that shows its form. */
	private EmptyWindow form() {
		Activity last = windows.get(windows.size() - 1);
		return last instanceof EmptyWindow && ((EmptyWindow) last).getForm() != null ? (EmptyWindow) last : null;
	}

	/** Copies the files of folder from into folder to. */
	private static void copy(File from, File to) throws IOException {
		for (File file : from.isDirectory() ? from.listFiles() : new File[0]) {
			File target = new File(to, file.getName());
			if (file.isDirectory())
				copy(file, target);
			else {
				target.getParentFile().mkdirs();
				Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Does the host's part until nothing new shows for a second. */
	private void settle(CoreApplication app) throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			step(app);
			Thread.sleep(50);
		}
	}

	/** The first view in the view's tree that passes the test. */
	private static View find(View view, java.util.function.Predicate<View> test) {
		if (test.test(view))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), test);
			if (found != null)
				return found;
		}
		return null;
	}

	/** One round of the host's part. */
	private void step(CoreApplication app) {
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next != null) {
			Activity window = Robolectric.buildActivity(activityClass(next), next).setup().get();
			windows.add(window);
			// a form window is printed once the runtime has shown its form in it
			for (int i = 0; i < 3000 && window instanceof EmptyWindow && !app.getFilter().isEnabled(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				sleep();
			}
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Window \"" + window.getTitle() + "\"");
			print(window.getWindow().getDecorView(), "  ");
			return;
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || dialogs.contains(dialog) || !dialog.isShowing())
			return;
		dialogs.add(dialog);
		TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
		TextView message = dialog.findViewById(android.R.id.message);
		System.out.println("Dialog \"" + (title != null ? title.getText() : "") + "\": "
				+ (message != null ? message.getText() : ""));
		EditText urlField = dialog.findViewById(R.id.UrlID);
		if (urlField != null) {
			String url = System.getProperty("url", "");
			System.out.println("  typing " + url + " and pressing OK");
			urlField.setText(url);
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Prints the views that show something: their kind and text. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && !(view instanceof Button && ((Button) view).getText().length() == 0))
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
		if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable)
			System.out.println(indent + "ImageView, a picture of " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
					+ ((ImageView) view).getDrawable().getIntrinsicHeight());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
