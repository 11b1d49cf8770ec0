package com.torrazo.controls;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A browser control; pages open inside it, so Back can go through its history. */
public class MgWebBrowser extends WebView {
	public MgWebBrowser(Context context) {
		super(context);
		setWebViewClient(new WebViewClient());
	}

	public void navigate(String url) {
		loadUrl(url);
	}
}
