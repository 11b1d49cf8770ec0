/*
 * Application singleton that holds process-wide state for the client runtime. instance is set in
 * onCreate, and other classes reach forms, windows, the HTTP client, the location manager and
 * shared lock objects through getInstance. CreateApp builds the window list, HTTP requester and
 * location manager at startup. ClearOldData resets the runtime singletons and is reused by
 * ExitProgram before the process ends. Location fixes arrive through locationListener, which
 * stores the fix and wakes a thread waiting on g_LocationMutex.
 */
package com.torrazo.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;
import android.webkit.ValueCallback;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.runtime.client.ClientContext;
import app.client.ClientManager;
import app.cache.EncryptedCache;
import app.runtime.client.commands.CommandQueue;
import app.runtime.client.data.DataCache;
import app.runtime.client.env.SessionState;
import app.runtime.client.http.UrlParameters;
import app.runtime.client.remote.RequestHeaders;
import app.runtime.client.task.TaskRegistry;
import app.menu.ErrorReporter;
import app.menu.LocationProvider;
import app.runtime.menu.forms.context.TaskContext;
import app.runtime.menu.forms.lookup.TaskFormFinder;
import app.rtf.Logger;
import app.runtime.util.HttpSettings;
import app.common.StringCodec;

import com.magic.java.elemnts.HttpRequester;
import com.magic.java.elemnts.StringUtils;
import com.torrazo.controls.MyForm;
import com.torrazo.unipaas.gui.MgValue;
import com.torrazo.unipaas.gui.low.AppLifecycleHandler;
import com.torrazo.unipaas.gui.low.ControlBuilder;
import com.torrazo.unipaas.gui.low.ControlsMap;
import com.torrazo.unipaas.gui.low.Filter;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.ValueFormatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;

public class CoreApplication extends Application
{
	/**
	 * Assigned in onCreate; until then getInstance returns null, which
	 * SplashScreenActivity.onCreate checks for.
	 */
	private static CoreApplication instance;
	
	public SplashScreenActivity MainAct = null;
	/**
	 * Reset to false by SplashScreenActivity.finish; SplashScreenActivity.onCreate starts the
	 * client manager only while this is false.
	 */
	public boolean StartProgram = false;
	public ArrayList<MyForm> g_Forms = null;	
	public ArrayList<Activity> g_Windows = null;
	
	
	/**
	 * Shared lock objects; locationListener notifies on g_LocationMutex, and SplashScreenActivity
	 * restarts the client manager inside g_PermissionMutex.
	 */
	public Object g_MessageMutex = new Object();
	public Object g_CameraCropMutex = new Object();
	public Object g_GalleryMutex = new Object();
	public Object g_CreateFormMutex = new Object();
	public Object g_LocationMutex = new Object();
	public Object g_PermissionMutex = new Object();
	
	public PopUpService HolderService = null;
	public Authenticator g_OkhttpAuthenticator = null;
	
	public Integer g_FormNumber = null;	
	public int g_openForms = 0;
	public int keyboardHeight;
	public byte[] g_tempByteArray = new byte[32768];
	public ThreadGroup g_ThreadGroup = new ThreadGroup("MAGIC_THREAD"); 
	public ValueCallback<Uri[]> 	FilePathCallback;
	public Object Monitor;	
	/**
	 * Two slots: index 0 is the title and index 1 the message. getDialogTitleAndMessage returns
	 * this same array, so callers see later updates.
	 */
	private String[] dialogTitleAndMessage = {"",""};
	
	public boolean getLocationInProgress = false;
	public LocationManager g_locManager;
	public MgValue g_mg_value;
	
	public OkHttpClient g_OkhttpClient;
	public HttpRequester g_HttpRequester;
	public Uri applicationURL;
	public Intent chooserIntent = null;
		
	public Activity currentActivity;
	public AlertDialog currentDialog;
	
	/**
	 * Appends each element in iteration order using raw types, so element types are not checked at
	 * compile time.
	 */
	public static void AddRange(ArrayList list, Collection elements)
	{
		for (Object element : elements)
			list.add(element);
	}
	
	/**
	 * Frames are joined with no separator; for example, two frames give "A run:10 In file A.javaB
	 * main:5 In file B.java".
	 */
	public static String StackTraceToString(StackTraceElement ... stackTraceElements){
		final StringBuilder builder = new StringBuilder("");

	    for (StackTraceElement stackTraceElement : stackTraceElements){		    	
	    	 builder.append(stackTraceElement.getClassName() +  " " +
	    			 stackTraceElement.getMethodName() + ":" +
	    			 stackTraceElement.getLineNumber() + " In file " +
	    			 stackTraceElement.getFileName());    	    	
	    }
	    return builder.toString();
	}

