package com.torrazo.richclient.SegmentedControl;

import Controls.com.magicsoftware.support.ColorControl;
import Controls.com.magicsoftware.support.TextControl;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.magic.java.elemnts.ContentAlignmentEnum;
import com.magic.java.elemnts.Font;
import com.magic.java.elemnts.ImageList;
import com.torrazo.core.R;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.ButtonImageState;
import com.torrazo.unipaas.gui.low.BaseViewFactory;
import com.torrazo.unipaas.gui.low.Event;
import com.torrazo.unipaas.gui.low.GuiEventsProcessor;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.ViewTag;

import java.util.ArrayList;

/**
 * This class provides device level implementation for RadioPanel
 */

public class MgRadioPanel extends LinearLayout implements ColorControl, TextControl, com.torrazo.controls.MgControl {

	MgColor backgroundColor;
	private Drawable defaultBackground;

	/**
	 * Accessibility text for HH readers
	 */
	private String accessibilityText;

	/**
	 * List of toggle buttons
	 */
	private ArrayList<ToggleButton> buttons;

	/**
	 * Horizontal content alignment
	 */
	private ContentAlignmentEnum.ContentAlignment horizontalContentAlignment;

	/**
	 * Vertical content alignment
	 */
	private ContentAlignmentEnum.ContentAlignment verticalContentAlignment;

	/**
	 * Index of the currently selected item in the radio panel
	 */
	private int selectedSegmentIndex;

	/**
	 * Specifies whether rad. pan. has buttons or images
	 */
	private Boolean isImageButton;

	/**
	 * Specifies whether the buttons are shown without text
	 */
	private Boolean isImageButtonWithoutText;

	/**
	 * Radio buttons are enable
	 */
	private Boolean enableRadioButtons;

	/**
	 * List of images referenced (directly) or indirectly for the buttons of the radio panel
	 */
	private ImageList imageList;

	/**
	 * Radio button labels
	 */
	private ArrayList<String> items;

	
	MgColor textColor;
	
	Font font;

	ColorStateList textColorStateList;
	
	StateListDrawable stateDrawable;
	
	/***
	 * Create a new MgRadioPanel with the given context
	 * 
	 * @param context
	 *            Context of the MgRadioPanel
	 * @param isImage
	 *            Whether the MgRadioPanel shows image buttons
	 */
	public MgRadioPanel(Context context, Boolean isImage) {
		super(context);

		setIsImageButton(isImage);
		setIsImageButtonWithoutText(false);
		defaultBackground = getBackground();
		enableRadioButtons = true;
		// This button is only created to capture the platform's default text colors. setTextColor
		// restores them when the color is null or transparent.
		ToggleButton toggleButton = new ToggleButton(context);
		setTextColorStateList(toggleButton.getTextColors());
	}

	
	/**
	 * Creates new buttons
	 */
	private void rebuildButtons(){
		
		// Requires the panel to already have a parent. The removal and the additions are posted to
		// the parent's queue in order, so removeAllViews runs before any new button is added. The
		// buttons list itself is filled right away.
		final ViewGroup parent =(ViewGroup) getParent();
		// remove old segments
		parent.post(new Runnable() {
			@Override
			public void run() {
				removeAllViews();	
			}
		});
		// create a new set of segments
		for (int i = 0; i < getItems().size(); i++) {
			final ToggleButton button = createButton(getItems().get(i));
			
			// set segment index
			((ViewTag) button.getTag()).segmentIndex = i;
			
			
			// Each segment has weight 1, so leftover width is shared equally among the segments.
			button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			buttons.add(button);

			
			// add created segments to the current RadioPanel
		
			parent.post(new Runnable() {
				@Override
				public void run() {
					addView(button);	
				}
			});
			button.setContentDescription(accessibilityText);
		}
	}
	
	
	/**
	 * Returns the background color
	 */
	public MgColor getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Sets the background color, unless it is null or transparent
	 */
	@Override
	public void setBackgroundColor(MgColor mgBackgroundColor) {
		// A null or transparent color is ignored and the previous color is kept.
		if (mgBackgroundColor != null && !mgBackgroundColor.isTransparent()) {
			this.backgroundColor = mgBackgroundColor;
		}
	}
	
	
	/**
	 * Replaces the images of the buttons when the RadioPanel is resized.
	 */
	public void updateButtonImages() {
		
		// buttons is null until setItems has run.
		if (!getIsImageButton() || buttons == null){
			return;
		}
		
		for (ToggleButton rb : buttons) {
			ViewTag rbVt = (ViewTag)rb.getTag();
			
			// applying changes.
			rbVt.setImagePath(((ViewTag) getTag()).getImagePath());
			rbVt.setImageColor(((ViewTag) getTag()).getImageColor());
			rbVt.setImageScale(((ViewTag) getTag()).getImageScale());

			// The image list is replaced from the panel tag's image settings only when the image
			// can be loaded at the current size.
			if (BaseViewFactory.getImage(rbVt.getImagePath(), (rb.getLayoutParams().width * rbVt.getImageScale()), rb.getLayoutParams().height, rbVt.getImageColor(), true) != null) {
				setImageList(BaseViewFactory.createImageList(rbVt.getImagePath(), rbVt.getImageScale()));
				
				setImageToButton(rb);
			}
		}
	}


