package com.torrazo.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.torrazo.unipaas.gui.MenuEntry;
import com.torrazo.unipaas.gui.low.Event;
import com.torrazo.unipaas.gui.low.MenuHandler;
import com.torrazo.unipaas.gui.low.TextFormatter;
import com.torrazo.unipaas.gui.low.ViewTag;
import com.torrazo.unipaas.management.gui.MenuItem2;
import com.torrazo.unipaas.management.gui.MgMenu;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The window's navigation drawer (res/layout/navigation_drawer.xml). Its content is the window's
 * form; the drawer panel lists the navigation-drawer menu, opened from the action bar toggle.
 */
public class MgNavigationDrawer extends DrawerLayout {
	private final ActionBarDrawerToggle toggle;
	private ListView menuList;

	public MgNavigationDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		AppCompatActivity activity = (AppCompatActivity) context;
		toggle = new ActionBarDrawerToggle(activity, this, 0, 0);
		addDrawerListener(toggle);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setHomeButtonEnabled(true);
	}

	public ActionBarDrawerToggle getToggle() {
		return toggle;
	}

	/** The form shown as the drawer's content, or null before one is added. */
	public MyForm getForm() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof MyForm)
				return (MyForm) getChildAt(i);
		}
		return null;
	}

	/**
	 * Lists the visible, enabled items of the menu (no separators or submenus), checked ones with a
	 * check mark. Choosing one closes the drawer and reports it as the form's selected menu item.
	 */
	public void setNavigationDrawerMenu(MgMenu menu) {
		final ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
		ArrayList<String> texts = new ArrayList<String>();
		Iterator<MenuItem2> it = menu.itemsIterator();
		while (it.hasNext()) {
			MenuItem2 item = it.next();
			if (item.isVisible() && item.isEnabled() && item.getType() != MenuEntry.MenuType.SEPARATOR && item.getType() != MenuEntry.MenuType.MENU) {
				items.add(item);
				texts.add(TextFormatter.formatMenuText(item.getText()));
			}
		}
		if (menuList == null) {
			menuList = new ListView(getContext());
			menuList.setBackgroundColor(Color.WHITE);
			int width = Math.round(240 * getResources().getDisplayMetrics().density);
			addView(menuList, new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
		}
		menuList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_checked, texts) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
				view.setChecked(items.get(position).isChecked());
				return view;
			}
		});
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				closeDrawers();
				MyForm form = getForm();
				((ViewTag) form.getTag()).setSelectedMenuItem(items.get(position));
				MenuHandler.getInstance().handleEvent(Event.MENU_ITEM_SELECTED, form, null);
			}
		});
	}
}
