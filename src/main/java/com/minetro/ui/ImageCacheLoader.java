/*
 * Loads, caches and shows PNG images by key, and keeps three overlay slot JPGs up to date, with
 * downloaded files kept in the storage directory. Each image has a one-digit version in a
 * preferences string, and a file is downloaded again only when that digit differs from the version
 * saved after the last good download, or when forced. showImage looks in the memory cache first,
 * then in the stored file or the bundled asset through loadBitmap, and otherwise starts a forced
 * download. refreshImages(2) moves the stored slot index on, may show an overlay, and then checks
 * all three slots. setTopView and setOverlayView must be called before images are shown in those
 * views.
 */
package com.minetro.ui;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.minetro.net.download.DownloadCallback;
import com.minetro.util.Logger;
import com.minetro.util.Prefs;
import com.minetro.common.AppConfig;
import com.minetro.common.FileDownloader;
import com.minetro.common.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ImageCacheLoader
{
    private ImageView overlayView;
    private ImageView topView;

    /**
     * Decoded bitmaps by image key; a null value counts as a miss in showImage, so the image is
     * loaded again.
     */
    private Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    private static ImageCacheLoader instance;

    /**
     * Created on the first call and shared after that.
     */
    public static ImageCacheLoader getInstance()
    {
        if (instance == null)
        {
            instance = new ImageCacheLoader();
        }
        return instance;
    }

    /**
     * Gives the position of the first entry in the comma-separated source list that appears
     * anywhere in the key, or 0 if none does. For example, with list "a,bb,c" and key "xbb" the
     * result is 1, so a key that matches nothing uses the same version digit as the first entry.
     */
    private int findSourceIndex(String key)
    {
        String all = AppConfig.sourceList;
        String[] sources = all.split(",");
        int ret = 0;
        for (String fs : sources)
        {
            if (key.contains(fs))
            {
                return ret;
            }
            ret++;
        }
        return 0;
    }

    /**
     * Type 1 checks every listed source without forcing a download; type 2 handles the overlay
     * slots; any other value does nothing. Exceptions, such as a states string shorter than the
     * slot index, are logged and stop the rest of the work.
     */
    public void refreshImages(int type)
    {
        try
        {
            switch (type)
            {
                case 1:
                    String all = AppConfig.sourceList;
                    String[] sources = all.split(",");
                    for (String fs : sources)
                    {
                        downloadImage(fs, false);
                    }
                break;
                case 2:
                    // The states string holds one digit per slot, and a digit of 0 means that slot
                    // has no overlay.
                    int slotIndex = Prefs.getInstance().getInt(AppConfig.slotIndexKey, 0);
                    String states = Prefs.getInstance().getString(AppConfig.slotStatesKey, "100");
                    String state = String.valueOf(states.charAt(slotIndex));
                    int shownSlot = slotIndex;
                    int showAd = Integer.parseInt(state);
                    // rotate the slot shown next time: 0 -> 1 -> 2 -> 0
                    switch (slotIndex)
                    {
                        case 0:
                            Prefs.getInstance().putInt(AppConfig.slotIndexKey, 1);
                        break;
                        case 1:
                            Prefs.getInstance().putInt(AppConfig.slotIndexKey, 2);
                        break;
                        case 2:
                            Prefs.getInstance().putInt(AppConfig.slotIndexKey, 0);
                        break;
                    }
                    // If the current slot is off, slot 0's digit decides instead. For example,
                    // with states "102" and index 1 the digit is 0, so slot 0 (digit 1) is shown;
                    // with index 2 the digit is 2, so sp2.jpg is shown.
                    if (showAd == 0)
                    {
                        shownSlot = 0;
                        state = String.valueOf(states.charAt(0));
                        showAd = Integer.parseInt(state);
                    }
                    if (showAd > 0)
                    {
                        showOverlayImage(shownSlot);
                    }
                    // Downloads are asynchronous, so any new slot files are only used the next
                    // time this runs.
                    updateSlot(0);
                    updateSlot(1);
                    updateSlot(2);
                break;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    public void setTopView(ImageView iv)
    {
        topView = iv;
    }

    public void setOverlayView(ImageView iv)
    {
        // Each call moves the stored slot index on by one, because refreshImages(2) rotates it.
        overlayView = iv;
        refreshImages(2);
    }

    /**
     * Reads key + ".png" from the storage directory, or from the app assets if there is no such
     * file, and caches what it decodes. If neither source can be opened, the error is logged and
     * the cache is left as it was.
     */
    private void loadBitmap(String key)
    {
        String name = key + ".png";
        InputStream fileStream = null;
        InputStream is = null;
        String rootDir = StorageUtil.getStorageDir();
        try
        {
            File file = new File(rootDir, name);
            if (file.exists())
            {
                fileStream = new FileInputStream(file);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.log(e.getMessage());
            fileStream = null;
        }
        // prefer the downloaded file, fall back to the bundled asset
        try
        {
            // A zero-length downloaded file falls back to the bundled asset.
            if (fileStream != null && fileStream.available() > 0)
            {
                is = fileStream;
            }
            else
            {
                AssetManager am = AppConfig.appContext.getAssets();
                is = am.open(name);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
        if (is != null)
        {
            // decodeStream returns null for data it can't decode, and that null is cached like a
            // miss.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            bitmapCache.put(key, bitmap);
        }
        try
        {
            if (is != null)
            {
                is.close();
            }
            if (fileStream != null)
            {
                fileStream.close();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    public int showImage(String key)
    {
        if (key.startsWith("http://") && !key.contains("#"))
        {
            return 0;
        }
        // the image key is the part after '#', or else the part before ':'
        if (key.contains("#"))
        {
            key = key.split("#")[1];
        }
        else
        {
            key = key.split(":")[0];
        }
        final String imageKey = key;
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap != null)
        {
            final Bitmap cached = bitmap;
            // The view is set on the UI thread; if that fails, for example because the top view
            // was never set, a forced download is started.
            AppConfig.activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        topView.setImageBitmap(cached);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Logger.log(e.getMessage());
                        downloadImage(imageKey, true);
                    }
                }
            });
            return 1;
        }
        // On a cache miss, the file or asset is decoded on the calling thread.
        loadBitmap(key);
        bitmap = bitmapCache.get(key);
        if (bitmap != null)
        {
            final Bitmap loaded = bitmap;
            AppConfig.activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        topView.setImageBitmap(loaded);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Logger.log(e.getMessage());
                        downloadImage(imageKey, true);
                    }
                }
            });
            return 1;
        }
        // The downloaded image is not shown here; a later showImage call finds it on disk.
        downloadImage(key, true);
        return 2;
    }

    /**
     * Compares the source's digit in the versions string, at findSourceIndex, with the int saved
     * under key + "old". The defaults (a digit of 9 against a saved 8) make the first run
     * download. For example, with versions "1234" and a key at index 2, the new version is 3, and
     * the download is skipped if 3 is saved and force is false.
     */
    public void downloadImage(String key, boolean force)
    {
        try
        {
            String allStates = Prefs.getInstance().getString(AppConfig.sourceVersionKey, "99999999");
            String name = key + ".png";
            final String oldKey = key + "old";
            final int newState = Integer.parseInt(String.valueOf(allStates.charAt(findSourceIndex(key))));
            int oldState = Prefs.getInstance().getInt(oldKey, 8);
            Logger.log(name + "_N:" + newState + "," + "Old:" + oldState);
            if (newState != oldState || force)
            {
                FileDownloader.download(AppConfig.baseUrl + name, name, new DownloadCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        // The entry is cleared and reloaded from the new file, and the saved
                        // version is only updated on success, so a failed download is retried on
                        // the next check.
                        bitmapCache.put(key, null);
                        loadBitmap(key);
                        Prefs.getInstance().putInt(oldKey, newState);
                    }

                    @Override
                    public void onError(final String errorMsg)
                    {
                        Logger.log(errorMsg);
                    }
                });
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    /**
     * Shows sp<slot>.jpg from storage in the overlay only if the file exists and is not empty;
     * otherwise the overlay stays as it was.
     */
    private void showOverlayImage(final int shownSlot)
    {
        AppConfig.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String name = "sp" + shownSlot + ".jpg";
                    String rootDir = StorageUtil.getStorageDir();
                    File file = new File(rootDir, name);
                    if (file.exists())
                    {
                        InputStream is = new FileInputStream(file);
                        if (is.available() > 0)
                        {
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            overlayView.setImageBitmap(bitmap);
                            overlayView.setVisibility(View.VISIBLE);
                        }
                        is.close();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }
        });
    }

    /**
     * Uses the same version scheme for slot files, with the saved value under "spold" + index. A
     * new digit of 0 is saved without any download, and an existing file is not removed here.
     */
    public void updateSlot(final int index)
    {
        String allStates = Prefs.getInstance().getString(AppConfig.slotStatesKey, "900");
        String name = "sp" + index + ".jpg";
        final String oldKey = "spold" + index;
        final int newState = Integer.parseInt(String.valueOf(allStates.charAt(index)));
        int oldState = Prefs.getInstance().getInt(oldKey, 0);
        Logger.log(name + "_N:" + newState + "," + "Old:" + oldState);
        if (newState != oldState)
        {
            if (newState > 0)
            {
                FileDownloader.download(AppConfig.baseUrl + name, name, new DownloadCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        Prefs.getInstance().putInt(oldKey, newState);
                    }

                    @Override
                    public void onError(final String errorMsg)
                    {
                        Logger.log(errorMsg);
                    }
                });
            }
            else
            {
                Prefs.getInstance().putInt(oldKey, newState);
            }
        }
    }
}
