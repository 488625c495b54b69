/*
 * Keeps a video cache directory under the app's cache dir and maps URLs to file names in it.
 * initializeDiskCache must succeed before getDiskCacheFile returns anything but null. Each name is
 * the lowercase hex SHA-1 of the URL's UTF-8 bytes, 40 characters, so one URL always maps to the
 * same file.
 */
package kr.evmeza.santa.cache;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Disk cache directory for downloaded video files.
 */
public class CacheService {
    private static final String DISK_CACHE_DIRECTORY = "santa-video-cache";

    private static volatile File diskCacheDirectory;

    public static boolean initializeDiskCache(Context context) {
        File directory = new File(context.getCacheDir(), DISK_CACHE_DIRECTORY);
        // A failed mkdirs counts only when the directory still does not exist, which covers it
        // being created in between.
        if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
            return false;
        }
        diskCacheDirectory = directory;
        return true;
    }

    /**
     * The cache file for url, or null before initializeDiskCache succeeded.
     */
    public static File getDiskCacheFile(String url) {
        File directory = diskCacheDirectory;
        if (directory == null) {
            return null;
        }
        return new File(directory, createValidDiskCacheKey(url));
    }

    private static String createValidDiskCacheKey(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Fallback name is the hex of the URL's hashCode, so different URLs can share a file.
            return Integer.toHexString(url.hashCode());
        }
    }
}
