/*
 * Builds file-system paths for the application's cache and fills that cache from bundled assets.
 * Cache names taken from URL tails (a CACHE= parameter, optionally followed by "|" and a content
 * type) are flattened into single file names and handed to EncryptedCache.buildCachePath, which
 * places them under getCacheDir. isInCacheDir checks a path against the internal and external
 * cache roots, loadCacheListFromAssets and copyAssetsRecursive populate entries through FileStore,
 * and hasPackageUpdated records the package update time in default shared preferences. Every
 * method is static and reads the CoreApplication and ClientManager singletons, and the path
 * builders also need EncryptedCache.createInstance to have run.
 */
package app.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.util.Xml;

import app.client.ClientManager;
import app.client.util.FileStore;
import app.menu.LocationProvider;
import app.rtf.CommandIds;
import app.rtf.Logger;
import app.common.StringCodec;

import com.magic.java.elemnts.RefParam;
import com.torrazo.core.CoreApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class CacheHelper 
{
    /**
     * Returns the text after "CACHE=" in the first "&"-separated token that holds it, cut at the
     * first "|", or null when no token has it; e.g. "a=1&CACHE=x.js|text/js" gives token
     * "CACHE=x.js|text/js", index 0, then "CACHE=x.js".substring(6) = "x.js".
     */
    private static String extractCacheValue(String urlTail) 
    {
        final String cacheSlot = "CACHE=";
        String $Result = null;
        
        int index = urlTail.indexOf(cacheSlot);
        for (String token : urlTail.split("&"))
        {
            // only token containing "CACHE" param is of interest to us.
            index = token.indexOf(cacheSlot);
            if (index != -1)
            {
                $Result = token.split("\\|")[0].substring(index + cacheSlot.length());
                break;
            }
        }
        
        return $Result;
    }
    
	public static String getCacheDir() 
	{
		// The app-private "cache" directory of the current activity plus the app name, lowercased
		// with the default locale; isInCacheDir lowercases paths before comparing against it, so
		// both sides must stay lowercased.
		return (CoreApplication.getInstance().currentActivity.getDir("cache", Context.MODE_PRIVATE).getAbsolutePath() + "/" + ClientManager.getInstance().getAppName()).toLowerCase(Locale.getDefault());
	}
	
	public static String getExternalCacheDirPath() 
	{
		String $Result = "";
		
		try
		{
			// getExternalCacheDir can return null when external storage is unavailable; the
			// resulting exception is logged and the empty string is returned instead.
			$Result = CoreApplication.getInstance().currentActivity.getExternalCacheDir().getAbsolutePath() + "/" + ClientManager.getInstance().getAppName();
		}
		catch(Exception e)
		{
			Logger.getInstance().logError("Error while getting external cache directory path");
		}
		
		return $Result.toLowerCase(Locale.getDefault());
	}
	
	public static String toCachePath(String path)
	{
		// A bare name with neither '/' nor '\\' is placed under getCacheDir, e.g. "a.txt" becomes
		// "<cacheDir>/a.txt"; any name with a separator is returned unchanged.
		if (path.indexOf('/') == -1 && path.indexOf('\\') == -1)
		{
			path = getCacheDir() + "/" + path;
		}
		
		return path;
	}
	
	/**
	 * Gets the UniRia cache directory.
	 * @return the UniRia cache directory.
	 */
	public static String getUniRiaCacheDir() 
	{
		return getCacheDir() + "/uniRIACache";
	}

	/**
	 * Converts a UniRia file path into a cache file path.
	 * @param t_uniRiaFilePath - UniRia file path
	 * @return cache file path.
	 */
	private static String toCacheFileName(String t_uniRiaFilePath) 
	{
		// Flattens a path into one file name, e.g. "C:\\dir/f.js" becomes "/C__dir_f.js"; the
		// leading "/" is dropped again by buildCachePath, which keeps only the text after the last
		// slash.
		String tempFile = t_uniRiaFilePath.replace(':', '_');
		tempFile = tempFile.replace('\\', '_');
		tempFile = tempFile.replace("/", "_");
		return "/" + tempFile;
	}

	/**
	 * Gets the cache file name.
	 * @param t_uniRiaFilePath - UniRia file name.
	 * @return Cache file name.
	 */
	public static String getCacheFile(String t_uniRiaFilePath) 
	{
		String tempFile = toCacheFileName(t_uniRiaFilePath);
		return EncryptedCache.getInstance().buildCachePath(tempFile);
	}
	
	/**
	 * Normalizes the cache name
	 * @param urlTail - URL param-tail
	 * @return Cache file name.
	 */
	public static String normalizeCacheName(String urlTail) 
	{
		// Tails without "CACHE=" pass through unchanged, and buildCachePath then keeps only their
		// last path segment.
		return urlTail.indexOf("CACHE=") != -1 ? toCacheFileName(extractCacheValue(urlTail)) : urlTail;
	}
	public static String getCacheFileFromUrl(String workingPath)
	{
		// The tail goes through StringCodec.decode before the CACHE= lookup, and buildCachePath
		// applies StringCodec.encode to the resulting name.
		workingPath = StringCodec.decode(workingPath, Xml.Encoding.UTF_8);
		workingPath = normalizeCacheName(workingPath);
		return EncryptedCache.getInstance().buildCachePath(workingPath);
	}

	public static boolean isInCacheDir(String path)
	{
		boolean $Result = true;
		// Without external storage its path is empty, which holds no path.
		String externalCacheDir = getExternalCacheDirPath();
		
		// Rejects the path only when it contains neither root; the length check is needed because
		// contains("") is true for every string, so an empty external root would otherwise accept
		// any path.
		if (!path.toLowerCase(Locale.getDefault()).contains(getCacheDir()) && (externalCacheDir.length() == 0 || !path.toLowerCase(Locale.getDefault()).contains(externalCacheDir)))
		{
			LocationProvider.showMessage(ClientManager.getInstance().localize(CommandIds.PATH_OUTSIDE_CACHE), 1);
			$Result = false;
		}
		
		return $Result;
	}

	public static boolean hasPackageUpdated()
	{
		boolean $Result = false;
		
		Context context = CoreApplication.getInstance().getBaseContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    // Long.MIN_VALUE as the default makes the first call on a fresh install report an update
	    // and store the time.
	    Long lastUpdateTime = prefs.getLong("packageLastUpdateTime", Long.MIN_VALUE);

	    if (CacheHelper.getPackageInfo2().lastUpdateTime > lastUpdateTime)
	    {
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putLong("packageLastUpdateTime", CacheHelper.getPackageInfo2().lastUpdateTime);
	        // commit writes synchronously, so the stored time is in place before the method
	        // returns true.
	        editor.commit();
	        $Result = true;
	    }
	    
	    return $Result;
	}

	public static String getCacheFileRelative(String fileName)
	{
		// Removes every "cache/" occurrence, not only a prefix: "cache/img/a.png" becomes
		// "img/a.png", which getCacheFile flattens to "img_a.png" under the cache directory.
		String relativeFileName = fileName.replace("cache/", "");
		
		return CacheHelper.getCacheFile(relativeFileName);
	}
	
	public static void loadCacheListFromAssets() throws IOException
	{
		Context context = CoreApplication.getInstance().getBaseContext();
		AssetManager assetManager = context.getAssets();
		if (assetManager != null)
		{
			// The list holds pairs separated by commas or line breaks, file name then content
			// type; "a.js,text/javascript\nb.css,text/css" yields four entries and two
			// writeContentType calls.
			InputStream inputStream = assetManager.open("cachelist.txt");
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			String cacheList = new String(buffer);
			String[] entries = cacheList.split("(,)|(\\r?\\n)");
			// With fewer than two entries, nothing is written.
			if (entries.length >= 2)
			{
				for (int i = 0; i < entries.length; i+=2)
				{
					FileStore.writeContentType(CacheHelper.getCacheFileRelative(entries[i]), entries[i+1]);
				}
			}
		}
	}

	public static PackageInfo getPackageInfo2() {
		String packageName = CoreApplication.getInstance().getBaseContext().getPackageName();
		// Stays null when the package lookup throws, after the stack trace is printed.
		PackageInfo packageInfo = null;
		try {
			packageInfo = CoreApplication.getInstance().getBaseContext().getPackageManager().getPackageInfo(packageName, 0);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		return packageInfo;
	}
	
	public static void copyAssetsRecursive(String dirOfAssets) throws IOException
	{
		Context context = CoreApplication.getInstance().getBaseContext();

		// Files are copied to the flattened cache name of their full asset path, and directories
		// are walked by recursion.
		for (String assetFileRelativePath : context.getAssets().list(dirOfAssets))
		{
			String assetFileFullName = dirOfAssets + "/" + assetFileRelativePath;
			if (!FileStore.isAssetDirectory(assetFileFullName))
			{	
				FileStore.copyAsset(assetFileFullName, CacheHelper.getCacheFileRelative(assetFileFullName));
			}
			else
			{
				// An empty entry name would only rebuild the same directory path with a trailing
				// "/", so just non-empty names recurse.
				if (assetFileRelativePath.length() > 0)
					copyAssetsRecursive(assetFileFullName);
			}
		}
	}

	public static void parseCacheEntry (String urlTail, RefParam<String> entryHashHref, RefParam<String> contentType, RefParam<Boolean> isEncrypted)
	{
		entryHashHref.value = extractCacheValue(urlTail);

		// Only exactly two "|" parts set contentType; otherwise the caller's value is kept.
		String[] cntTypeToDecrypt = urlTail.split("\\|");
		// If there is text after "|" it's the content type 
		if (cntTypeToDecrypt.length == 2)
		{
			contentType.value = cntTypeToDecrypt[1];
		}
		
		// If there is a string declaring this file should not encrypted, then return unencrypted argument 
		if (contentType.value != null )
		{
			// For "&CACHE=h1|text/css;ENCRYPTED=N" the index is 9, and substring(0, 8) also drops
			// the separator before the flag, leaving "text/css" and isEncrypted false.
			int encryptIndex = contentType.value.indexOf("ENCRYPTED=N"); 
			if (encryptIndex != -1)
			{
				isEncrypted.value = false;
				contentType.value = contentType.value.substring(0,encryptIndex - 1);
			}
		}
	}

	public static boolean hasCacheListAsset()
	{
		Context context = CoreApplication.getInstance().getBaseContext();
		AssetManager assetManager = context.getAssets();
		try{
		// Opening succeeds only when the asset exists; a missing asset throws IOException and
		// yields false.
		InputStream inputStream = assetManager.open("cachelist.txt");
		inputStream.close();
		return (inputStream != null);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
}
