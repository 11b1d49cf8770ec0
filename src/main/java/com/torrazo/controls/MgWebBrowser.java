package com.torrazo.controls;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.menu.LocationProvider;
import app.rtf.PermissionUtils;

import com.torrazo.core.CoreApplication;

/** A browser control; pages open inside it, so Back can go through its history. */
public class MgWebBrowser extends WebView {
	public MgWebBrowser(Context context) {
		super(context);
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			/**
			 * A page's file input: the callback is kept and the chooser (the page's choice, or a
			 * photo) starts with request code 3, after the camera permission is asked with 202 when
			 * not granted yet; EmptyWindow answers both.
			 */
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
				CoreApplication app = CoreApplication.getInstance();
				Activity activity = app.currentActivity;
				app.FilePathCallback = callback;
				app.chooserIntent = Intent.createChooser(params.createIntent(), null)
						.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { LocationProvider.cameraIntent() });
				if (PermissionUtils.isPermissionGranted(app, Manifest.permission.CAMERA))
					activity.startActivityForResult(app.chooserIntent, 3);
				else
					PermissionUtils.requestPermissions(activity, new String[] { Manifest.permission.CAMERA }, 202);
				return true;
			}
		});
	}

	public void navigate(String url) {
		loadUrl(url);
	}
}
