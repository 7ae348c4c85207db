/*
 * Loads bitmaps from URLs into views through a memory and disk cache and a small thread pool, as
 * one process-wide instance. The first display call builds the cache, pool and BitmapLoader from
 * LoaderConfig, so the downloader and cache directory must be set before it. Each cache miss puts
 * a LoadingDrawable into the view that weakly refers to its LoadTask. That link lets a new request
 * cancel a stale one and lets a finishing task check that the view still belongs to it.
 */
package com.priritro.huanxiang_3jidisdk.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.priritro.huanxiang_3jidisdk.bitmap.core.BitmapCache;
import com.priritro.huanxiang_3jidisdk.bitmap.core.BitmapLoader;
import com.priritro.huanxiang_3jidisdk.bitmap.core.DisplayOptions;
import com.priritro.huanxiang_3jidisdk.bitmap.display.DefaultImageDisplayer;
import com.priritro.huanxiang_3jidisdk.bitmap.display.ImageDisplayer;
import com.priritro.huanxiang_3jidisdk.bitmap.download.HttpImageDownloader;
import com.priritro.huanxiang_3jidisdk.bitmap.download.ImageDownloader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片加载器
 *
 */
public class ImageLoader {
    private static ImageLoader instance;
    private ExecutorService executor;
    private BitmapLoader bitmapLoader;
    private BitmapCache bitmapCache;

    /**
     * Checked before loading and before showing: when true, tasks skip the download and show the
     * load-failed image instead.
     */
    private boolean exitTasksEarly = false;
    /**
     * While true, background tasks block on pauseLock until it turns false or they are cancelled.
     */
    private boolean paused = false;
    private final Object pauseLock = new Object();
    private boolean initialized = false;
    private LoaderConfig config;
    private Context mContext;
    private HashMap<String, DisplayOptions> optionsMap = new HashMap<String, DisplayOptions>();

