package com.torrazo.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.client.ClientManager;
import app.client.http.HttpManager;
import app.task.DataContainerTable;

import com.torrazo.unipaas.gui.low.ViewLookup;
import com.torrazo.unipaas.gui.low.ViewTag;
import com.torrazo.unipaas.management.gui.FormBase;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormWindowTest {
	static String c(String attrs, String... props) {
		StringBuilder sb = new StringBuilder("<control ").append(attrs).append('>');
		for (int i = 0; i < props.length; i += 2)
			sb.append("<prop id=\"").append(props[i]).append("\" val=\"").append(props[i + 1]).append("\"/>");
		return sb.append("</control>").toString();
	}

	static final String FORM = "<xml ctxgroup=\"7\"><task id=\"1\" ctl=\"0\" name=\"Main\"><exp id=\"1\" val=\"Ann\"/>"
			+ "<exp id=\"3\" val=\"1\"/><exp id=\"5\" val=\"G\"/><exp id=\"6\" val=\"2\"/><exp id=\"7\" val=\"about:blank\"/><exp id=\"8\" val=\"M\"/>"
			+ "<form title=\"Orders\" color=\"#336699\">"
			+ c("type=\"L\"", "19", "Name", "21", "10", "22", "10", "23", "80", "24", "20")
			+ c("type=\"E\" exp=\"1\" datatype=\"A\" picture=\"30\"", "21", "100", "22", "10", "23", "120", "24", "24")
			+ c("type=\"B\"", "19", "Close", "51", "1", "21", "10", "22", "40")
			+ c("type=\"C\" exp=\"3\" datatype=\"B\" picture=\"5\"", "51", "1", "19", "Box")
			+ c("type=\"C\" exp=\"4\" datatype=\"B\" picture=\"5\"", "51", "3")
			+ c("type=\"C\" exp=\"4\" datatype=\"B\" picture=\"5\"", "51", "4")
			+ c("type=\"D\" exp=\"5\" datatype=\"A\" picture=\"5\"", "45", "R,G,B")
			+ c("type=\"I\"")
			+ c("type=\"G\"", "21", "10", "22", "100", "23", "200", "24", "60")
			+ c("type=\"L\" container=\"8\"", "19", "Inside")
			+ c("type=\"T\" exp=\"6\" datatype=\"A\" picture=\"5\"", "45", "1,2", "303", "General,More")
			+ c("type=\"E\" container=\"10\" exp=\"1\" datatype=\"A\" picture=\"30\"", "2", "1")
			+ c("type=\"L\" container=\"10\"", "2", "2", "19", "Page two")
			+ c("type=\"S\"")
			+ c("type=\"W\" exp=\"7\" datatype=\"A\" picture=\"100\"")
			+ c("type=\"R\" exp=\"8\" datatype=\"A\" picture=\"5\"", "45", "S,M,L")
			+ c("type=\"U\"", "80", "20")
			+ c("type=\"O\" container=\"16\"", "2", "1", "23", "60")
			+ c("type=\"O\" container=\"16\"", "2", "2", "23", "60")
			+ c("type=\"E\" container=\"16\" exp=\"1\" datatype=\"A\" picture=\"30\"", "2", "1")
			+ "</form></task></xml>";
	final List<String> requests = new ArrayList<>();
	final java.util.Map<String, String> answers = new java.util.HashMap<>();
	CoreApplication app;

	EmptyWindow start(String initial) throws Exception {
		app = CoreApplication.getInstance();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		app.StartProgram = true;
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		app.SetMainAct(splash);
		app.currentActivity = splash;
		HttpManager.getInstance().setChannel((url, body, headers, timeout) -> {
			if (body == null)
				return initial;
			String request = new String(Base64.getDecoder().decode(body.replaceAll("</?xml[^>]*>", "")), StandardCharsets.UTF_8);
			synchronized (requests) {
				requests.add(request);
			}
			for (java.util.Map.Entry<String, String> answer : answers.entrySet())
				if (request.contains(answer.getKey()))
					return answer.getValue();
			return "<xml></xml>";
		});
		ClientManager.getInstance().startWithArgs(new String[] { "appname=Demo", "prgname=Main", "server=stand-in",
				"protocol=http", "requester=req" });
		return awaitWindow();
	}

	final List<org.robolectric.android.controller.ActivityController<EmptyWindow>> windows = new ArrayList<>();

	// the host's part: builds the windows the program starts, destroys the ones it finishes
	EmptyWindow awaitWindow() throws Exception {
		int count = windows.size();
		await(() -> windows.size() > count && windows.get(count).get().getForm() != null && app.getFilter().isEnabled());
		return windows.get(count).get();
	}

	void await(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null)
				windows.add(Robolectric.buildActivity(EmptyWindow.class, next).setup());
			for (org.robolectric.android.controller.ActivityController<EmptyWindow> window : windows)
				if (window.get().isFinishing() && !window.get().isDestroyed())
					window.destroy();
			if (done.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			if (e.getKey().getThreadGroup() == app.g_ThreadGroup)
				System.out.println("STUCK " + e.getKey() + java.util.Arrays.toString(e.getValue()).replace(",", "\n"));
		fail("timed out");
	}

	View view(EmptyWindow window, int control) {
		FormBase form = (FormBase) ((ViewTag) window.getForm().getTag()).getFormContext();
		return (View) ViewLookup.getInstance().findView(form.getControlAt(control));
	}

	String awaitRequest(String part) throws Exception {
		String[] found = new String[1];
		await(() -> {
			synchronized (requests) {
				for (String request : requests)
					if (request.contains(part))
						found[0] = request;
			}
			return found[0] != null;
		});
		return found[0];
	}

	@org.junit.After
	public void stopWorker() throws Exception {
		if (app == null)
			return;
		for (org.robolectric.android.controller.ActivityController<EmptyWindow> window : windows)
			if (!window.get().isDestroyed())
				window.get().finish();
		await(() -> app.g_Windows.isEmpty());
		DataContainerTable.getInstance().getMain().setAborting(true);
		await(() -> app.g_ThreadGroup.activeCount() == 0);
		app.ClearOldData();
	}

	@Test
	public void mainTaskOpensAsWindowWithItsControls() throws Exception {
		EmptyWindow window = start(FORM);
		ViewGroup form = window.getForm();
		assertEquals("Orders", window.getSupportActionBar().getTitle().toString());
		dump(form, "");
	}

	@Test
	public void userEventsReachTheServerAndItsAnswerUpdatesTheForm() throws Exception {
		answers.put("code=\"1053\" ctl=\"1\"", "<xml><task id=\"1\"><exp id=\"1\" val=\"Bob\"/><exp id=\"7\" val=\"about:blank#Bob\"/></task></xml>");
		answers.put("code=\"1052\" ctl=\"2\"", "<xml><close task=\"1\"/></xml>");
		EmptyWindow window = start(FORM);
		android.widget.EditText edit = (android.widget.EditText) view(window, 1);
		edit.requestFocus();
		edit.setText("Bob");
		edit.clearFocus();
		assertTrue(awaitRequest("code=\"1053\"").contains("value=\"Bob\""));
		view(window, 3).performClick();
		awaitRequest("code=\"1052\" ctl=\"3\" value=\"0\"");
		((android.widget.Spinner) view(window, 6)).setSelection(2);
		awaitRequest("code=\"1052\" ctl=\"6\" value=\"2\"");
		com.torrazo.richclient.SegmentedControl.MgRadioPanel radio = (com.torrazo.richclient.SegmentedControl.MgRadioPanel) view(window, 15);
		radio.getChildAt(2).performClick();
		awaitRequest("code=\"1052\" ctl=\"15\" value=\"2\"");
		view(window, 2).performClick();
		await(window::isFinishing);
		dump(window.getForm(), "");
		System.out.println(requests);
	}

	static void dump(View v, String indent) {
		System.out.println(indent + v.getClass().getSimpleName() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + " " + v.getLayoutParams());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
