package Controls.com.magicsoftware.support;

import com.torrazo.unipaas.env.MgColor;

/** A control whose text colour the runtime sets. */
public interface TextControl {
	MgColor getTextColor();

	void setTextColor(MgColor color);
}
