package com.torrazo.unipaas.gui.low;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.ui.tree.PropertyHolder;

import com.magic.java.elemnts.ImageList;
import com.torrazo.controls.ColumnField;
import com.torrazo.controls.FormLayout;
import com.torrazo.controls.MgTabControl;
import com.torrazo.controls.MgTextBox;
import com.torrazo.controls.MgWebBrowser;
import com.torrazo.controls.MyForm;
import com.torrazo.controls.Subform;
import com.torrazo.controls.TableControl;
import com.torrazo.controls.TableItemArgs;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;
import com.torrazo.core.MetaDataReader;
import com.torrazo.richclient.SegmentedControl.MgRadioPanel;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.ControlFlag;
import com.torrazo.unipaas.gui.ControlState;
import com.torrazo.unipaas.gui.ScrollFlag;
import com.torrazo.unipaas.management.gui.ControlBase;

import engine.core.gui.props.PropertyValue;

import java.util.ArrayList;
import java.util.HashMap;

import ui.layout.table.ListItem;

/**
 * Creates the native views of the runtime's controls, each carrying a ViewTag, and keeps what the
 * views need beside it: the managers of the tables and the images last loaded for image lists.
 */
public class BaseViewFactory {
	/** Colour flag: the view is disabled, so toAndroidColor gives its colour at half opacity. */
	public static final int COLOR_FLAG_DISABLED = 1;

	private static final HashMap<TableControl, TableManager> tableManagers = new HashMap<TableControl, TableManager>();
	/** The image last loaded by getImage for each path; createImageList cuts it. */
	private static final HashMap<String, BitmapDrawable> loadedImages = new HashMap<String, BitmapDrawable>();

	/**
	 * The columns of a table, the layout of its cells, its rows (each the items of its cells, shown
	 * by the table's list) and its selected row. Handed the table's first row when the table is
	 * disposed, it lets its rows go.
	 */
	public static class TableManager extends BaseAdapter implements TableControl.ItemHandler {
		private final TableControl table;
		private final TableLayout layout;
		private final int rowHeight;
		private final ArrayList<TableRow> rows = new ArrayList<TableRow>();

		TableManager(TableControl table, int rowHeight) {
			this.table = table;
			this.rowHeight = rowHeight;
			this.layout = new TableLayout(table, rowHeight);
		}

		/**
		 * Adds the column to the table's layout with its width (property 23) in pixels, and its title
		 * (property 19 sets its text) to the table's header. Columns arrive in their order, so index
		 * (0-based) is where the column lands.
		 */
		public ColumnField createColumn(PropertyHolder controlProp, int index) {
			ColumnField column = new ColumnField(table.getContext());
			PropertyValue width = controlProp.getProperty(23);
			int pixels = GuiUtils.toPixels(width != null ? width.getInt() : 0, false);
			layout.addColumnField(column, pixels);
			table.getHeader().addView(column, new LinearLayout.LayoutParams(pixels, ViewGroup.LayoutParams.WRAP_CONTENT));
			register(column, controlProp, ViewLookup.getInstance().getInfo(table));
			return column;
		}

		/** The row the user chose last (the list checks a tapped row), or -1. */
		public int getSelectedRow() {
			return table.getListView().getCheckedItemPosition();
		}

		/**
		 * Shows the text of a control of the table's rows on a line (from 1), adding rows up to it. A
		 * cell's view is registered as the control's on its line.
		 */
		public void setCell(int line, PropertyHolder control, String text) {
			while (rows.size() < line)
				rows.add(new TableRow());
			TableRow row = rows.get(line - 1);
			ControlBuilder cell = null;
			for (ListItem item : row)
				if (((ControlBuilder) item).controlProp == control)
					cell = (ControlBuilder) item;
			if (cell == null) {
				TextItem item = new TextItem(control.getCreateCommand(), control, table);
				ViewLookup.getInstance().register(item.getView(), new ViewInfo(control, line,
						((ControlBase) control).getForm(), ViewLookup.getInstance().getInfo(table)));
				row.add(item);
				cell = item;
			}
			cell.setValue(text);
			notifyDataSetChanged();
		}

		@Override
		public void handle(TableControl table, TableItemArgs args) {
			rows.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/** A row: its cells' views, each placed where its control's placement says. */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout rowView = new FrameLayout(parent.getContext());
			rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
			for (ListItem item : rows.get(position)) {
				View cell = ((ControlBuilder) item).getView();
				if (cell.getParent() != null)
					((ViewGroup) cell.getParent()).removeView(cell);
				item.applyPlacement(cell, null);
				rowView.addView(cell);
			}
			return rowView;
		}
	}

	/** Starts the GUI side of the runtime (its input filter) for a new run, forgetting the last run's tables and images. */
	public static void initialize(Activity activity) {
		GuiUtils.dpi = null;
		tableManagers.clear();
		loadedImages.clear();
		AppLifecycleHandler.getInstance().initialize();
	}

	/** The display density may have changed: it is read again and the form laid out anew. */
	public static void resetFormLayout(MyForm form) {
		GuiUtils.dpi = null;
		if (form != null)
			form.requestLayout();
	}

