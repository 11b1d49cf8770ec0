package app.core.menu;

import app.core.menu.settings.locale.PictureConfig;

/**
 * The runtime environment's settings, one shared instance of each group.
 */
public final class Environment {
	private static final PictureConfig pictureConfig = new PictureConfig();

	private Environment() {
	}

	/** The settings that pictures (masks) are parsed and edited by. */
	public static PictureConfig getConfig() {
		return pictureConfig;
	}
}
