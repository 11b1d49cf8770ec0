package com.torrazo.unipaas.gui.low;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.cache.CacheHelper;
import app.client.content.ContentRetriever;
import app.client.remote.RemoteCommandsProcessor;

import com.torrazo.core.CoreApplication;
import com.torrazo.unipaas.gui.CtrlImageStyle;

import java.io.InputStream;

/** Decodes image files and streams into drawables. */
public class BitmapLoader {

	/**
	 * Loads the image file at path, or returns null when it cannot be decoded. With scale set the
	 * bitmap is resized to width x height; SCALE_FIT keeps its aspect ratio inside that box.
	 */
	public static Drawable loadImage(String path, boolean scale, int width, int height, CtrlImageStyle style, boolean filter) {
		Bitmap bitmap = decodeFile(path);
		if (bitmap == null)
			return null;
		if (scale && width > 0 && height > 0) {
			int w = width;
			int h = height;
			if (style == CtrlImageStyle.CTRL_IMAGE_STYLE_SCALE_FIT) {
				float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
				w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
				h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
			}
			bitmap = Bitmap.createScaledBitmap(bitmap, w, h, filter);
		}
		return new BitmapDrawable(CoreApplication.getInstance().getResources(), bitmap);
	}

	// a cached file of the server's is read through the cache, which decrypts what the server sent encrypted
	private static Bitmap decodeFile(String path) {
		for (String url : RemoteCommandsProcessor.getInstance().getCachedFiles().values())
			if (CacheHelper.getCacheFileFromUrl(url).equals(path)) {
				byte[] content = ContentRetriever.getInstance().getContent(url, true);
				return content == null ? null : BitmapFactory.decodeByteArray(content, 0, content.length);
			}
		return BitmapFactory.decodeFile(path);
	}

	/** Decodes a stream, or returns null when it holds no image. */
	public static BitmapDrawable decode(InputStream in) {
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		if (bitmap == null)
			return null;
		return new BitmapDrawable(CoreApplication.getInstance().getResources(), bitmap);
	}
}
