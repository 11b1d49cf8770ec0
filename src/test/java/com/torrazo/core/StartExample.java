package com.torrazo.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start example: launches the app on Robolectric (the host) and does the host's part
 * only: idles the main looper, builds each activity the app starts, types the URL given with
 * -Durl=... into the "Application URL" prompt and presses OK. It prints what the app shows and
 * saves a PNG of the top window in target/start-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	private final List<Activity> windows = new ArrayList<>();
	private final List<Dialog> dialogs = new ArrayList<>();

	@Test
	public void start() throws Exception {
		CoreApplication app = (CoreApplication) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		windows.add(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 3000 && !windows.get(0).isFinishing()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (step(app))
				quietSince = System.currentTimeMillis();
			Thread.sleep(50);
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
	}

	/** One round of the host's part; true when something new showed. */
	private boolean step(CoreApplication app) {
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next != null) {
			Activity window = Robolectric.buildActivity(activityClass(next), next).setup().get();
			windows.add(window);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Window \"" + window.getTitle() + "\"");
			print(window.getWindow().getDecorView(), "  ");
			return true;
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || dialogs.contains(dialog) || !dialog.isShowing())
			return false;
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
		return true;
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
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
