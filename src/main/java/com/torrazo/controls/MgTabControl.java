/*
 * Wraps a ViewPager whose adapter serves the TabPage views in tabPages, with a PagerTabStrip child
 * as the title strip. Pages appear as soon as they are added to the list, and titles come from a
 * separate array matched by position. Both the runtime's setter and the page listener write
 * magicSelectedIndex.
 */
package com.torrazo.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import app.rtf.DefaultColors;

import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.low.Event;
import com.torrazo.unipaas.gui.low.GuiEventsProcessor;

import java.util.ArrayList;

/**
 * A tab control: a view pager over its tab pages with a tab strip on top. A page that the pager
 * selects while suppressEvents is false is reported as a MOUSE_DOWN on the control. Default
 * colours are shown as the window's action bar shows them.
 */
public class MgTabControl extends FrameLayout {
	/**
	 * While true, page selections neither update magicSelectedIndex nor raise an event.
	 */
	public boolean suppressEvents;
	private int magicSelectedIndex;
	private MgColor tabBackgroundColor;
	private MgColor tabTitleColor;
	/**
	 * Starts empty rather than null, so getPageTitle can read its length before setTitles is
	 * called.
	 */
	private String[] titles = new String[0];
	private final ViewPager viewPager;
	private final PagerTabStrip tabStrip;

	private final PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return tabPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view itself goes into the container and is the pager's key; destroyItem
			// removes it again.
			TabPage page = tabPages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Fewer titles than pages gives blank titles: with 3 pages and 2 titles, page 2 is
			// untitled.
			return position < titles.length ? titles[position] : "";
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	/** Adding a page updates the pager. */
	private final ArrayList<TabPage> tabPages = new ArrayList<TabPage>() {
		// Only this single-argument add notifies the adapter; the list's other mutators are not
		// overridden.
		@Override
		public boolean add(TabPage page) {
			super.add(page);
			adapter.notifyDataSetChanged();
			return true;
		}
	};

	public MgTabControl(Context context) {
		super(context);
		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		tabStrip = new PagerTabStrip(context);
		ViewPager.LayoutParams stripParams = new ViewPager.LayoutParams();
		stripParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		stripParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		stripParams.gravity = Gravity.TOP;
		viewPager.addView(tabStrip, stripParams);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With suppressEvents false, moving to page 2 stores 2 and raises MOUSE_DOWN with
				// this control as sender.
				if (!suppressEvents) {
					magicSelectedIndex = position;
					GuiEventsProcessor.getInstance().handleEvent(Event.MOUSE_DOWN, MgTabControl.this, null);
				}
			}
		});
		addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public ArrayList<TabPage> getTabPages() {
		return tabPages;
	}

	/** The pages' titles, in page order. */
	public void setTitles(String[] titles) {
		// The array is kept by reference, not copied, and the adapter is notified of the change.
		this.titles = titles;
		adapter.notifyDataSetChanged();
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	/** The selected tab as the runtime counts it. */
	public void setMagicSelectedIndex(int index) {
		// Only stores the index; it neither moves the pager nor raises an event.
		magicSelectedIndex = index;
	}

	public MgColor getTabBackgroundColor() {
		return tabBackgroundColor;
	}

	public void setTabBackgroundColor(MgColor color) {
		tabBackgroundColor = color;
		// A null colour is stored but leaves the strip's background as it was; a default colour
		// takes the action bar's background.
		if (color != null)
			tabStrip.setBackgroundColor(color.isDefault() ? DefaultColors.actionBarBackground
					: Color.argb(color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue()));
	}

	public MgColor getTabTitleColor() {
		return tabTitleColor;
	}

	public void setTabTitleColor(MgColor color) {
		tabTitleColor = color;
		if (color != null) {
			// Text and tab indicator share one colour; a default colour gives black, and ARGB
			// (255, 0, 128, 0) gives opaque green for both.
			int argb = color.isDefault() ? Color.BLACK : Color.argb(color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue());
			tabStrip.setTextColor(argb);
			tabStrip.setTabIndicatorColor(argb);
		}
	}
}
