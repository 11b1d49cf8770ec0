/*
 * Applies window layout requests to forms. It sets minimum sizes on MyForm views, installs
 * navigation drawer menus on the hosting window, and sets a pending startup position. The other
 * request kinds are accepted with empty bodies. The single instance is created lazily and runs
 * init once, in its constructor.
 */
package com.torrazo.unipaas.gui.low;

import android.view.View;

import com.torrazo.controls.MyForm;
import com.torrazo.core.EmptyWindow;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.unipaas.management.gui.MgMenu;

import app.rtf.MiscUtils;

public class WindowLayoutHandler extends BaseWindowLayoutHandler {
	private static WindowLayoutHandler instance;
	
    private WindowLayoutHandler() {
    	// init runs exactly once, when the shared instance is first built.
    	init();
    }
    public static WindowLayoutHandler getInstance() {
        if (instance == null) {
            instance = new WindowLayoutHandler();
        }
        return instance;
    }
    
    @Override
	public void setMinimumSize(View target, int size, boolean limitByCaption, boolean isMinWidth) {
        // Only MyForm targets are resized; isMinWidth selects width over height, and other views
        // are left unchanged.
        if(target instanceof MyForm){
            if(isMinWidth){
                ((MyForm)target).setMinimumWidth(size);
            }else{
                ((MyForm)target).setMinimumHeight(size);
            }
        }
    }

	/**
	 * Calling this, or any of the empty overrides below, has no effect.
	 */
	@Override
	public void applyWindowState(Request request) {

	}

	@Override
	public void applyMenu(Request request) {
		try {
			// Only the navigation drawer style is handled here; requests with any other menu style
			// do nothing.
			if (request.menuStyle == MenuStyle.MENU_STYLE_NAVIGATION_DRAWER) {
				ViewLookup vl = ViewLookup.getInstance();
				Object targetView = vl.findView(request.target);
				View view = BaseViewFactory.findHost(targetView);
				// The target's host must be a MyForm whose context is an EmptyWindow; that
				// window's drawer receives the menu.
				EmptyWindow win = (EmptyWindow) ((MyForm) view).getContext();
				win.getNavigationDrawer().setNavigationDrawerMenu((MgMenu) request.menu);
			}
		} catch (Exception e) {
			// Exceptions are printed and then rethrown, so the caller still sees the failure.
			MiscUtils.printException(e, System.err);
			throw e;
		}
	}

	@Override
	public void applyWindowTitle(Request request) {
		
	}

	@Override
	public void applyWindowIcon(Request request) {
		
	}

	@Override
	public void applyBorderStyle(Request request) {
		
	}

	@Override
	public void applyBackColor(Request request) {
		
	}

	@Override
	public void applyForeColor(Request request) {
		
	}

	@Override
	public void applyStartupPosition(Request request) {
		// The view is found by both control and line.
		Object view = ViewLookup.getInstance().findViewByLine(request.control, request.line);
	        if (view instanceof MyForm) {
            MyForm dialog = (MyForm) view;
            // A position is applied only while the dialog still has one pending; otherwise the
            // request is ignored. request.number is converted through WindowPosition.fromInt.
            if (dialog.isStartupPositionPending()) {
                dialog.setStartupPosistion(GuiEnums.WindowPosition.fromInt(request.number));
            }
        }
    }

	@Override
	public void applyFont(Request request) {
		
	}

	@Override
	public void applyVisibility(Request request) {
		
	}

	@Override
	public void applyEnabled(Request request) {
		
	}

	@Override
	public void applyModality(Request request) {
		
	}

	@Override
	public void applyOpacity(Request request) {
		
	}

	@Override
	public void applyMinimizeBox(Request request) {
		
	}

	@Override
	public void applyMaximizeBox(Request request) {
		
	}

	@Override
	public void applyControlBox(Request request) {
		
	}

	@Override
	public void applyResizable(Request request) {
		
	}

	@Override
	public void applyToolTip(Request request) {
		
	}

	@Override
	public void applyCursor(Request request) {
		
	}

	@Override
	public void applyImage(Request request) {
		
	}

	@Override
	public void applyText(Request request) {
		
	}

	@Override
	public void activateWindow(Request request) {
	}
	@Override
	
	public void bringToFront(Request request) {
	}
	@Override
	
	public void refreshWindow(Request request) {
	}
	@Override
	
	public void suspendLayout(Request request) {
	}
	@Override
	
	public void resumeLayout(Request request) {
	}
	@Override
	
	public void applyWallpaper(Request request) {
	}
}
