package app.client.util;

import android.content.Context;
import android.util.Xml;

import com.torrazo.core.CoreApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Files of the local cache and the device: reading, writing, copying and deleting them, and the
 * content type kept beside a cached file (in "<file>.contenttype").
 */
public class FileStore {
	private static final String CONTENT_TYPE_SUFFIX = ".contenttype";

	protected FileStore() {
	}

	public static File getFile(String fileName) {
		return new File(fileName);
	}

	public static boolean exists(String fileName) {
		return fileName != null && new File(fileName).exists();
	}

	/** Writes content to file, appending or replacing, creating the missing folders if asked. */
	public static void writeBytes(File file, byte[] content, boolean append, boolean createDirs) throws IOException {
		if (createDirs && file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file, append)) {
			out.write(content);
		}
	}

	/** The bytes of basePath + fileName, or null when it cannot be read. */
	public static byte[] readBytes(String fileName, String basePath) {
		try (InputStream in = new FileInputStream(basePath + fileName)) {
			return readAll(in);
		} catch (IOException e) {
			return null;
		}
	}

	/** The text of a file; a file that cannot be read throws a RuntimeException. */
	public static String readFile(String fileName, Xml.Encoding encoding) {
		try (InputStream in = new FileInputStream(fileName)) {
			return new String(readAll(in), charset(encoding));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The text of a raw resource. */
	public static String readResource(int resourceId, Context context, Xml.Encoding encoding) {
		try (InputStream in = context.getResources().openRawResource(resourceId)) {
			return new String(readAll(in), charset(encoding));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void writeContentType(String fileName, String contentType) throws IOException {
		writeBytes(new File(fileName + CONTENT_TYPE_SUFFIX), contentType.getBytes("UTF-8"), false, true);
	}

	/** The content type kept for a cached file, or null if none was written. */
	public static String readContentType(String fileName) {
		byte[] bytes = readBytes(fileName + CONTENT_TYPE_SUFFIX, "");
		return bytes == null ? null : new String(bytes, Charset.forName("UTF-8"));
	}

	/** True when no type is asked for, or the kept one is the asked one (case ignored). */
	public static boolean contentTypeMatches(String contentType, String contentTypeToCheck) {
		return contentTypeToCheck == null || contentTypeToCheck.equalsIgnoreCase(contentType);
	}

	public static boolean isAssetDirectory(String assetPath) throws IOException {
		String[] children = CoreApplication.getInstance().getAssets().list(assetPath);
		return children != null && children.length > 0;
	}

	public static void copyAsset(String assetPath, String destPath) throws IOException {
		try (InputStream in = CoreApplication.getInstance().getAssets().open(assetPath)) {
			writeBytes(new File(destPath), readAll(in), false, true);
		}
	}

	/** Copies src to dest; an existing dest is kept unless overwrite is set. */
	public static void copyFile(String srcPath, String destPath, boolean overwrite, boolean createDirs) throws IOException {
		File dest = new File(destPath);
		if (dest.exists() && !overwrite)
			return;
		try (InputStream in = new FileInputStream(srcPath)) {
			writeBytes(dest, readAll(in), false, createDirs);
		}
	}

	public static boolean deleteFile(String fileName) {
		return new File(fileName).delete();
	}

	/** Deletes the folder with all it holds. */
	public static void deleteDirectory(String path) {
		deleteRecursive(new File(path));
	}

	private static void deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteRecursive(child);
		file.delete();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static Charset charset(Xml.Encoding encoding) {
		return Charset.forName(encoding.name().replace('_', '-'));
	}
}
