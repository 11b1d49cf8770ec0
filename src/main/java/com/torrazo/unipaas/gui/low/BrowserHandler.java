/*
 * Serves browser requests in two ways. showPopup converts the value's position to client
 * coordinates and opens a message dialog there. refreshContent navigates the control's web browser
 * view to the value's URL.
 */
package com.torrazo.unipaas.gui.low;

import com.torrazo.controls.MgWebBrowser;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.MessageDialog;

public class BrowserHandler extends BaseBrowserHandler {

	 @Override
	public void showPopup() {
	        // get client coordinates
	        int adjustXpos = toClientX(value.position);
	        int adjustYpos = toClientY(value.position);
	        // The value is published on the application before the dialog opens, and any exception
	        // from showing the dialog ends the call quietly.
	        CoreApplication.getInstance().g_mg_value = value;
	        try {
	        	MessageDialog.showDialog (adjustXpos, adjustYpos);
	        } catch (Exception exception) {}
	    }
	
	@Override
	public void refreshContent() {
		MgWebBrowser browser = null;
		// If the control has no view, or its view is not an MgWebBrowser, nothing is navigated.
		Object view = ViewLookup.getInstance().findView(control);
        if(view instanceof MgWebBrowser)
            browser = (MgWebBrowser) view;
        
        if (browser!=null)
            browser.navigate(value.url);
	}

	@Override
	public void release() {
		
	}
}
