/*
 * Singleton cache store that maps cache names to files under CacheHelper.getCacheDir, reads and
 * writes entry bytes and content types through FileStore, and offers AES/CFB8 encrypt and decrypt
 * helpers. createInstance must run before getInstance returns anything; configure then sets the
 * enabled flag and, when that flag is false, installs the built-in key or a given one through
 * initCiphers, which accepts a custom key only once. Most entry methods run buildCachePath and
 * their FileStore calls inside synchronized(this). encrypt and decrypt transform data only while
 * enabled is false and otherwise return the input array itself.
 */
package app.cache;

import android.util.Xml;

import app.client.util.FileStore;
import app.rtf.MiscUtils;
import app.common.StringCodec;

import com.magic.java.elemnts.RefParam;
import com.magic.java.elemnts.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedCache implements CacheReader, CacheBackend {
    /**
     * Replaced on each createInstance call and set to null by clearInstance.
     */
    private static EncryptedCache instance = null;

    /**
     * Sixteen bytes, one AES block, as IvParameterSpec needs for CFB8; both ciphers and every call
     * use it.
     */
    private final static byte[] iv = {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'I', 'V', '_', '_'};
    /**
     * A 16-byte key, so AES-128; initCiphers treats a stored key equal to it as replaceable.
     */
    private final static byte[] defaultKey = {'P','L','A','C','E','H','O','L','D','E','R','_','K','E','Y','_'};

    private Cipher encryptCipher;
    private Cipher decryptCipher;
    /**
     * Null until initCiphers succeeds, and reset to null when cipher setup rejects the key.
     */
    private byte[] key;
    /**
     * While true, encrypt and decrypt pass data through unchanged.
     */
    private boolean enabled;

    private EncryptedCache() {}

    /**
     * True only when content has the marker's exact length and every byte matches; an empty array
     * leaves i at 0 and returns false.
     */
    private boolean isFileSizeZeroMarker(byte[] content) throws UnsupportedEncodingException {
        String fileSizeZeroMarker = "FILE_SIZE_ZERO";
        byte[] sizeMarkerBytes = fileSizeZeroMarker.getBytes(Xml.Encoding.UTF_8.toString());
        int i = 0;
        if (content.length == sizeMarkerBytes.length)
        {
            for (i = 0; i < sizeMarkerBytes.length; ++i)
            {
                if (content[i] != sizeMarkerBytes[i])
                {
                    break;
                }
            }
        }

        // i reaches the marker length only when the loop ran to the end without a break.
        return i == sizeMarkerBytes.length;
    }

    /**
     * Returns the 16-byte MD5 of the value's ASCII bytes, the current key for a null or empty
     * value, and null if the digest throws.
     */
    private byte[] md5Of(String value) {
        if (StringUtils.isNullOrEmpty(value)) {
            return key;
        }
        byte[] result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(value.getBytes(StandardCharsets.US_ASCII));
            result = md.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Discards any previous instance together with its key and ciphers.
     */
    static public EncryptedCache createInstance() {
        synchronized (EncryptedCache.class) {
            instance = new EncryptedCache();
            return instance;
        }
    }

    static public EncryptedCache getInstance() {
        // Passes MiscUtils.setEnabled whether an instance exists on every call, and returns null
        // before createInstance.
        MiscUtils.setEnabled(instance != null);
        return instance;
    }

    static public void clearInstance() {
        if (instance !=  null)
            instance = null;
    }

    private void initDefaultKey() {

        // The stored key then equals defaultKey, so initCiphers will still accept one custom key
        // afterwards.
        byte[] keyToUse = defaultKey.clone();
        try {
            initCiphers(keyToUse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void writeEntry(String cacheName, byte[] content, String contentType) {
        synchronized(this) {
            try {
                String fileName = buildCachePath(cacheName);

                File file = FileStore.getFile(fileName);
                if (!isFileSizeZeroMarker(content)) {
                    FileStore.writeBytes(file, content, false, true);
                }

                if (contentType != null) {
                    FileStore.writeContentType(fileName, contentType);
                }
            } catch (RuntimeException e) {
                MiscUtils.printException(e, System.err);
            } catch (Exception e) {
                MiscUtils.printException(e, System.err);
            }
        }
    }

    public String buildCachePath(String cacheName) {
        // The start and end arithmetic reduces to substring(lastIndexOf("/") + 1), e.g.
        // "/img_a.png" gives "img_a.png", and a name without "/" is kept whole.
        String afterSlash = StringCodec.encode(cacheName.substring(cacheName.lastIndexOf("/") + 1, cacheName.lastIndexOf("/") + 1 + cacheName.length() - (cacheName.lastIndexOf("/") + 1)));

        String returnPath = CacheHelper.getCacheDir() + "/" + afterSlash;

        // At 260 or more characters the encoded name is replaced by its decimal hashCode, which
        // may be negative.
        if (returnPath.length() >= 260)
        {
            returnPath = CacheHelper.getCacheDir() + "/" + Integer.toString(afterSlash.hashCode());
        }


        returnPath = returnPath.toLowerCase();
        return returnPath;
    }

    public boolean isCached(String urlTail) {
        RefParam<String> entryHashHref = new RefParam<String>(null);
        RefParam<String> fileName = new RefParam<String>(null);
        splitEntry(urlTail, entryHashHref, fileName);
        // splitEntry supplies the resolved path in fileName; unlike the other lookups, this one
        // does not synchronize.
        return FileStore.exists(fileName.value);
    }

    @Override
    public final byte[] readEntry(String fileName, String contentTypeToCheck) {
        synchronized(this) {
            fileName = buildCachePath(fileName);

            // The stored bytes are returned only when the recorded content type matches the
            // requested one; otherwise null.
            boolean equals = FileStore.contentTypeMatches(FileStore.readContentType(fileName), contentTypeToCheck);
            if (equals) {
                return FileStore.readBytes(fileName, "");
            } else {
                return null;
            }
        }
    }

    @Override
    public byte[] getKey() { return key; }

    private void initCiphers(byte[] keyBytes) throws InvalidKeyException {
        // A key is accepted when none is set or the current one equals defaultKey; afterwards only
        // the identical key is allowed, e.g. default, then K, then K is a no-op but K2 throws
        // CacheException.
        if (key == null || bytesEqual(key, defaultKey)) {
            key = keyBytes;

            IvParameterSpec paramSpec = new IvParameterSpec(iv);

            try {
                decryptCipher = Cipher.getInstance("AES/CFB8/ZeroBytePadding");
                encryptCipher = Cipher.getInstance("AES/CFB8/ZeroBytePadding");

                // Set up cipher objects
                decryptCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), paramSpec);
                encryptCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), paramSpec);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                // An unusable key, such as one that is not 16, 24 or 32 bytes long, is cleared so
                // a later call can set another, and the exception propagates; other setup failures
                // are only printed.
                key = null;
                throw e;
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
        } else {

            if (!bytesEqual(keyBytes, key)) {
                throw new CacheException("Encryption key cannot be set more than once");
            }
        }
    }

    @Override
    public byte[] readBytes(String fileName) {
        synchronized(this) {
            fileName = buildCachePath(fileName);

            byte[] uncachedFileContent;

            // Returns raw file bytes without decrypting them, or null when the file is missing.
            byte[] content = FileStore.exists(fileName) ? FileStore.readBytes(fileName, "") : null;

            if (content != null) {
                uncachedFileContent = content;
            } else {
                return null;
            }

            return uncachedFileContent;
        }
    }

    @Override
    public boolean verifyEntry(String fileName, String contentTypeToCheck) {
        synchronized (this) {
            fileName = buildCachePath(fileName);

            return FileStore.contentTypeMatches(FileStore.readContentType(fileName), contentTypeToCheck);
        }
    }

    @Override
    public boolean hasCustomKey() {
        // Compares contents, so a key holding defaultKey's bytes counts as not custom.
        return key != null && !bytesEqual(key, defaultKey);
    }

    @Override
    public boolean hasEntry(String fileName) {
        synchronized(this) {
            fileName = buildCachePath(fileName);
            return FileStore.exists(fileName);
        }
    }

    public void splitEntry(String cacheRef, RefParam<String> entryHash, RefParam<String> href) {
        String cacheEntry;
        String[] workingPathArr;
        // For "x&CACHE=h1|text/css" the part before "|" is "x&CACHE=h1", and substring(1 + 7)
        // yields "h1", 7 being the length of "&CACHE=".
        cacheEntry = StringCodec.decode(cacheRef, Xml.Encoding.UTF_8);
        workingPathArr = cacheEntry.split("\\|");
        cacheEntry = workingPathArr[0];
        int index = cacheEntry.indexOf("&CACHE=");
        entryHash.value = cacheEntry.substring(index + 7);
        MiscUtils.setEnabled(entryHash.value != null);

        // The path comes from the same CACHE= value, so "h1" becomes "/h1" and then
        // "<cacheDir>/h1".
        String valueString = CacheHelper.normalizeCacheName(cacheEntry);
        href.value = EncryptedCache.getInstance().buildCachePath(valueString);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void configure(boolean enabled, byte[] keyBytes) throws InvalidKeyException {
        this.enabled = enabled;

        // When enabled, no cipher is set up and MiscUtils only learns whether a key was passed;
        // when disabled, a null key installs the default and any other key goes through
        // initCiphers.
        if (enabled) {
            MiscUtils.setEnabled(keyBytes == null);
        } else {
            if (keyBytes == null) {
                initDefaultKey();
            } else {
                initCiphers(keyBytes);
            }
        }
    }

    @Override
    public final byte[] encrypt(byte[] decrypted) {
        if (decrypted == null) {
            throw new CacheException("Null content");
        }
        byte[] encryped = decrypted;

        if (!enabled) {
            if (key == null) {
                throw new CacheException("Encryption key must be set");
            }

            try {
                IvParameterSpec paramSpec = new IvParameterSpec(iv);
                SecretKeySpec key = new SecretKeySpec(this.key, "AES");

                // Reinitialising with the stored key and the fixed IV on every call makes the
                // output depend only on key and input.
                encryptCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only lengths that are a multiple of the block size get a full block of zeros
            // appended, e.g. 32 bytes become 48; other lengths are passed to doFinal as they are.
            if (encryped.length % encryptCipher.getBlockSize() == 0) {
                int add_block_size = encryped.length + encryptCipher.getBlockSize();

                byte[] zeropadded = new byte[add_block_size];

                for (int i = 0; i < encryped.length; i++) {
                    zeropadded[i] = encryped[i];
                }

                for (int i = encryped.length; i < zeropadded.length; i++) {
                    zeropadded[i] = 0;
                }

                encryped = zeropadded;
            }
            byte[] temp = null;
            try {
                temp = encryptCipher.doFinal(encryped);

            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }

            // Any exception from doFinal leaves temp null and becomes a CacheException.
            if (temp == null) {
                throw new CacheException("Encryption failed");
            }
             encryped = temp;
        }

        return encryped;
    }


    @Override
    public byte[] decrypt(byte[] encrypted, String cacheName) {
        if (encrypted == null) {
            throw new CacheException("Null content");
        }
        byte[] result_decrypted = null;
        byte[] decryped = encrypted;
        if (!enabled) {
            if (key == null) {
                throw new CacheException("Encryption key must be set");
            }

            try {
                IvParameterSpec paramSpec = new IvParameterSpec(iv);

                SecretKeySpec key = new SecretKeySpec(md5Of(cacheName), "AES");

                decryptCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

                result_decrypted = decryptCipher.doFinal(decryped);

            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure during init or doFinal leaves the result null and throws CacheException.
            if (result_decrypted == null) {
                throw new CacheException("Decryption failed");
            }

                int len;
                // To remove zero padding
                for (len = result_decrypted.length - 1; len >= 0 && result_decrypted[len] == 0; len--) {

                }

                len++;
                byte[] result_decrypted_without_zeros = new byte[len];
                System.arraycopy(result_decrypted, 0, result_decrypted_without_zeros, 0, len);
                decryped = result_decrypted_without_zeros;

        }

        return decryped;
    }

    /**
     * Arrays match only with equal length and equal bytes at every index, e.g. {1,2} against {1,3}
     * fails at index 1.
     */
    public static boolean bytesEqual(byte[] s1, byte[] s2) {
        boolean eq = false;
        if (s1.length == s2.length) {
            eq = true;
        }

        if (eq) {
            for (int i = 0; i < s1.length; i++) {
                if (s1[i] != s2[i]) {
                    eq = false;
                    break;
                }
            }
        }

        return eq;
    }
}
