package com.torrazo.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Locale;

public class MetaDataReader {

	/** 
	 * Gets HttpLibrary meta-data value. 
	 * If it doesn't exist, returns empty string.
	 */
	public static String getHttpLibrary() {
		
		Bundle bundle = getAppMetaData();
		
		if (bundle != null) {
			String httpLibrary = bundle.getString("HttpLibrary");
			if (httpLibrary != null) {
				// Lowercased, so "ABC" and "abc" in the manifest give the same result.
				return httpLibrary.toLowerCase(Locale.ROOT);
			}
		}

		return "";		
	}	
	
	
	/** 
	 * Gets WebviewJavaScriptEnabled meta-data value. 
	 * If it doesn't exist or its type is not boolean, the default value, true, is returned.
	 */	 
	public static boolean isWebviewJavaScriptEnabled() {		
		
		boolean value = true;
		
		Bundle bundle = getAppMetaData();
		
		if (bundle != null) {			
			Object metaValue = bundle.get("WebviewJavaScriptEnabled");
			
			// A value of any other type, such as a string, leaves the default of true in place.
			if (metaValue instanceof Boolean) {
				value = (Boolean) bundle.get("WebviewJavaScriptEnabled");
			}			
		}
		
		return value;		
	}
	
	
	/**
	 * Gets meta-data Bundle. 
	 * If not found, returns null.
	 */	
	private static Bundle getAppMetaData() {

		Bundle bundle = null;

		// Any lookup failure is logged and gives null. metaData itself is also null when the
		// manifest declares no meta-data.
		try {
			ApplicationInfo appInfo = CoreApplication.getInstance().getPackageManager().getApplicationInfo(
					CoreApplication.getInstance().getPackageName(), 
					PackageManager.GET_META_DATA);
			
			bundle = appInfo.metaData;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bundle;
	}
}
