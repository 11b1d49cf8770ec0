package app.core.rtf;

/**
 * Mask cell codes shared by pictures.
 */
public final class MaskCodes {
	private MaskCodes() {
	}

	/**
	 * Cells that hold digits only (digit, 2 and 4 digit year, month number, day, hour, minute,
	 * second, milliseconds): a typed non-digit there is filtered.
	 */
	public static final int[] filterCodes = { 0x04, 0x05, 0x06, 0x07, 0x09, 0x0E, 0x0F, 0x10, 0x15 };
}
