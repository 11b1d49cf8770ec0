/*
 * Shows a bare spinner in a dialog with no visible dimming, but only after a delay. The
 * constructor adds a ProgressBar as the only content and makes it invisible. It then posts a
 * runnable to the main looper that sets the bar visible and shows the dialog. cancelDelayedShow
 * nulls the bar reference and removes the post. The runnable checks that reference, so once the
 * dialog is cancelled it never shows, even if the post still runs.
 */
package com.torrazo.controls.ProgressDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.torrazo.core.CoreApplication;
import com.torrazo.core.R;

public class TransparentProgressDialog extends Dialog 
	implements DelayedProgress
{
	private View progressBar;
	private Handler showHandler = null;
	Runnable showRunnable = new Runnable() 
	{		
		@Override
		public void run()
		{
			if (progressBar != null)
			{
				progressBar.setVisibility(View.VISIBLE);
				try
				{
					show();
				}
				catch (WindowManager.BadTokenException bte)
				{
					// window token no longer valid; skip showing
				}
			}
		}
	};
	
	public TransparentProgressDialog(Context context, long delayToShow)
	{
		super(context,R.style.Spinner);
		progressBar = new ProgressBar(context);
		addContentView(progressBar, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// this gives the dialog the same brightness as the rest of the window
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
		setCancelable(false);
		hideAndScheduleShow(delayToShow);
	}

	private void hideAndScheduleShow(long delayToShow)
	{
		// The dialog has not been shown yet at this point; the bar turns visible only inside
		// showRunnable, just before show().
		progressBar.setVisibility(View.INVISIBLE);
		scheduleShow(delayToShow);
	}
	
	private void scheduleShow(long delay)
	{
		showHandler = new Handler(CoreApplication.getInstance().getMainLooper());
		showHandler.postDelayed(showRunnable, delay);
	}

	@Override
	public void cancelDelayedShow()
	{
		// Clearing this first is what showRunnable tests, so it also stops a post that is already
		// running on the looper.
		progressBar = null;
		if (showHandler != null)
			showHandler.removeCallbacks( showRunnable );
		showHandler = null;
	}
}
