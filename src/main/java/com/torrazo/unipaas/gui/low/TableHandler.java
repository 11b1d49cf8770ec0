/*
 * Handles table control events. Resize and reorder-end update the table's layout before the event
 * passes to the fallback handler. Item disposal removes a column field from the layout. Full
 * disposal detaches the table from its host and disposes the children of each row view. Events for
 * a table without a table layout are dropped before any handler sees them.
 */
package com.torrazo.unipaas.gui.low;

import android.view.ViewGroup;

import com.torrazo.controls.ColumnField;
import com.torrazo.controls.TableControl;
import com.torrazo.controls.TableItemArgs;
import com.torrazo.core.EmptyWindow;

import app.menu.ErrorReporter;

public class TableHandler extends BaseEventHandler {
	private static TableHandler instance;
	
    private TableHandler() {  }
    
    public static TableHandler getInstance() {
        if (instance == null) {
            instance = new TableHandler();
        }
        return instance;
    }

    @Override
	public void handleEvent(Event event, Object src, Object arg) {
        // Every event's source must be a TableControl.
        TableControl table = (TableControl) src;
        TableLayout tl = BaseViewFactory.getTableLayout(table);
        // With no layout, the event returns here and reaches no handler, the fallback included.
        if (tl == null)
            return;
        switch (event) {
        	// Paint and erase events are consumed without any work and are not passed on.
        	case PAINT_ITEM:
        	case ERASE_ITEM:{
        		break;
        	}
        	case RESIZE:{
        		// The layout is resized first, so the fallback handler sees the updated layout.
        		tl.onResize();
        		FallbackHandler.getInstance().handleEvent(event, src, arg);
        		break;
        	}
            case PLACEMENT_LAYOUT:{
                BaseViewFactory.findHost(table);
                break;
            }
            case BEFORE_REORDER:
            	ViewInfo vi = ViewLookup.getInstance().getInfo(src);
    			// Assumes the table has registered view info; only its target is passed, with the
    			// other arguments fixed.
    			ErrorReporter.onBeforeReorder(null, vi.getTarget(), null, true, 0);
    			FallbackHandler.getInstance().handleEvent(event, src, arg);
    			break;
            case REORDER_ENDED:
    			tl.onReorderEnded();
    			FallbackHandler.getInstance().handleEvent(event, src, arg);
    			break;
    			
            case DISPOSE_ITEM:
            	// arg must be the ColumnField being disposed; this case does not call the fallback
            	// handler.
            	ColumnField columnField = (ColumnField) arg;
            	tl.removeColumnField(columnField);
            	break;
            case DISPOSED:{
            	// Teardown order: detach the scroll listener, run the item handler on the first
            	// item if there is one, run the default disposal, remove the table from its host's
            	// child map, then dispose the children of every row view currently in the list.
            	table.getListView().setOnScrollListener(null);
            	if (table.getItemsCount() > 0)
            		table.itemHandler.handle(table, new TableItemArgs(table.getItem(0)));
        		DefaultHandler.getInstance().processEvent(Event.DISPOSED, table, null, null);
        		((ViewTag) BaseViewFactory.findHost(table).getTag()).getChildMap().remove(src);
        		
        		ViewGroup vg;
        		for (int i = 0; i < table.getListView().getChildCount(); i++) {
        			// Each child of the list view is expected to be a ViewGroup.
        			vg = (ViewGroup) table.getListView().getChildAt(i);
        			EmptyWindow.disposeChildren(vg);
        		}
        		
        		break;
            }
            
            default:
            	FallbackHandler.getInstance().handleEvent(event, src, arg);
            	break;
        }
    }
    
    public void onTableBound(TableControl table) {
    	
    }
}