	/**
	 * Returns the text color
	 */
	@Override
	public MgColor getTextColor() {
		return textColor;
	}


	
	/**
	 * Returns the accessibility text
	 */
	public String getAccessibilityText() {
		return accessibilityText;
	}

	/**
	 * Returns enableRadioButtons property
	 */
	public Boolean getEnableRadioButtons() {
		return enableRadioButtons;
	}

	/**
	 * Returns the font
	 */
	public Font getFont() {
		return font;
	}
	
	/**
	 * Returns the horizontal content alignment
	 */
	public ContentAlignmentEnum.ContentAlignment getHorizontalContentAlignment() {
		return horizontalContentAlignment;
	}
	
	
	/**
	 * Gets reference to ImageList object associated with current RadioPanel object
	 */
	public ImageList getImageList() {
		return imageList;
	}

	/**
	 * Returns if rad.pan. contains images as buttons
	 */
	public Boolean getIsImageButton() {
		return isImageButton;
	}

	/**
	 * Returns if rad.pan. contains images as buttons without text
	 */
	public Boolean getIsImageButtonWithoutText() {
		return isImageButtonWithoutText;
	}

	/**
	 * Returns the radio button items
	 */
	public ArrayList<String> getItems() {
		return items;
	}

	/**
	 * Returns the selected segment index
	 */
	public int getSelectedSegmentIndex() {
		return selectedSegmentIndex;
	}

	
	/**
	 * Returns the vertical content alignment
	 */
	public ContentAlignmentEnum.ContentAlignment getVerticalContentAlignment() {
		return verticalContentAlignment;
	}

	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);		
		// Zero sizes are skipped, since they occur before the panel has been laid out.
		if (w > 0 && h > 0) {
			updateButtonImages();
		}
	}


	@Override
	public Drawable getDefaultBackground() {
		return defaultBackground;
	}
	
	/**
	 * Sets accessibility text
	 */
	@Override
	public void setAccessibilityText(String accessibilityText) {
		this.accessibilityText =  accessibilityText;
		
		// buttons must already exist, meaning setItems has run.
		for (ToggleButton button : buttons) {
			button.setContentDescription(accessibilityText);
		}
	}

	
	/**
	 * Sets enableRadioButtons property
	 * @param enableRadioButtons
	 */
	public void setEnableRadioButtons(Boolean enableRadioButtons) {
		this.enableRadioButtons = enableRadioButtons;
		
		// buttons must already exist, meaning setItems has run.
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setEnabled(enableRadioButtons);				
		}
	}

	
	/**
	 * Sets the font
	 * @param font
	 */
	public void setFont(Font font) {
		this.font = font;
	}

	
	/**
	 * Sets horizontal content alignment
	 * @param horizontalContentAlignment
	 */
	public void setHorizontalContentAlignment(ContentAlignmentEnum.ContentAlignment horizontalContentAlignment) {
		this.horizontalContentAlignment = horizontalContentAlignment;
	}

	
	
	/**
	 * Assigns the image list
	 * 
	 * @param imgList
	 *            Image list
	 */
	public void setImageList(ImageList imgList) {
		if (imageList != imgList) {
			imageList = imgList;
		}
	}

	/**
	 * StateListDrawable uses the first state that matches, so the disabled image must be added
	 * first. A checked but disabled button therefore shows the disabled image.
	 */
	void setImageToButton(ToggleButton button){
		// create state selector
		stateDrawable = new StateListDrawable();

		// add states
		stateDrawable.addState(new int[] { -android.R.attr.state_enabled },(BitmapDrawable) getStateDrawable(ButtonImageState.DISABLED));
		stateDrawable.addState(new int[] { android.R.attr.state_checked },(BitmapDrawable) getStateDrawable(ButtonImageState.CHECKED));
		stateDrawable.addState(new int[] { -android.R.attr.state_checked },(BitmapDrawable) getStateDrawable(ButtonImageState.NORMAL));
		
		// set the background button with the images
		button.setBackgroundDrawable(stateDrawable);
	}
	
	/**
	 * Sets whether has radio panel buttons (or images otherwise)
	 * 
	 * @param isImageButton
	 *            if has buttons
	 */
	public void setIsImageButton(Boolean isImageButton) {
		this.isImageButton = isImageButton;
	}

	
	/**
	 * Sets whether has radio panel with button images without text
	 * 
	 * @param isImageButtonWithoutText
	 *            if the buttons have no text
	 */
	public void setIsImageButtonWithoutText(Boolean isImageButtonWithoutText) {
		this.isImageButtonWithoutText = isImageButtonWithoutText;
	}

	/**
	 * Assigns the radio panel items
	 * 
	 * Creates the appropriate radio buttons
	 * 
	 * @param strList
	 *            String list provided as the content of radio panel items
	 */
	public void setItems(ArrayList<String> strList) {
		// A null list keeps the previous items, but the buttons are still rebuilt from them.
		if (strList != null) {
			items = strList;			
		}
		// Initialize the radio button list.
		buttons = null;
		if (items != null) {
			buttons = new ArrayList<ToggleButton>(items.size());
		}
		rebuildButtons();
	}

	
	/**
	 * Specifies the currently selected item in the radio panel
	 * 
	 * @param newIndex
	 *            Selected item index
	 */
	public void setSelectedSegmentIndex(int newIndex) {
		// An early call is dropped without storing the index.
		if (buttons == null) // this event sometimes can be comming before the creation of the control.
			return;
		selectedSegmentIndex = newIndex;
		
		// Set the selected state of the buttons according to the selectedSegmentIndex member.
		for (int i = 0; i < buttons.size(); ++i) {
			ToggleButton b = buttons.get(i);
			// Detaching the listener stops a programmatic change from calling back into this
			// method and reporting a MOUSE_DOWN.
			b.setOnCheckedChangeListener(null); // detach the listener while the checked state is updated
			// Exactly one button is checked when newIndex is in range. An out-of-range index such
			// as -1 leaves every button unchecked.
			b.setChecked(((ViewTag) b.getTag()).segmentIndex == newIndex);
			b.setOnCheckedChangeListener(checkedChangeListener);
		}
	}

	
	/**
	 * Sets the vertical content alignment
	 * @param verticalContentAlignment
	 */
	public void setVerticalContentAlignment(ContentAlignmentEnum.ContentAlignment verticalContentAlignment) {
		this.verticalContentAlignment = verticalContentAlignment;
	}
	
	
	Drawable getStateDrawable(ButtonImageState state) {
		Drawable d;
		switch (state) {
		case NORMAL:
			// Image list slots: 1 checked, 2 disabled, 3 normal. Slot 0 is not used here.
			d = this.getImageList().get(3);
			break;
		case CHECKED:
			d = this.getImageList().get(1);
			break;
		case DISABLED:
			d = this.getImageList().get(2);
			break;
		default:
			d = null;
			break;
		}
		return d;
	}


	

	public ColorStateList getTextColorStateList() {
		return textColorStateList;
	}


	/**
	 * Creates a new segmented button
	 * 
	 * @return Created SegmentedButton
	 */
	ToggleButton createButton(String text) {
		
		ToggleButton button = new ToggleButton(getContext());
		
		button.setText("");
		button.setTextOff("");
		button.setTextOn("");
		button.setTag(new ViewTag()); // to hold specific tags for that container
		
		// The text is also set as textOn and textOff, because a ToggleButton replaces its shown
		// text with these whenever its state changes.
		if (!getIsImageButtonWithoutText()) {
			button.setText(text);
			button.setTextOff(text);
			button.setTextOn(text);
			
			if (getTextColor() != null) {
				button.setTextColor(Color.argb(getTextColor().getAlpha(), getTextColor().getRed(), getTextColor().getGreen(), getTextColor().getBlue()));
			} 
				
			// getFont() must be non-null whenever text is shown.
			button.setTypeface(getFont().getTypeface());
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFont().getSize());
		}
		
		if (getIsImageButton() && getImageList() != null) {
			setImageToButton(button);
		}

		if (!getIsImageButton() && getBackgroundColor() != null) {
			button.setBackgroundColor(BaseViewFactory.toAndroidColor(getBackgroundColor(), BaseViewFactory.getColorFlags(this)));
		}

		button.setOnCheckedChangeListener(checkedChangeListener);
		button.setOnTouchListener(touchListener);
		button.setEnabled(getEnableRadioButtons());
		
		
		if (getHorizontalContentAlignment() != null) {
			button.setGravity(getHorizontalContentAlignment().getGravity());
			button.setTag(R.id.ContentAlignment, getHorizontalContentAlignment());
		}

		if (getVerticalContentAlignment() != null) {
			// The alignments go row by row (top, middle, bottom), three to a row (left, center,
			// right): with both set, the row comes from the vertical one, the column from the other.
			ContentAlignmentEnum.ContentAlignment alignment = getVerticalContentAlignment();
			if (getHorizontalContentAlignment() != null)
				alignment = ContentAlignmentEnum.ContentAlignment.values()[alignment.ordinal() / 3 * 3 + getHorizontalContentAlignment().ordinal() % 3];
			button.setGravity(alignment.getGravity());
			button.setTag(R.id.ContentAlignment, alignment);
		}
		
		// no text shadow
		button.setShadowLayer(0, 0, 0, 0); 
		
		return button;
	}
	
	/** Listener for the checked state of a segment button */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		/** callback to be invoked when the checked state of a compound button changed */
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// This fires on unchecking too. Tapping the checked segment unchecks it, and
			// setSelectedSegmentIndex then checks it again, so one segment stays selected.
			ToggleButton button = (ToggleButton) buttonView;
			
			((MgRadioPanel) button.getParent()).setSelectedSegmentIndex(((ViewTag) button.getTag()).segmentIndex);
			GuiEventsProcessor.getInstance().handleEvent(Event.MOUSE_DOWN, (MgRadioPanel)button.getParent(), null);
		}		
	};
	
	/**
	 * Touch listener of the segment buttons
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// When a radio or chek box is selected the virtual keyboard is
			// dismissed (in case it's presented on the screen).
			GuiUtils.hideKeyboard(v);

			// Returning false lets the button still process the touch and toggle.
			return false;
		}
	};
	

	
	/**
	 * Set foreground text color
	 * 
	 * @param color
	 *            MgColor
	 */
	@Override
	public void setTextColor(MgColor color) {
		if (color != null) {
			this.textColor = color;
		}
		
		// A disabled panel shows gray text. The requested color is still stored for later.
		if (!this.isEnabled() && buttons != null) {
			for (android.widget.ToggleButton cb : buttons) {
				cb.setTextColor(Color.GRAY);	
			}
			return;
		}
		
		
		// Null or transparent restores the default colors captured in the constructor.
		if (color == null || color.isTransparent()) {
			if (buttons != null) {
				for (android.widget.ToggleButton cb : buttons) {
					cb.setTextColor(getTextColorStateList());
				}
			}
		} else {
			if (buttons != null) {
				for (android.widget.ToggleButton cb : buttons) {
					cb.setTextColor(Color.argb(color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue()));	
				}
			}
		}
	}
	
	public void setTextColorStateList(ColorStateList textColorStateList) {
		this.textColorStateList = textColorStateList;
	}

	@Override
	public void onReady() {
		// nothing to do
	}
}
