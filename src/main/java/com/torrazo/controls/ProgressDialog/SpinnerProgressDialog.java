/*
 * A progress dialog that starts hidden and shows itself only after the given delay, by posting a
 * runnable to a handler on the application's main looper. cancelDelayedShow removes that pending
 * post, so a task that finishes before the delay never shows the dialog.
 */
package com.torrazo.controls.ProgressDialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;

import com.torrazo.core.CoreApplication;

public class SpinnerProgressDialog extends ProgressDialog 
	implements DelayedProgress
{
	private Handler showHandler = null;
	Runnable showRunnable = new Runnable() 
	{		
		@Override
		public void run()
		{
			try
			{
				show();
			}
			catch (WindowManager.BadTokenException bte)
			{
				// window token no longer valid; skip showing
			}
		}
	};
	
	public SpinnerProgressDialog(Context context, long delayToShow, String title, String text)
	{
		super(context);
		hide();
		setTitle(title);
		setMessage(text);
		setCancelable(false);
		startDelayedShow(delayToShow);
	}

	private void scheduleShow(long delay)
	{
		showHandler = new Handler(CoreApplication.getInstance().getMainLooper());
		showHandler.postDelayed(showRunnable, delay);
	}

	private void startDelayedShow(long delayToShow)
	{
		hide();
		scheduleShow(delayToShow);
	}
	
	@Override
	public void cancelDelayedShow()
	{
		if (showHandler != null)
			showHandler.removeCallbacks( showRunnable );
		// Dropping the handler makes a second cancel do nothing; a dialog that is already showing
		// stays on screen, since nothing here hides it.
		showHandler = null;
	}
}
