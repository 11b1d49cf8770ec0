package com.magic.java.elemnts;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Keeps the cookies of the HTTP session with the application server, as the process's cookie
 * handler.
 */
public class HttpRequester {
	private CookieManager cookieManager;

	public void initialize() {
		cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(cookieManager);
	}

	/** Forgets the session's cookies. */
	public void reset() {
		if (cookieManager != null)
			cookieManager.getCookieStore().removeAll();
	}
}
