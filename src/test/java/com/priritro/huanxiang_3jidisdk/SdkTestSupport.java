/*
 * Shared setup for the SDK tests. start launches a StubServer, points ApiEndpoints.baseUrl at it
 * and clears the static instance fields of Priritro, PriritroLive and ImageLoader, so the next
 * getInstance builds fresh objects bound to the new address; it must therefore run before any
 * getInstance in a test. waitFor pumps Robolectric's main looper while the SDK's worker threads
 * run. Calls implements every listener and records each callback as text for the assertions.
 */
package com.priritro.huanxiang_3jidisdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.priritro.huanxiang_3jidisdk.core.ApiEndpoints;
import com.priritro.huanxiang_3jidisdk.inf.ConfigGradeListInterface;
import com.priritro.huanxiang_3jidisdk.inf.ConfigListInterface;
import com.priritro.huanxiang_3jidisdk.inf.GradeListInterface;
import com.priritro.huanxiang_3jidisdk.inf.GradeZtVideoListInterface;
import com.priritro.huanxiang_3jidisdk.inf.InitInterface;
import com.priritro.huanxiang_3jidisdk.inf.InitLiveInterface;
import com.priritro.huanxiang_3jidisdk.inf.OrderSdkInterface;
import com.priritro.huanxiang_3jidisdk.inf.PayInterface;
import com.priritro.huanxiang_3jidisdk.inf.VideoInterface;
import com.priritro.huanxiang_3jidisdk.inf.VideoLiveInterface;
import com.priritro.huanxiang_3jidisdk.core.ImageLoader;
import com.priritro.huanxiang_3jidisdk.mir.Priritro;
import com.priritro.huanxiang_3jidisdk.mir.PriritroLive;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.StubServer;

/** Starts the stand-in server for a test and waits for the SDK's worker threads. */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** Starts server, points the SDK at it and drops the singletons an earlier test made. */
    public static StubServer start(StubServer server) throws Exception {
        // StubServer.start reads sdk.json and update.json before it listens, so a missing data
        // folder fails here with an IOException.
        server.start();
        // Set before the singletons are rebuilt, so the new instances and their requests use this
        // server.
        ApiEndpoints.baseUrl = server.baseUrl();
        for (Class<?> c : new Class<?>[] {Priritro.class, PriritroLive.class, ImageLoader.class}) {
            // Each class must declare a static field named instance; getDeclaredField throws
            // NoSuchFieldException otherwise, and set(null, null) works only on a static field.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        return server;
    }

    public static StubServer start() throws Exception {
        return start(new StubServer(0, dataDir()));
    }

    public static File dataDir() {
        // Resolved against the JVM working directory, so tests find stubs/data only when they run
        // from the folder that holds it.
        return new File(System.getProperty("user.dir"), "stubs/data");
    }

    /** Runs the main looper until condition holds, for up to ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs every task queued on the main looper, delivering callbacks that worker
            // threads posted, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met on the last round
            // still passes; otherwise the test fails with an AssertionError.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // A short pause lets worker threads finish and post their results.
            Thread.sleep(20);
        }
    }

    /** Every listener of the SDK at once: each call is recorded as "name(args)". */
    public static class Calls implements InitInterface, InitLiveInterface, PayInterface, VideoInterface,
            VideoLiveInterface, ConfigListInterface, ConfigGradeListInterface, GradeListInterface,
            GradeZtVideoListInterface, OrderSdkInterface {
        /**
         * Entries are kept in arrival order; tests clear the list between steps so that last()
         * sees only the newest step's callbacks.
         */
        public final List<String> list = new ArrayList<String>();

        /**
         * Waits only until the list is non-empty, not for a new entry, so when old entries are
         * present it returns at once.
         */
        public String last() throws Exception {
            waitFor(() -> !list.isEmpty());
            return list.get(list.size() - 1);
        }

        public void onSuccess() { list.add("onSuccess()"); }
        public void onFail() { list.add("onFail()"); }
        /**
         * info is concatenated as it is, so an empty string gives "onUpdate(1,)" and null would
         * give "null".
         */
        public void onUpdate(int state, String info) { list.add("onUpdate(" + state + "," + info + ")"); }
        public void pay(int payResult, String orderNumber) { list.add("pay(" + payResult + "," + orderNumber + ")"); }
        public void videoPath(String url) { list.add("videoPath(" + url + ")"); }
        public void videoPay() { list.add("videoPay()"); }
        public void video(String url) { list.add("video(" + url + ")"); }
        public void videoPay(int payResult) { list.add("videoPay(" + payResult + ")"); }
        public void config(String result) { list.add("config(" + result + ")"); }
        public void configGrade(String result) { list.add("configGrade(" + result + ")"); }
        public void gradeZt(String result) { list.add("gradeZt(" + result + ")"); }
        public void gradeZtVideo(String result) { list.add("gradeZtVideo(" + result + ")"); }
        public void onSuccessOrder() { list.add("onSuccessOrder()"); }
        public void onFailOrder() { list.add("onFailOrder()"); }
    }
}
