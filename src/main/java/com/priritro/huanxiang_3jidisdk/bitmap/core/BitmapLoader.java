/*
 * Turns a URL into a Bitmap through its disk cache file. A missing file is first downloaded into a
 * ".part" file, renamed into place, and the disk cache is trimmed. The file is then decoded twice:
 * once for its bounds, then again with a power-of-two sample size taken from the DisplayOptions
 * limits. The memory cache is not touched here.
 */
package com.priritro.huanxiang_3jidisdk.bitmap.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.priritro.huanxiang_3jidisdk.bitmap.download.ImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 从缓存目录读取图片，没有时先下载到缓存目录；解码时按DisplayOptions的最大尺寸缩小
 */
public class BitmapLoader {
    private final ImageDownloader downloader;
    private final BitmapCache cache;

    public BitmapLoader(ImageDownloader downloader, BitmapCache cache) {
        this.downloader = downloader;
        this.cache = cache;
    }

    public Bitmap downloadBitmap(String url, DisplayOptions options) {
        File file = cache.getDiskCacheFile(url);
        // The download runs only when the file is missing; a failed download returns null.
        if (!file.exists() && !download(url, file)) {
            return null;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inJustDecodeBounds = true;
        // The bounds pass reads only the width and height and allocates no pixels.
        BitmapFactory.decodeFile(file.getPath(), decode);
        decode.inSampleSize = sampleSize(decode.outWidth, decode.outHeight, options.getMaxWidth(), options.getMaxHeight());
        decode.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), decode);
        if (bitmap == null) {
            // not an image: fetch it again next time
            file.delete();
        }
        return bitmap;
    }

    private boolean download(String url, File file) {
        // Writing to ".part" means the real name appears only for a completed download, so a
        // half-written file never looks cached.
        File part = new File(file.getPath() + ".part");
        boolean done = false;
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                done = downloader.download(url, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The rename happens only after the downloader reports success, and a failed rename counts
        // as failure.
        done = done && part.renameTo(file);
        if (!done) {
            part.delete();
        } else {
            cache.trimDiskCache();
        }
        return done;
    }

    /**
     * The largest power of two that keeps both sides at or above the limits (0 means no limit).
     */
    static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        // Example: a 4000x3000 image with a 1000x1000 limit passes at 2 (2000x1500). At 4, the
        // height of 750 falls below 1000, so the result is 2.
        int size = 1;
        if (maxWidth <= 0 || maxHeight <= 0) {
            return size;
        }
        while (width / (size * 2) >= maxWidth && height / (size * 2) >= maxHeight) {
            size *= 2;
        }
        return size;
    }
}