	@Override 
	public void onCreate()
	{
		super.onCreate();
		// Set before CreateApp so that getInstance already returns this application during setup.
		instance = this;
		CreateApp();
	}
	public static CoreApplication getInstance()
	{
		return instance;
	}
	/**
	 * Resets each runtime singleton and empties the form list. g_HttpRequester must already exist
	 * (CreateApp creates it), because the last step dereferences it.
	 */
	public void ClearOldData() 
	{
		ClientManager.resetInstance();
		AppLifecycleHandler.reset();		
		UrlParameters.reset();
		DataCache.clear();	
		ValueFormatter.reset();
		SessionState.reset();		
		CommandQueue.clear();
		TaskRegistry.clear();
		RequestHeaders.reset();
		EncryptedCache.clearInstance();
		ClientContext.reset();	
		RequestHeaders.clearCustomHeaders();
		
		if (g_Forms != null)
			g_Forms.clear();
		
		g_HttpRequester.reset();
	}
	
	
	
	public void CreateApp()
	{						
		Monitor = new Object();
		g_Windows = new ArrayList<Activity>();
		g_HttpRequester = new HttpRequester();
		g_HttpRequester.initialize();
		LocationInit();
	}
	/**
	 * Finishes the splash activity (which also clears StartProgram), resets runtime state,
	 * requests GC, waits 400 ms and then ends the process. If the sleep is interrupted, the trace
	 * is printed and System.exit is not reached.
	 */
	public void ExitProgram()
	{
		if ( MainAct != null )
			MainAct.finish();
		ClearOldData();
		System.gc();
		try
		{
			Thread.sleep(400);
			System.exit(0);
		}
		catch (InterruptedException e)
		{			
			e.printStackTrace();
		}
	}

	public long FreeRam()
	{
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);