	/** Controls repeated on every row of a table are built by a ControlBuilder. */
	public static boolean isRepeatableControl(PropertyHolder controlProp) {
		return controlProp instanceof ControlBase && ((ControlBase) controlProp).isRepeated();
	}

	public static TextView createLabel(Context context) {
		return tag(new TextView(context));
	}

	/** An edit box; the word-wrap scroll setting (property 455) makes it multi-line. Leaving it is a LOST_FOCUS. */
	public static MgTextBox createEdit(boolean isEnabled, ControlFlag controlFlag, Context context, PropertyValue editInfo) {
		MgTextBox textBox = tag(new MgTextBox(context));
		if (editInfo != null && editInfo.getInt() == ScrollFlag.HORIZONTAL_SCROLL_BAR_WORD_WRAP.getValue()) {
			textBox.setInputType(textBox.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			textBox.setHorizontallyScrolling(false);
		} else {
			textBox.setSingleLine(true);
		}
		textBox.setEnabled(isEnabled);
		textBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					Events.dispatch(Event.LOST_FOCUS, v, null);
			}
		});
		return textBox;
	}

	/**
	 * A push button, or an image button when the button shows images (style is its style property
	 * value); a click is a MOUSE_DOWN.
	 */
	public static View createButton(boolean isImageButton, Context context, int style) {
		View button = isImageButton ? new ImageButton(context) : new Button(context);
		return raiseMouseDownOnClick(tag(button));
	}

	public static ImageView createImage(Context context) {
		ImageView image = tag(new ImageView(context));
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return image;
	}

	public static CheckBox createCheckBox(Context context) {
		return raiseMouseDownOnClick(tag(new CheckBox(context)));
	}

	public static Switch createSwitch(Context context) {
		return raiseMouseDownOnClick(tag(new Switch(context)));
	}

	public static ToggleButton createToggleButton(Context context) {
		return raiseMouseDownOnClick(tag(new ToggleButton(context)));
	}

	/** A drop-down list; choosing an item is a MOUSE_DOWN. */
	public static Spinner createComboBox(Context context) {
		Spinner spinner = tag(new Spinner(context, Spinner.MODE_DROPDOWN));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Events.dispatch(Event.MOUSE_DOWN, parent, null);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		return spinner;
	}

	/**
	 * A table in the current window: a single-choice list whose rows are the property 80 high,
	 * with its manager showing the rows and taking its disposal. The columns come by their own createColumn calls.
	 */
	public static TableControl createTable(PropertyHolder controlProp, ArrayList<PropertyHolder> otherColumnsProperties, int position,
			int ctrlIndex, Object tableData) {
		TableControl table = tag(new TableControl(CoreApplication.getInstance().currentActivity));
		table.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		PropertyValue rowHeight = controlProp.getProperty(80);
		TableManager manager = new TableManager(table, GuiUtils.toPixels(rowHeight != null ? rowHeight.getInt() : 0, true));
		tableManagers.put(table, manager);
		table.getListView().setAdapter(manager);
		table.itemHandler = manager;
		register(table, controlProp, null);
		return table;
	}

	public static TableManager getTableManager(TableControl table) {
		return tableManagers.get(table);
	}

	/** The layout of the table's cells, or null for a table this factory did not create. */
	public static TableLayout getTableLayout(TableControl table) {
		TableManager manager = tableManagers.get(table);
		return manager != null ? manager.layout : null;
	}

	/** A browser that Back on its window goes back in; it runs JavaScript unless the app's meta-data says not. */
	public static MgWebBrowser createBrowser(Context context) {
		MgWebBrowser browser = tag(new MgWebBrowser(context));
		browser.getSettings().setJavaScriptEnabled(MetaDataReader.isWebviewJavaScriptEnabled());
		if (context instanceof EmptyWindow)
			((EmptyWindow) context).webBrowser = browser;
		return browser;
	}

	/** A subform in parent (a table when colParent is set); it takes the form's input rules. */
	public static Subform createSubform(View parent, boolean colParent) {
		Subform subform = tag(new Subform(parent.getContext()));
		FormEventHandler.getInstance().attachListeners(subform);
		return subform;
	}

	public static MgTabControl createTabControl(Context context) {
		return tag(new MgTabControl(context));
	}

	/** A radio panel showing image buttons when isImage is set. */
	public static MgRadioPanel createRadioContainer(Context context, boolean isImage) {
		return tag(new MgRadioPanel(context, isImage));
	}

	/** Puts a view that is added to its parent under the form's input rules (menus, filter). */
	public static void prepareView(View view) {
		if (view != null)
			FormEventHandler.getInstance().attachListeners(view);
	}

	/** The form that directly hosts the view (a form or subform, the view itself if it is one). */
	public static View findHost(Object view) {
		View v = view instanceof ControlBuilder ? ((ControlBuilder) view).parent : (View) view;
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p instanceof FormLayout)
				return p;
		}
		return getRootForm(v);
	}

	/**
	 * The top form of the view's window; a view not yet in it (such as a page that its tab control
	 * has not shown) finds it through its window.
	 */
	public static MyForm getRootForm(View view) {
		for (View p = view; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p instanceof MyForm)
				return (MyForm) p;
		}
		return view.getContext() instanceof EmptyWindow ? ((EmptyWindow) view.getContext()).getForm() : null;
	}

	/** The runtime allowed the form's menu: the form view takes the window's context menu. */
	public static void openMenu(View formView) {
		((Activity) formView.getContext()).registerForContextMenu(formView);
	}

	/**
	 * The image file at width x height (stretched when scale is set), tinted with color unless it
	 * is default or transparent; null when it cannot be loaded. It is kept for createImageList.
	 */
	public static Drawable getImage(String path, int width, int height, MgColor color, boolean scale) {
		BitmapDrawable image = (BitmapDrawable) BitmapLoader.loadImage(path, scale, width, height, null, true);
		if (image == null)
			return null;
		if (color != null && !color.isDefault() && !color.isTransparent())
			image.setColorFilter(toAndroidColor(color, 0), PorterDuff.Mode.SRC_IN);
		loadedImages.put(path, image);
		return image;
	}

	/**
	 * The image strip at path (as getImage last loaded it, else at its own size) cut into scale
	 * images of equal width, left to right; null when it cannot be loaded.
	 */
	public static ImageList createImageList(String path, int scale) {
		BitmapDrawable strip = loadedImages.get(path);
		if (strip == null)
			strip = (BitmapDrawable) BitmapLoader.loadImage(path, false, 0, 0, null, true);
		if (strip == null)
			return null;
		Bitmap bitmap = strip.getBitmap();
		int count = Math.max(1, scale);
		int width = bitmap.getWidth() / count;
		ImageList list = new ImageList();
		for (int i = 0; i < count; i++) {
			BitmapDrawable image = new BitmapDrawable(CoreApplication.getInstance().getResources(),
					Bitmap.createBitmap(bitmap, i * width, 0, width, bitmap.getHeight()));
			image.setColorFilter(strip.getColorFilter());
			list.add(image);
		}
		return list;
	}

	/**
	 * The background image at path for the control (componentId) on a row (lineId): stretched
	 * over the view when scale is set, else tiled. The state is drawn by applyBackground.
	 */
	public static BitmapDrawable createBackground(String path, int componentId, int lineId, ControlState state, boolean scale) {
		BitmapDrawable background = (BitmapDrawable) BitmapLoader.loadImage(path, false, 0, 0, null, true);
		if (background != null && !scale)
			background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		return background;
	}

	/**
	 * Sets the background on the view, drawn for the state (disabled: half opacity, pressed:
	 * darkened), and keeps it in the view's tag; refreshParent redraws the parent too.
	 */
	public static void applyBackground(BitmapDrawable background, String imagePath, boolean refreshParent, View view, ControlState state) {
		background.setAlpha(state == ControlState.DISABLED ? 128 : 255);
		if (state == ControlState.PRESSED)
			background.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		else
			background.clearColorFilter();
		ViewTag tag = (ViewTag) view.getTag();
		tag.setBackgroundImage(imagePath);
		tag.setBackgroundDrawable(background);
		tag.setControlState(state);
		GuiUtils.setBackgroundCompat(view, background);
		if (refreshParent && view.getParent() instanceof View)
			((View) view.getParent()).invalidate();
	}

	/** The ARGB of a colour; a missing or default colour is transparent, letting the platform's show. */
	public static int toAndroidColor(MgColor color, int flags) {
		if (color == null || color.isDefault())
			return Color.TRANSPARENT;
		int alpha = (flags & COLOR_FLAG_DISABLED) != 0 ? color.getAlpha() / 2 : color.getAlpha();
		return Color.argb(alpha, color.getRed(), color.getGreen(), color.getBlue());
	}

	/** The colour flags of a view: COLOR_FLAG_DISABLED when it is a disabled view. */
	public static int getColorFlags(Object view) {
		return view instanceof View && !((View) view).isEnabled() ? COLOR_FLAG_DISABLED : 0;
	}

	/**
	 * Records the view (or builder, or column) made for the control: its info (the control, row 0,
	 * the control's form, the container's info) and, in its tag, the control as data view and menu
	 * source.
	 */
	public static void register(Object view, PropertyHolder control, ViewInfo container) {
		ViewLookup.getInstance().register(view, new ViewInfo(control, 0,
				control instanceof ControlBase ? ((ControlBase) control).getForm() : null, container));
		if (view instanceof View && ((View) view).getTag() instanceof ViewTag) {
			ViewTag tag = (ViewTag) ((View) view).getTag();
			tag.setDataView(control);
			tag.setControlContext(control);
			tag.setMenuSource(tag);
		}
	}

	private static <T extends View> T tag(T view) {
		ViewRegistry.getInstance().register(view);
		return view;
	}

	private static <T extends View> T raiseMouseDownOnClick(T view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Events.dispatch(Event.MOUSE_DOWN, v, null);
			}
		});
		return view;
	}
}
