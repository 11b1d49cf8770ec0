package com.torrazo.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** A framed group of controls, its caption drawn at the top left inside the frame. */
public class MgGroupBox extends RelativeLayout {
	private String caption;
	private Paint captionPaint;

	public MgGroupBox(Context context) {
		super(context);
	}

	/** Draws the group's frame. */
	public void init() {
		GradientDrawable frame = new GradientDrawable();
		frame.setColor(Color.TRANSPARENT);
		frame.setStroke(Math.max(1, Math.round(getResources().getDisplayMetrics().density)), Color.GRAY);
		setBackground(frame);
	}

	/** The caption (the group's text, in a label's font and colour). */
	public void setCaption(String caption) {
		this.caption = caption;
		TextView label = new TextView(getContext());
		captionPaint = new Paint(label.getPaint());
		captionPaint.setColor(label.getCurrentTextColor());
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (caption != null) {
			float inset = 4 * getResources().getDisplayMetrics().density;
			canvas.drawText(caption, inset, inset - captionPaint.ascent(), captionPaint);
		}
	}
}