    private ImageLoader(Context context) {
        this.mContext = context;
        config = new LoaderConfig(context);
        setCacheDir(StorageUtils.getCacheDirectory(context, "3jidiApp").getAbsolutePath());
        setDisplayer(new DefaultImageDisplayer());
        setDownloader(new HttpImageDownloader());
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the instance never holds an Activity that was
            // passed in.
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The downloader is handed to BitmapLoader only in init, so a call after the first display has
     * no effect on loading.
     */
    public ImageLoader setDownloader(ImageDownloader downloader) {
        config.downloader = downloader;
        return this;
    }

    public ImageLoader setDisplayer(ImageDisplayer displayer) {
        config.displayer = displayer;
        return this;
    }

    /**
     * A null or empty path is ignored and the previous directory is kept; like the downloader, the
     * directory is only read by init.
     */
    public ImageLoader setCacheDir(String path) {
        if (!TextUtils.isEmpty(path)) {
            config.cacheDir = path;
        }
        return this;
    }

    private ImageLoader init() {
        if (!initialized) {
            BitmapCache.CacheBuilder builder = new BitmapCache.CacheBuilder(config.cacheDir);

            // Memory cache sizing takes the first rule that fits: a percent strictly between 0.05
            // and 0.8, else an absolute size above 2 MiB, else 0.3. With the constructor's
            // defaults, percent 0.0 and size 0, both tests fail and 0.3 is used.
            if (config.memoryCachePercent > 0.05 && config.memoryCachePercent < 0.8) {
                builder.setMemCacheSizePercent(mContext, config.memoryCachePercent);
            } else {
                if (config.memoryCacheSize > 1024 * 1024 * 2) {
                    builder.setMemCacheSize(config.memoryCacheSize);
                } else {
                    builder.setMemCacheSizePercent(mContext, 0.3f);
                }
            }
            // The disk size is only passed when it is above 5 MiB (5,242,880 bytes); otherwise the
            // builder keeps its own default.
            if (config.diskCacheSize > 1024 * 1024 * 5) {
                builder.setDiskCacheSize(config.diskCacheSize);
            }
            builder.setMemCacheEnabled(config.useMemoryCache);
            bitmapCache = new BitmapCache(builder);
            // threadCount workers (3 by default) run at one below normal priority, that is 4.
            executor = Executors.newFixedThreadPool(config.threadCount, new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setPriority(Thread.NORM_PRIORITY - 1);
                    return thread;
                }
            });
            bitmapLoader = new BitmapLoader(config.downloader, bitmapCache);
            initialized = true;
        }
        return this;
    }


    public void display(View imageView, String url) {
        displayInternal(imageView, url, null);
    }


    private void displayInternal(View view, String url, DisplayOptions options) {
        if (!initialized) {
            init();
        }
        if (TextUtils.isEmpty(url) || view == null) {
            return;
        }
        if (options == null) {
            options = config.defaultOptions;
        }
        Bitmap image = null;
        if (bitmapCache != null) {
            image = bitmapCache.getBitmapFromCache(url);
        }
        // A cache hit is applied at once on the calling thread without starting a task; views that
        // are not ImageViews get the bitmap as their background.
        if (image != null) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(image);
            } else {
                view.setBackgroundDrawable(new BitmapDrawable(image));
            }
        } else if (cancelPotentialWork(url, view)) {
            LoadTask task = new LoadTask(view, options);
            // The placeholder has to be on the view before execute, because the task's
            // getAttachedView finds itself through this drawable and would otherwise skip the
            // load.
            LoadingDrawable loadingDrawable = new LoadingDrawable(mContext.getResources(), options.getLoadingBitmap(), task);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(loadingDrawable);
            } else {
                view.setBackgroundDrawable(loadingDrawable);
            }
            task.executeOnExecutor(executor, url);
        }
    }

    private Bitmap loadBitmap(String url, DisplayOptions options) {
        if (bitmapLoader != null) {
            return bitmapLoader.downloadBitmap(url, options);
        }
        return null;
    }

    private class LoaderConfig {
        public int threadCount = 3;
        public boolean useMemoryCache = true;
        public int diskCacheSize;
        public int memoryCacheSize;
        public float memoryCachePercent;
        public ImageDownloader downloader;
        public ImageDisplayer displayer;
        public DisplayOptions defaultOptions;
        public String cacheDir;

        public LoaderConfig(Context context) {
            defaultOptions = new DisplayOptions();
            defaultOptions.setAnimation(null);
            defaultOptions.setScaleType(1);
            // Both limits are half the screen width, e.g. 540 by 540 on a screen 1080 pixels wide.
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
            defaultOptions.setMaxWidth(screenWidth);
            defaultOptions.setMaxHeight(screenWidth);


        }

    }

    /**
     * Reads the drawable (image for an ImageView, background otherwise); a null view, any other
     * drawable or a collected task gives null.
     */
    private static LoadTask getBitmapTask(View view) {
        if (view != null) {
            final Drawable drawable;
            if (view instanceof ImageView) {
                drawable = ((ImageView) view).getDrawable();
            } else {
                drawable = view.getBackground();
            }
            if (drawable instanceof LoadingDrawable) {
                return ((LoadingDrawable) drawable).getLoadTask();
            }
        }
        return null;
    }

    public static boolean cancelPotentialWork(Object data, View imageView) {
        final LoadTask bitmapWorkerTask = getBitmapTask(imageView);

        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            // Example: a view loading "a" that is asked for "a" returns false and keeps its task;
            // asked for "b", the old task is cancelled with interruption. A task that has not yet
            // stored data is cancelled even for the same URL.
            if (bitmapData == null || (bitmapData != null && !bitmapData.equals(data))) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    private static class LoadingDrawable extends BitmapDrawable {

        private final WeakReference<LoadTask> taskRef;

        public LoadingDrawable(Resources res, Bitmap bitmap, LoadTask task) {
            super(res, bitmap);
            // A weak reference, so the placeholder does not keep a task alive; once it is
            // collected, the view counts as having no pending task.
            taskRef = new WeakReference<LoadTask>(task);

        }

        public LoadTask getLoadTask() {
            return taskRef.get();
        }
    }

    private class LoadTask extends AsyncTask<Object, Void, Bitmap> {
        private final WeakReference<View> viewRef;
        private final DisplayOptions options;
        private Object data;


        public LoadTask(View view, DisplayOptions options) {
            viewRef = new WeakReference<View>(view);
            this.options = options;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            data = params[0];
            String url = String.valueOf(data);
            Bitmap bitmap = null;
            synchronized (pauseLock) {
                // An interrupt from cancel(true) is swallowed, but the loop then sees isCancelled
                // and exits.
                while (paused && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            // The download is skipped if the view was dropped or reused for another request, so no
            // work is done for a result nobody would see.
            if (!isCancelled() && getAttachedView() != null && !exitTasksEarly) {
                bitmap = loadBitmap(url, options);
            }

            if (bitmap != null) {
                bitmapCache.addBitmapToCache(url, bitmap);
            }

            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled() || exitTasksEarly) {
                bitmap = null;
            }

            View view = getAttachedView();
            // A missing bitmap, whether the load failed or was skipped, shows the load-failed
            // image, but only while the view still belongs to this task.
            if (bitmap != null && view != null) {
                config.displayer.display(view, bitmap, options);
            } else if (bitmap == null && view != null) {
                config.displayer.displayLoadFailed(view, options.getLoadFailedImage());
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            // Runs on the main thread after doInBackground returns; notifyAll wakes every waiter,
            // and those still paused and not cancelled loop back to wait.
            super.onCancelled(bitmap);
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
        }

        /**
         * Returns the view associated with this task as long as the view's task still
         * points to this task as well. Returns null otherwise.
         */
        private View getAttachedView() {
            View view = viewRef.get();
            // Comparing with the task found through the view's drawable, not just viewRef, rejects
            // views that were reused for a newer request.
            return this == getBitmapTask(view) ? view : null;
        }
    }


}
