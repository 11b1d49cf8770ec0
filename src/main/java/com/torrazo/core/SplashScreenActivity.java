/*
 * Launcher activity that starts the client runtime. onCreate builds the shared HTTP client,
 * records any launch URL and initializes the view factory. On first start only, it registers
 * itself as the main activity, resets the log counter and starts the client manager. Pause and
 * resume forward to the application's filter, a back press ends the whole process, and a
 * permission result with request code 200 starts the client manager again under the permission
 * lock.
 */
package com.torrazo.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.client.ClientManager;
import app.rtf.Logger;

import com.torrazo.unipaas.gui.low.BaseViewFactory;
import com.torrazo.unipaas.gui.low.Filter;

import java.util.Locale;

public class SplashScreenActivity extends Activity
{
	public boolean externalStoragePermissionRequested = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		// Without an application instance, the layout is never set and startup is skipped.
		if (CoreApplication.getInstance() == null)
			return;
		
		CoreApplication.getInstance().createOkHttpClient();
		setContentView(R.layout.main);

		// get the intent URL (if any)
		Intent intent = getIntent();
		Uri appURL = intent.getData();
		// A launch without a data URI keeps any URL stored earlier.
		if (appURL != null)
			CoreApplication.getInstance().applicationURL = appURL;	
							
		BaseViewFactory.initialize(this);
	
		String[] args = new String[] {};
		
		try
		{
			// Launch Magic ClientManager only once
			if (CoreApplication.getInstance().StartProgram == false)
			{
				CoreApplication.getInstance().SetMainAct(this);

				CoreApplication.getInstance().logSequence = 0;
				CoreApplication.getInstance().currentActivity = this;
				String version = String.format("Magic version: %s", "4.8.1.388"); //$NON-NLS-1$
				Logger.getInstance().writeToLog(true, version);
				ClientManager.getInstance().startWithArgs(args);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
			
		
	}

	@Override
	protected void onPause()
	{
		Filter filterObj = null;

		filterObj = CoreApplication.getInstance().getFilter();

		if (filterObj != null)
			filterObj.pause();

		super.onPause();

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Filter filterObj = null;
		if (CoreApplication.getInstance() != null)
		{
			filterObj = CoreApplication.getInstance().getFilter();
		}
		if (filterObj != null)
		{
			filterObj.resume(true);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * -1 means there is no execution-properties resource; a subclass can override this to supply
	 * one.
	 */
	public int getExecutionPropertiesResource()
	{
		return -1;
	}

	@Override
	public void finish()
	{
		// Clearing the flag lets a later onCreate start the client manager again.
		CoreApplication.getInstance().StartProgram = false;
		super.finish();
		// Zero for both animations closes the activity with no transition.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() 
	{		
		super.onBackPressed();
		CoreApplication.getInstance().ExitProgram();
	}
	
	// find the dpi according to the model name
	public float getCustomDeviceDpi()
	{
		try
		{
			// Turns the model name into a string resource name by removing spaces, replacing
			// hyphens with underscores and lowercasing, so "Pixel 7-Pro" becomes "pixel7_pro". A
			// missing resource or a value that does not parse as a float gives -1.
			int id = getResources().getIdentifier(Build.MODEL.replace(" ", "").replace("-", "_").toLowerCase(Locale.getDefault()), "string", getApplication().getPackageName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			if (id != 0)
			{
				return Float.parseFloat(getString(id));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 200:
			{
				synchronized (CoreApplication.getInstance().g_PermissionMutex)
				{
					// Startup is retried for this code whatever grantResults holds, and the flag
					// is set before the attempt.
					externalStoragePermissionRequested = true;
										
					String[] args = new String[] {};
					
					try
					{
						ClientManager.getInstance().startWithArgs(args);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				break;
			}

			default:
				break;
		}
	}
	
}
