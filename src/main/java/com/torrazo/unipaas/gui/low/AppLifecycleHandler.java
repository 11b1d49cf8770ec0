/*
 * Holds one shared lifecycle handler for the client. getInstance creates it lazily, and reset
 * discards it so the next getInstance builds a fresh one; reset also sets needsReset, which stays
 * set until initialize runs. initialize installs a new Filter and runs the base initialization
 * only when the handler is not yet started. finishAllWindows asks each window in CoreApplication's
 * window list to finish.
 */
package com.torrazo.unipaas.gui.low;

import com.torrazo.core.CoreApplication;

import app.client.runtime.Environment;
import app.rtf.MiscUtils;

public class AppLifecycleHandler extends BaseAppLifecycleHandler {
	public static Object lock = new Object();
	public static boolean initialized;
	static boolean needsReset;
	private static AppLifecycleHandler instance;
	
    private AppLifecycleHandler() {

    }
    
    public static AppLifecycleHandler getInstance() {
        // The second null check, inside the lock, stops two threads that both saw null from each
        // building an instance.
        if (instance == null) {
            synchronized(AppLifecycleHandler.class) {
                if (instance == null) {
                    instance = new AppLifecycleHandler();
                }
            }
        }
        return instance;
    }
  
    /**
     * After this, the next getInstance call constructs a new handler, while needsReset stays true
     * until initialize clears it.
     */
    static public void reset() {
        if (instance != null) {
            instance = null;
        } 
        needsReset = true;
    }

    public void reinitialize(boolean remote) {
        // The new Filter is installed before the base initialization runs; FormEventHandler's
        // touch listener reads this filter's enabled state.
        CoreApplication.getInstance().setFilter(new Filter());
        super.initialize();
    }

	@Override
	public void initialize() {
        MiscUtils.setEnabled(MiscUtils.isGuiThread());

		// A handler that has already started is not initialized again, but needsReset is cleared
		// in both cases.
		if (!isStarted())
	        reinitialize(Environment.isRemote());
		needsReset = false;
    }
    
	public void exit() {
		CoreApplication.getInstance().ExitProgram();
	}

	public void finishAllWindows() {
		if (CoreApplication.getInstance() != null && CoreApplication.getInstance().g_FormNumber != null) {
        	// Walks from the last index down to 0, so if finish() removes a window from the end of
        	// the list, the indexes still to be visited do not shift.
        	for (int i = CoreApplication.getInstance().g_Windows.size() - 1 ; i >= 0; i-- ){
    	        CoreApplication.getInstance().g_Windows.get(i).finish();
            }
        }
	}

}
