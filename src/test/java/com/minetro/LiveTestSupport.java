package com.minetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.minetro.channel.ChannelManager;
import com.minetro.common.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Hosts the live app's parts in an activity, as the app's start does, with fresh singletons. */
public final class LiveTestSupport {

    private LiveTestSupport() {
    }

    /** Creates a host activity, sets the contexts the start sets and drops earlier singletons. */
    public static Activity host(Class<?>... singletons) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig.appContext = RuntimeEnvironment.getApplication();
        AppConfig.activity = activity;
        AppConfig.context = activity;
        AppConfig.currentContext = activity;
        reset(ChannelManager.class);
        for (Class<?> c : singletons) {
            reset(c);
        }
        // FileProvider keeps the folders of the first test's app in a static cache
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return activity;
    }

    public static void reset(Class<?> singleton) throws Exception {
        Field f = singleton.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Registers an activity that takes packages to install, as the system's installer does. */
    public static void installer(ComponentName installer) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        try {
            filter.addDataType("application/vnd.android.package-archive");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(installer, filter);
        pm.setCanRequestPackageInstalls(true);
    }

    /** A main-thread handler that records the what of each message. */
    public static class Recorder extends Handler {
        public final List<Integer> whats = new ArrayList<>();

        public Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            whats.add(msg.what);
        }
    }
}
