package app.rtf;

/** Colours used where the application sets none. */
public class DefaultColors {
	/** The action bar colour of the AppCompat dark action bar theme. */
	public static final int actionBarBackground = 0xFF212121;
}
