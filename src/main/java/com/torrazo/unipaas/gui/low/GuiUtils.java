package com.torrazo.unipaas.gui.low;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.menu.ErrorReporter;
import app.rtf.FeatureFlags;
import app.rtf.Logger;
import app.rtf.MiscUtils;
import app.ui.tree.ControlInfo;
import app.ui.tree.PropertyHolder;
import app.ui.tree.TreeNode;

import ui.layout.table.ListItem;

import com.magic.java.elemnts.Dimensions;
import com.magic.java.elemnts.StringUtils;
import com.torrazo.controls.FormLayout;
import com.torrazo.controls.MgGroupBox;
import com.torrazo.controls.MgTabControl;
import com.torrazo.controls.MgTextBox;
import com.torrazo.controls.MyForm;
import com.torrazo.controls.Subform;
import com.torrazo.controls.TabPage;
import com.torrazo.controls.TableControl;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.CheckBoxStyleResolver;
import com.torrazo.unipaas.gui.ControlFlag;
import com.torrazo.unipaas.gui.ControlState;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.management.gui.ControlBase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class GuiUtils extends BaseViewFactory {

    /**
     * Cached as {x, y}. It is filled on first use by getDpiX/getDpiY and never recomputed here.
     */
    static float[] dpi;

    
    /**
     * Only check boxes use the style value as ctrlIndex; every other type gets 0. skipParent is
     * true, so repeatable controls take the normal switch path.
     */
    public static Object createControl(ControlType controlType, View parent, PropertyHolder controlProp) {
        int ctrlIndex = 0;
        if (controlType == ControlType.CREATE_CHECK_BOX)
            ctrlIndex = controlProp.getStyle().getValue();
        return createControl(controlType, ctrlIndex, parent, controlProp, null, null, 0, false,  true, null, 0, null, true, ControlFlag.NONE);
    }

    /**
     * Converts units to the physical pixel units according to the device density
     *
     * @param units
     * @param vertical
     * @return
     */
    public static int toPixels(int units, boolean vertical) {
        // One unit is 1/96 inch. At 480 dpi, 10 units give 10 * 480 / 96 = 50 pixels. The result
        // is truncated, not rounded.
        return (int) (vertical ? (units * getDpiY()) / 96.0f : (units * getDpiX()) / 96.0f);
    }

    /**
     * This function return the form that is presented on best efforts basis
     *
     * @return currently open form or null if none
     */
    public static MyForm getCurrentForm() {
        // Returns null when the current activity is absent or not an EmptyWindow.
        if (CoreApplication.getInstance().currentActivity instanceof EmptyWindow)
            return ((EmptyWindow) CoreApplication.getInstance().currentActivity).getForm();
        return null;

    }

    /**
     * A custom dpi of -1 means "not set". Any other custom value is used for both axes. When the
     * device reports exactly 72 on both axes, densityDpi is used instead, e.g. densityDpi 480
     * gives {480, 480}.
     */
    private static void computeScreenDpi() {
        DisplayMetrics displayMetrics = CoreApplication.getInstance().getCurrentActivityDisplayMetrics();

        float customDpi = CoreApplication.getInstance().MainAct.getCustomDeviceDpi();
        if (customDpi != -1) {
            dpi = new float[]{customDpi, customDpi};
        } else {
            float x = displayMetrics.xdpi;
            float y = displayMetrics.ydpi;
            int densityDpi = displayMetrics.densityDpi;

            // a reported 72 dpi on both axes falls back to the density dpi
            if ((x != 72.0f) || (y != 72.0f)) {
                dpi = new float[]{x, y};
            } else {
                dpi = new float[]{densityDpi, densityDpi};
            }
        }

        Logger.getInstance().log("GuiUtils::getDisplayPixelsPerInch  device dpi: [%f,%f], custom dpi: %f", displayMetrics.xdpi, displayMetrics.ydpi, customDpi);
    }

    /**
     * Returns root view of current activity
     *
     * @return rootView - root of activity
     */
    public static View getActivityView() {
        // This assumes the current activity is an EmptyWindow. It returns null when the form has
        // no tag.
        EmptyWindow window = (EmptyWindow) CoreApplication.getInstance().currentActivity;
        View rootView = null;
        if (window.getForm().getTag() != null)
            rootView = ((ViewTag) window.getForm().getTag()).getMainView();

        return rootView;
    }

    public static float getDpiX() {
        if (dpi == null)
            computeScreenDpi();
        return dpi[0];
    }

    public static float getDpiY() {
        if (dpi == null)
            computeScreenDpi();
        return dpi[1];
    }

    public static void setAlphaVisible(View view, boolean isVisible) {
        // A zero-length animation with fillAfter holds the view at full or zero alpha. Layout and
        // visibility are untouched, so a hidden view still takes space.
        AlphaAnimation anim = new AlphaAnimation(isVisible ? 1.0f : 0.0f, isVisible ? 1.0f : 0.0f);
        anim.setDuration(0);
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    /**
     * Creates control objects according to specified ControlType
     * <pre>
     * The ControlType is a general categorization that defines type of object to be created based on the
     * controlProp and parent controls.
     * This enables treating of logically common, however visually different, controls the same way
     *
     * </pre>
     *
     * @param type                    Type of object to create
     * @param controlFlag
     * @param parent                  The view where the object should be created inside
     * @param controlProp             The definition of the object
     * @param otherColumnsProperties
     * @param position                The of the control in it's container
     * @param skipParent              Create the view and return it without creating the parent
     * @param tableData
     * @param textFormat
     * @param isEnabled @return			Actual native object created
     */
    public static Object createControl(ControlType type, int ctrlIndex, View parent,
                                       PropertyHolder controlProp,
                                       ArrayList<String> otherColumnsProperty,
                                       ArrayList<PropertyHolder> otherColumnsProperties, int position,
                                       boolean colParent, boolean skipParent, Type textFormat,
                                       int requiredTimes, Object tableData, boolean isEnabled, ControlFlag controlFlag) {

        Object view = null;
        // This flag only decides whether prepareView runs below. Attaching to the parent at the
        // end depends on the parent's type, not on this flag.
        boolean addToParent = true;  //The default is to add the view to it's parent

        // Repeatable controls are built by ControlBuilder directly into the parent or tab page.
        // They skip prepareView.
        if (BaseViewFactory.isRepeatableControl(controlProp) && (!skipParent)) {
            if (parent instanceof MgTabControl) {
                int selectedTabIdx = ((ControlBase) controlProp).getLayer();
                // Pages are only ever appended, never removed, so the layer always finds a page.
                while (((MgTabControl) parent).getTabPages().size() < selectedTabIdx) {
                    ((MgTabControl) parent).getTabPages().add(new TabPage(parent.getContext(), (MgTabControl) parent));
                }
                view = ControlBuilder.build(type, controlProp, ((MgTabControl) parent).getTabPages().get(selectedTabIdx - 1), 0, 0);
            } else {
                view = ControlBuilder.build(type, controlProp, parent, 0, 0);
            }
            addToParent = false;

        } else {
            switch (type) {
                case CREATE_LABEL:
                    view = BaseViewFactory.createLabel(parent.getContext());
                    break;
                case CREATE_EDIT:
                    view = BaseViewFactory.createEdit(isEnabled, controlFlag, parent.getContext(), controlProp.getEditInfo());
                    break;
                case CREATE_BUTTON:
                    addToParent = false;
                    try {
                        // Any failure reading the button info leaves view null and is only
                        // printed.
                        ControlInfo buttonInfo = ((TreeNode) controlProp).getProperty(51);
                        view = BaseViewFactory.createButton(controlProp.getButtonStyle(), parent.getContext(), buttonInfo.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CREATE_IMAGE:
                    view = BaseViewFactory.createImage(parent.getContext());
                    break;
                case CREATE_CHECK_BOX:
                    // A style with no matching case leaves view null.
                    switch (CheckBoxStyleResolver.resolve(ctrlIndex)) {
                        case CHECKBOX_MAIN_STYLE_BOX:
                        case CHECKBOX_MAIN_STYLE_BUTTON:
                            view = BaseViewFactory.createCheckBox(parent.getContext());
                            break;
                        case CHECKBOX_MAIN_STYLE_SWITCH:
                            view = BaseViewFactory.createSwitch(parent.getContext());
                            break;
                        case CHECKBOX_MAIN_STYLE_TWO_STATE_BUTTON:
                            view = BaseViewFactory.createToggleButton(parent.getContext());
                            break;
                    }
                    break;
                case CREATE_COMBO_BOX:
                    view = BaseViewFactory.createComboBox(parent.getContext());
                    break;
                case CREATE_TABLE:
                    view = BaseViewFactory.createTable(controlProp, otherColumnsProperties, position, ctrlIndex, tableData);
                    ((ViewTag) BaseViewFactory.getRootForm(parent).getTag()).getTables().add((TableControl) view);
                    addToParent = false;
                    break;
                case CREATE_COLUMN:
                    // Column numbers are 1-based, while createColumn takes a 0-based index.
                    view = BaseViewFactory.getTableManager((TableControl) parent).createColumn(controlProp, controlProp.getColumnNumber() - 1);
                    addToParent = false;
                    break;
                case CREATE_BROWSER:
                    view = BaseViewFactory.createBrowser(parent.getContext());
                    break;
                case CREATE_GROUP:
                    view = createGroupBox(parent.getContext());
                    addToParent = false;
                    break;
                case CREATE_SUB_FORM:
                    view = BaseViewFactory.createSubform(parent, colParent);

                    addToParent = false;

                    break;

                case CREATE_TAB:
                    view = BaseViewFactory.createTabControl(parent.getContext());
                    break;

                case CREATE_RADIO_CONTAINER:
                    view = BaseViewFactory.createRadioContainer(parent.getContext(), ((ControlBase) controlProp).getBooleanProperty(676));
                    break;
                default:
                    break;
            }
        }

        MiscUtils.setEnabled(view != null);

        if (addToParent) {
            BaseViewFactory.prepareView((View) view);
        }

        // Tab pages are 1-based by layer. Missing pages are created until the layer exists, so
        // layer 3 on a one-page tab control adds two pages. Parents other than tab controls,
        // FormLayout and group boxes are not attached here.
        if (parent instanceof MgTabControl && view instanceof View) {
            int selectedTabIdx = ((ControlBase) controlProp).getLayer();
            while (((MgTabControl) parent).getTabPages().size() < selectedTabIdx) {
                ((MgTabControl) parent).getTabPages().add(new TabPage(parent.getContext(), (MgTabControl) parent));
            }
            ((MgTabControl) parent).getTabPages().get(selectedTabIdx - 1).addView((View) view);

        } else if ((parent instanceof FormLayout || parent instanceof MgGroupBox) && view instanceof View) {
            ((ViewGroup) parent).addView((View) view);
        }

        return view;
    }

    public static void doNothing(Object obj, boolean colParent) {
    }

    public static void doNothingWithView(View view, boolean colParent) {
    }

    public static View createGroupBox(Context context) {
        MgGroupBox groupBox = new MgGroupBox(context);
        groupBox.init();
        new GroupBoxListener(groupBox);

        // The group box is registered before it is returned to the caller.
        ViewRegistry.getInstance().register(groupBox);


        return groupBox;
    }

    public static int getThemeBackgroundColor(Context context) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        // This fallback is returned when the theme does not resolve colorBackground.
        int backgroundColor = attributes.getColor(0, 0xFF00FF);
        attributes.recycle();
        return backgroundColor;
    }

    public static MgColor getThemeColor(Context context) {
        int col = getThemeBackgroundColor(context);

        // Only red, green and blue are copied; the theme colour's alpha is dropped.
        MgColor mgColor = new MgColor();
        mgColor.setRed(Color.red(col));
        mgColor.setBlue(Color.blue(col));
        mgColor.setGreen(Color.green(col));

        return mgColor;
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(final View view) {
        // Posted to the main looper so the input method call runs on the UI thread.
        Handler handler = new Handler(CoreApplication.getInstance().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) CoreApplication.getInstance().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
    }

    public static FrameLayout getContentFrame(View view) {
        // The view's context must be an Activity, or the cast throws.
        Activity activity = (Activity) view.getContext();
        return (FrameLayout) activity.findViewById(android.R.id.content);
    }

    /**
     * The result reflects the device's natural orientation rather than the current one. A tablet
     * at ROTATION_0 with a landscape configuration gives landscape. A phone at ROTATION_90 with a
     * landscape configuration gives portrait.
     */
    public static int getScreenOrientation(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }

        // Otherwise portrait
        return Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * returns if theme is light theme (and not dark theme)
     *
     * @return true if the current theme is of style LightTheme
     */
    public static boolean isLightTheme() {
        TypedValue value = new TypedValue();
        CoreApplication.getInstance().currentActivity.getTheme().resolveAttribute(com.torrazo.core.R.attr.isLightTheme, value, true);
        // An unresolved attribute leaves data at 0, so the result is false.
        return value.data != 0;
    }

    /**
     * Reads the width/height of an image file without decoding its pixels
     *
     * @param path
     * @return Dimension of the image
     */
    public static Dimensions getImageSize(String path) {
        Dimensions dimensions = new Dimensions();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read, no pixels are decoded. If the file cannot be decoded, width
        // and height come back as -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        dimensions.setWidth(options.outWidth);
        dimensions.setHeight(options.outHeight);
        return dimensions;
    }

    /**
     * The filter is always disabled first. It is re-enabled (with zero delay) only if it was
     * enabled and is not suspended, and the return value reports that. A suspended filter stays
     * disabled.
     */
    public static boolean refreshFilter() {
        boolean wasEnabled = CoreApplication.getInstance().getFilter().isEnabled();
        CoreApplication.getInstance().getFilter().setEnabled(false);
        if (!CoreApplication.getInstance().getFilter().isSuspended() && wasEnabled) {
            CoreApplication.getInstance().getFilter().setEnabledDelayed(true, 0L);
            return true;
        }
        return false;
    }

    /**
     * Set the soft keyboard type of a text box.
     *
     * @param textbox
     * @param keyboardType
     */
    public static void setKeyboardType(MgTextBox textbox, String keyboardType) {
        // Unrecognised names leave the input type unchanged. "namephonepad" maps to plain text.
        if (keyboardType.equalsIgnoreCase("numeric"))
            textbox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        else if (keyboardType.equalsIgnoreCase("url"))
            textbox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        else if (keyboardType.equalsIgnoreCase("numberpad"))
            textbox.setInputType(InputType.TYPE_CLASS_NUMBER);
        else if (keyboardType.equalsIgnoreCase("phonepad"))
            textbox.setInputType(InputType.TYPE_CLASS_PHONE);
        else if (keyboardType.equalsIgnoreCase("namephonepad"))
            textbox.setInputType(InputType.TYPE_CLASS_TEXT);
        else if (keyboardType.equalsIgnoreCase("email"))
            textbox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // "ime_force_off" is matched case-sensitively and applies only if no keyboard type was set
        // earlier. Any value other than "default", including unrecognised names, marks the box as
        // set and blocks a later "ime_force_off".
        if (FeatureFlags.isEnabled()) {
            if (keyboardType.equals("ime_force_off") && !textbox.getIsKeyboardTypeSet())
                textbox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            if (!keyboardType.equalsIgnoreCase("default"))
                textbox.setIsKeyboardTypeSet(true);
        }
    }

    /**
     * Measures text width/height
     *
     * @param text
     * @param view
     * @return Dimension of text
     */
    public static Dimensions measureText(Typeface typeface, String text, View view) {
        Dimensions dimensions = new Dimensions();
        if (view == null || text == null)
            return dimensions;

        if (view instanceof TextView) {
            TextView textView = (TextView) view;

            //create copy of the paint object (to avoid changing actual view)
            Paint paint = new Paint(textView.getPaint());
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            dimensions.setWidth(bounds.width());
            dimensions.setHeight(bounds.height());
        }
        return dimensions;
    }

    /**
     * Set new index of a tab
     *
     * @param index      - new index
     * @param checkedTab - tab control
     */
    public static void selectTab(int index, MgTabControl checkedTab) {
        // The runtime's own change of the index and pager raises no event; the user's taps on the
        // tab titles do. The pager is moved only if it shows a different page.
        checkedTab.suppressEvents = true;
        checkedTab.setMagicSelectedIndex(index);
        checkedTab.suppressEvents = false;
        if (checkedTab.getViewPager().getCurrentItem() != index) {
            checkedTab.suppressEvents = true;
            checkedTab.getViewPager().setCurrentItem(index);
            checkedTab.suppressEvents = false;
        }
    }

    /**
     * Takes a byte array and decodes into a Bitmap Drawable.
     *
     * @param blob
     * @return Decoded Bitmap Drawable.
     */
    public static BitmapDrawable decodeBitmap(byte[] blob) {
        try {
            // Null or empty input returns null without decoding. Decode failures are reported and
            // also return null.
            if (blob != null && blob.length > 0) {
                InputStream in = new ByteArrayInputStream(blob);
                return BitmapLoader.decode(in);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return null;
    }


    /**
     * Converts physical pixels to dp units according to the device dpi values. (not rounded)
     *
     * @param pixels
     * @param vertical
     * @return
     */
    public static int toDpUnits(int pixels, boolean vertical) {
        // This is the inverse of toPixels. At 480 dpi, 50 px gives 10, and 49 px gives 9.8, which
        // truncates to 9.
        return (int) (vertical ? (pixels * 96) / getDpiY() : (pixels * 96) / getDpiX());
    }

    /**
     * Sync value from edit to repeatable view.
     */
    public static void syncEditedValues(FormLayout view)
    {
        // Skip this step if it is not up/down.
        if (view == null || !view.isUpDown())
            return;

        for (int i = 0; i < view.getChildCount(); i++) {
            View v = view.getChildAt(i);
            if (v instanceof Subform)
                GuiUtils.syncEditedValues((Subform) v);
            else if (v instanceof TableControl) {
                TableControl tableControl = ((TableControl) v);
                // Only the selected row's text items are updated, from the text in their edit
                // views.
                int selectedRow = BaseViewFactory.getTableManager(tableControl).getSelectedRow();
                ItemList rowItems = (ItemList) tableControl.getListView().getAdapter().getItem(selectedRow);
                for (ListItem li : rowItems)
                    if (li instanceof TextItem) {
                        ControlBuilder textItem = (TextItem) li;
                        if (textItem.getEditView() != null)
                            textItem.setValue(((MgTextBox) textItem.getEditView()).getText().toString());
                    }
            }
        }
    }

    /**
     * Refresh view's background.
     *
     * @param view          The View to refresh background on.
     * @param refreshParent
     */
    public static void refreshViewBackground(View view, boolean refreshParent, int componentId, int lineId) {
        ViewTag tag = (ViewTag) view.getTag();
        ControlState controlState = tag.getControlState();

        BitmapDrawable background;

        // A background image takes precedence and is rebuilt on every call. Otherwise the stored
        // drawable is reused, and nothing is applied when neither exists.
        if (tag.getBackgroundImage() != null) {
            background = BaseViewFactory.createBackground(tag.getBackgroundImage(), componentId, lineId, controlState, true);
        } else
            background = tag.getBackgroundDrawable();
        if (background != null)
            BaseViewFactory.applyBackground(background, tag.getBackgroundImage(), refreshParent, view, controlState);
    }

    /**
     * This method tells native kb to set password mode on.
     *
     * @param textbox
     */

    public static void setPasswordMode(MgTextBox textbox) {
        // This only applies to text-class input types. Number and phone types are left as they
        // are.
        if ((textbox.getBaseInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            textbox.setInputType(
                    textbox.getBaseInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // This must follow setInputType, because TextView switches password variations to a
            // monospace face.
            textbox.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Set action on enter key in soft keyboard.
     *
     * @param textbox
     * @param action
     */
    public static void setImeAction(MgTextBox textbox, String action) {
        // Unrecognised actions leave the IME options unchanged.
        if (action.equalsIgnoreCase("go"))
            textbox.setImeOptions(EditorInfo.IME_ACTION_GO);
        else if (action.equalsIgnoreCase("next"))
            textbox.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        else if (action.equalsIgnoreCase("previous"))
            textbox.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
        else if (action.equalsIgnoreCase("search"))
            textbox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        else if (action.equalsIgnoreCase("done"))
            textbox.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The return key is marked as set even when the action name matches none of the above.
        textbox.setIsReturnKeySet(true);
    }

    /**
     * Set control's name (the one that will be pronounced by screen readers)
     *
     * @param name the name to set
     * @param view On which to set.
     */
    public static void setAccessibleLabel(String name, View view) {
        // Null or empty names leave any existing description in place.
        if (!StringUtils.isNullOrEmpty(name))
            view.setContentDescription(name);
    }

    public static void setBackgroundCompat(View view, Drawable d) {
        //if we already have the same background - it means this control was already initialized
        if (view.getBackground() == null || !view.getBackground().equals(d)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(d);
            } else {
                view.setBackground(d);
            }
        }
    }
}
