package com.torrazo.unipaas.gui.low;

import android.os.Handler;
import android.os.Looper;

/**
 * The switch that lets user input through to the runtime. pause() suspends it while the app is
 * in the background; resume() lifts the suspension.
 */
public class Filter {
	private boolean enabled;
	private boolean suspended;
	private boolean enabledBeforePause;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public synchronized boolean isEnabled() {
		return enabled;
	}

	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Sets the state on the main looper after delayMillis. */
	public void setEnabledDelayed(final boolean enabled, long delayMillis) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setEnabled(enabled);
			}
		}, delayMillis);
	}

	public synchronized boolean isSuspended() {
		return suspended;
	}

	/** Suspends and disables the filter, remembering whether it was enabled. */
	public synchronized void pause() {
		if (!suspended)
			enabledBeforePause = enabled;
		suspended = true;
		enabled = false;
	}

	/** Lifts the suspension; restore re-enables the filter if it was enabled at pause(). */
	public synchronized void resume(boolean restore) {
		if (suspended && restore)
			enabled = enabledBeforePause;
		suspended = false;
	}
}
