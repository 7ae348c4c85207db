/*
 * Two-level image cache. In memory, an optional LruCache is keyed by URL and sized in KB. On disk,
 * a directory holds one file per URL, named by getDiskCacheFile. trimDiskCache deletes the oldest
 * files until the directory fits its byte limit. CacheBuilder supplies the settings: a memory size
 * in KB (default 4096 KB, which is 4 MB), a disk limit in bytes (default 10 MB) and whether memory
 * caching is on. BitmapLoader writes the files and calls trimDiskCache after each successful
 * download.
 */
package com.priritro.huanxiang_3jidisdk.bitmap.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片缓存：内存中的LruCache（按KB计），以及缓存目录中的原始文件（超过上限时删除最旧的）
 */
public class BitmapCache {
    /**
     * This is null when memory caching is disabled; the get and add methods then do nothing.
     */
    private LruCache<String, Bitmap> memCache;
    private final File diskDir;
    private final long diskCacheSize;

    public BitmapCache(CacheBuilder builder) {
        diskDir = new File(builder.cacheDir);
        diskDir.mkdirs();
        diskCacheSize = builder.diskCacheSize;
        if (builder.memCacheEnabled) {
            memCache = new LruCache<String, Bitmap>(builder.memCacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Sizes are counted in KB to match memCacheSize. A 100x100 ARGB_8888 bitmap is
                    // 40000 bytes, which counts as 39. Tiny bitmaps count as 1, so no entry is
                    // free.
                    return Math.max(1, bitmap.getByteCount() / 1024);
                }
            };
        }
    }

    public Bitmap getBitmapFromCache(String url) {
        // Returns null both on a miss and when memory caching is off.
        return memCache == null ? null : memCache.get(url);
    }

    public void addBitmapToCache(String url, Bitmap bitmap) {
        if (memCache != null && url != null && bitmap != null) {
            memCache.put(url, bitmap);
        }
    }

    /**
     * The file that holds the downloaded bytes of url.
     */
    public File getDiskCacheFile(String url) {
        // The name is the hex hash, "_", then the URL length, so two URLs share a file only when
        // both values match. url must not be null.
        return new File(diskDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    /**
     * Deletes the oldest files until the folder fits diskCacheSize.
     */
    public synchronized void trimDiskCache() {
        File[] files = diskDir.listFiles();
        // listFiles gives null when the directory is missing or unreadable; nothing is trimmed
        // then.
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // Sorting puts the oldest lastModified first, so deletion starts from the oldest files.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Every file in the directory counts, including ".part" files. Example: with a 10 MB limit
        // and files of 4, 5 and 3 MB from oldest up, the total of 12 drops to 8 after the 4 MB
        // file goes, and trimming stops.
        for (int i = 0; i < files.length && total > diskCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public static class CacheBuilder {
        private final String cacheDir;
        /**
         * 4 * 1024 KB = 4 MB.
         */
        private int memCacheSize = 4 * 1024;
        /**
         * 10 MB, in bytes.
         */
        private long diskCacheSize = 10 * 1024 * 1024;
        private boolean memCacheEnabled = true;

        public CacheBuilder(String cacheDir) {
            this.cacheDir = cacheDir;
        }

        /**
         * percent of the largest heap this process may use, in KB.
         */
        public CacheBuilder setMemCacheSizePercent(Context context, float percent) {
            // percent is used as a fraction. With 0.125 and a maxMemory of 268435456 bytes, the
            // result is 32768 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
            return this;
        }

        public CacheBuilder setMemCacheSize(int bytes) {
            // Division rounds down: 2000000 bytes becomes 1953 KB.
            memCacheSize = bytes / 1024;
            return this;
        }

        public CacheBuilder setDiskCacheSize(long bytes) {
            diskCacheSize = bytes;
            return this;
        }

        public CacheBuilder setMemCacheEnabled(boolean enabled) {
            memCacheEnabled = enabled;
            return this;
        }
    }
}