		// Whole megabytes, truncated: for example, availMem 1,610,612,736 bytes / 1,048,576 gives
		// 1536.
		return (mi.availMem / 1048576L);
	}	
	/**
	 * Each overloaded pair sets the field with one argument and returns it with none.
	 */
	public void G_Appname(String value){
		appName = value;
	};
	public String G_Appname(){
		return appName;
	};
	public void G_Prgname(String value){
		programName  = value;
	};
	public String G_Prgname(){
		return programName ;
	};
	public void G_Server(String value){
		server = value;
	};
	public String G_Server(){
		return server;
	};

	public void LocationInit()
	{
		g_locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
	}
	
	@SuppressWarnings("resource")
	public void WriteLog(String title, String body)
	{
		// Appends one numbered line to a log file in the public external directory. A
		// FileNotFoundException, for example when storage is not available, is swallowed with no
		// output.
		File file;
		final FileOutputStream []fs = {null};
		
		String path = Environment.getExternalStoragePublicDirectory("MagicSetup").getPath() + "/Magic_LogFile.txt";
		file = new File(path);
		try
		{
			fs[0] = new FileOutputStream(file,true);
			// Title and body are joined with no separator: with logSequence 3, title "Err:" and
			// body "x", the line is "3)Err:x\r\n".
			fs[0].write((logSequence + ")" + title + body + "\r\n").getBytes());
			fs[0].close();
			// The counter advances only after a successful write and close.
			logSequence++;
			return;
		}
		catch (FileNotFoundException e)
		{
			
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}		
		finally
		{
			// This runs after the return too; calling close again on a FileOutputStream that is
			// already closed has no effect.
			if(fs[0] != null)
				try
				{
					fs[0].close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		}		
	}
	
	
	public int getDefaultTextBoxColor()
	{
		return defaultTextBoxColor;
	}

	public void setDefaultTextBoxColor(int defaultTextBoxColor)
	{
		this.defaultTextBoxColor = defaultTextBoxColor;
	}

	public int getDefaultLabelColor()
	{
		return defaultLabelColor;
	}

	public void setDefaultLabelColor(int defaultLabelColor)
	{
		this.defaultLabelColor = defaultLabelColor;
	}

	private String appName;
	private String programName;
	private String server;
	private int defaultTextBoxColor;
	private int defaultLabelColor;
	private Filter filter;
	private Dialog progressDialog;

	
	
	public void SetMainAct(SplashScreenActivity mainAct)
	{
		MainAct = mainAct;
	}
	
	public Dialog getProgressDialog()
	{
		return progressDialog;
	}

	public void setProgressDialog(Dialog progressDialog)
	{
		this.progressDialog = progressDialog;
	}

	public void setFilter(Filter filter) 
	{
		this.filter = filter;		
	}
	
	public Filter getFilter() 
	{
		return this.filter;		
	}
	
	public String[] getDialogTitleAndMessage()
	{
		return dialogTitleAndMessage;
	}
	
	public void  settDialogTitleAndText(String title, String text)
	{
		dialogTitleAndMessage[0] = title;
		dialogTitleAndMessage[1] = text;
	}	
	
	/**
	 * Package-private so that SplashScreenActivity can reset it to 0 on first start; it numbers
	 * WriteLog lines.
	 */
	int logSequence;	

	/**
	 * One-shot listener: on the first fix it unregisters itself, stores the location in g_mg_value
	 * and wakes one waiter. notify is called while holding g_LocationMutex, as Java requires.
	 */
	public LocationListener locationListener = new LocationListener()
	{

		@Override
		public void onLocationChanged(Location location)
		{
			synchronized (g_LocationMutex)
			{
				// If removeUpdates throws SecurityException, the location is not stored and no
				// waiter is woken; only the log entry is written.
				try
				{
					g_locManager.removeUpdates(locationListener);
					CoreApplication.getInstance().g_mg_value.location = location;
					g_LocationMutex.notify();
				}
				catch (SecurityException e)
				{
					Logger.getInstance().writeErrorToLog("Missing permission: " + e.getMessage()); //$NON-NLS-1$
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	};
	
	public boolean requestPermission(String permission)
	{
		return LocationProvider.requestPermission(permission);
	}
	
	/**
	 * Connect timeout comes from HttpSettings in seconds, and read and write timeouts of 0 mean no
	 * limit in OkHttp. g_OkhttpAuthenticator must be assigned before this call to take effect. On
	 * failure, g_OkhttpClient keeps its old value.
	 */
	public void createOkHttpClient()
	{
		try
		{
			OkHttpClient.Builder builder = new OkHttpClient.Builder();

			builder.connectTimeout(HttpSettings.getConnectTimeout(), TimeUnit.SECONDS);
			builder.readTimeout(0, TimeUnit.SECONDS);
			builder.writeTimeout(0, TimeUnit.SECONDS);

			if (g_OkhttpAuthenticator != null)
				builder.authenticator(g_OkhttpAuthenticator);

			g_OkhttpClient = builder.build();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public void addCustomURLParameter(String name, String value)
	{
		// A null or empty name or value makes the call do nothing; both are encoded by StringCodec
		// with UTF-8 before being stored.
		if (!StringUtils.isNullOrEmpty(name) && !StringUtils.isNullOrEmpty(value))
		{
			name = StringCodec.encode(name, Xml.Encoding.UTF_8);
			value = StringCodec.encode(value, Xml.Encoding.UTF_8);
			UrlParameters.getInstance().addCustomParameter(name, value);
		}
	}
	public void addCustomHeaderToRequest(String name, String value)
	{
		// Same rule as addCustomURLParameter, but the pair is stored as a custom request header.
		if (!StringUtils.isNullOrEmpty(name) && !StringUtils.isNullOrEmpty(value))
		{
			name = StringCodec.encode(name, Xml.Encoding.UTF_8);
			value = StringCodec.encode(value, Xml.Encoding.UTF_8);
			RequestHeaders.getInstance().addCustomHeader(name, value);
		}
		
	}
	
	/**
	 * Builds a content URI under the authority "<package>.provider" for the file. It then grants
	 * read and write access to every package whose activity resolves the intent with
	 * MATCH_DEFAULT_ONLY, so the chosen app can open it. The manifest must declare a FileProvider
	 * with that authority, or getUriForFile throws IllegalArgumentException.
	 */
	public Uri getUriFromFileProvider(Intent intent, File file)
	{

		Uri enhancedUri = null;

		// URI exposed through the app's FileProvider
		enhancedUri = FileProvider.getUriForFile(CoreApplication.getInstance().getApplicationContext(), CoreApplication.getInstance().getApplicationContext().getPackageName() + ".provider", file); //$NON-NLS-1$

		List<ResolveInfo> resInfoList = CoreApplication.getInstance().getBaseContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		for (ResolveInfo resolveInfo : resInfoList)
		{
			String packageName = resolveInfo.activityInfo.packageName;
			CoreApplication.getInstance().getBaseContext().grantUriPermission(packageName, enhancedUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		return enhancedUri;
	}
	
	// user defined functions are not supported; always returns an empty string
	public String userDefinedFunction(String functionName)
	{
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Exceptions from ErrorReporter propagate to the caller here, unlike in invokeExternalEvent.
	 */
	public void invokeUserEvent(String event, String ... args)
	{
		ErrorReporter.invokeEvent(event, args);
	}
	
	public void invokeExternalEvent(String eventName)
	{
		try
		{
			// The name is passed as the argument with a null event; any exception is printed and
			// swallowed.
			ErrorReporter.invokeEvent(null, eventName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Finds the form for formNumber under the current task, then maps the named control to its
	 * native object. A View is returned as is and a ControlBuilder yields its view. Any other
	 * object, a missing form or an exception gives null.
	 */
	public View getControlByName(String controlName, int formNumber)
	{
		Object controlObj;
		ControlBase control = null;
		TaskContext taskContext;			
		try
		{
			taskContext = TaskFormFinder.find(ClientManager.getInstance().getCurrentTask(), formNumber);
			if (taskContext != null && taskContext.getForm() != null)
			{
				control = taskContext.getForm().getControl(controlName);
				controlObj = ControlsMap.getInstance().getObject(control);
						
				if (controlObj instanceof View)
					return (View)controlObj;
				
				if (controlObj instanceof ControlBuilder)
					return ((ControlBuilder)controlObj).getView();
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * With no current activity, a new DisplayMetrics is returned whose numeric fields are all
	 * zero.
	 */
	public DisplayMetrics getCurrentActivityDisplayMetrics()
	{
		DisplayMetrics dm = new DisplayMetrics();
		if (currentActivity != null)
			return currentActivity.getResources().getDisplayMetrics();
		return dm;
	}
	
}
