package Controls.com.magicsoftware.support;

import android.graphics.drawable.Drawable;

import com.torrazo.unipaas.env.MgColor;

/** A control whose background colour the runtime sets. */
public interface ColorControl {
	void setBackgroundColor(MgColor color);

	Drawable getDefaultBackground();
}
