/*
 * Runs the public calls of Priritro and PriritroLive as a host app would, against a local
 * StubServer, and checks the callbacks recorded by Calls and what ends up in preferences.
 * initialised starts a server, resets the singletons, runs init("demo") and clears the list, so a
 * test built on it starts from an authenticated session with no recorded calls. StubServer answers
 * billing as unpaid unless a test overrides entitled. The tests cover the payment prompt, reuse of
 * an entitlement, session expiry and retry, the pre-init guard, and the live version check that
 * depends on a loaded config.
 */
package com.priritro.huanxiang_3jidisdk;

import static com.priritro.huanxiang_3jidisdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.priritro.huanxiang_3jidisdk.SdkTestSupport.Calls;
import com.priritro.huanxiang_3jidisdk.core.ApiEndpoints;
import com.priritro.huanxiang_3jidisdk.core.ApiHelper;
import com.priritro.huanxiang_3jidisdk.core.PrefsUtil;
import com.priritro.huanxiang_3jidisdk.mir.Priritro;
import com.priritro.huanxiang_3jidisdk.mir.PriritroLive;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import stub.server.StubServer;

/** The SDK's calls as a host app makes them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Calls calls = new Calls();
    private StubServer server;

    @After
    public void stopServer() {
        // initWithoutServerOrSessionFails stops its server itself and nulls the field, so this
        // guard avoids stopping it twice.
        if (server != null) {
            server.stop();
        }
    }

    private Priritro initialised(StubServer stub) throws Exception {
        server = SdkTestSupport.start(stub);
        Priritro sdk = Priritro.getInstance(app);
        sdk.init("demo", "", calls);
        // last() blocks until a callback arrives; init must end in onSuccess for the rest of the
        // test to mean anything.
        assertEquals("onSuccess()", calls.last());
        calls.list.clear();
        return sdk;
    }

    private Priritro initialised() throws Exception {
        return initialised(new StubServer(0, SdkTestSupport.dataDir()));
    }

    @Test
    public void initAuthenticatesAndKeepsTheSession() throws Exception {
        initialised();
        // StubServer's session ids start with "S" and arrive as the JSESSIONID cookie of the
        // /auth/v2/ reply, so this shows the SDK kept that cookie as its authority.
        assertTrue(new ApiHelper(app).getAuthority().startsWith("S"));
        // The stored channel type is "3jidi_SDK_" followed by the type given to init.
        assertEquals("3jidi_SDK_demo", PrefsUtil.get(app, "channel_type", ""));
        assertEquals("xxtbkt", PrefsUtil.get(app, "apk_type", ""));
    }

    @Test
    public void initWithoutServerOrSessionFails() throws Exception {
        // Starting and then stopping leaves baseUrl pointing at a closed port with the singletons
        // reset, so init cannot reach any server.
        server = SdkTestSupport.start();
        server.stop();
        server = null;
        Priritro.getInstance(app).init("demo", "", calls);
        assertEquals("onFail()", calls.last());
    }

    @Test
    public void topicVideoListGivesMetadataWithoutUrls() throws Exception {
        Priritro sdk = initialised();
        sdk.gradeZtVideoList("t1", calls);
        String last = calls.last();
        // Strips "gradeZtVideo(" and the closing parenthesis to get the JSON array the SDK passed.
        JSONArray list = new JSONArray(last.substring("gradeZtVideo(".length(), last.length() - 1));
        assertEquals(2, list.length());
        assertEquals(1, list.getJSONObject(1).getInt("id"));
        assertEquals("第二课", list.getJSONObject(1).getString("title"));
        // The list carries no play URL; URLs come only through isPlay, after the entitlement
        // check.
        assertEquals("", list.getJSONObject(0).getString("videoUrl"));
        // {base} in sdk.json is replaced by the server address, so only the path suffix is stable.
        assertTrue(list.getJSONObject(0).getString("imageUrl").endsWith("/img/video.png"));
    }

    @Test
    public void playWithoutEntitlementAsksForPayment() throws Exception {
        Priritro sdk = initialised();
        sdk.gradeZtVideoList("t1", calls);
        calls.last();
        sdk.isPlay(0, calls);
        // The play answer comes back from a worker thread, so the test waits for a second entry
        // after gradeZtVideo.
        waitFor(() -> calls.list.size() == 2);
        // StubServer's entitled answers false by default, which the SDK turns into videoPay().
        assertEquals("videoPay()", calls.last());
    }

    @Test
    public void entitledPlayGivesThe05UrlOrElse01AndSkipsLaterChecks() throws Exception {
        final AtomicInteger checks = new AtomicInteger();
        // Counts entitlement requests and grants every one.
        Priritro sdk = initialised(new StubServer(0, SdkTestSupport.dataDir()) {
            @Override
            protected boolean entitled(String ztType) {
                checks.incrementAndGet();
                return true;
            }
        });
        sdk.gradeZtVideoList("t1", calls);
        calls.last();
        sdk.isPlay(0, calls);
        waitFor(() -> calls.list.size() == 2);
        // Video 0 resolves to its hd file.
        assertEquals("videoPath(" + server.baseUrl() + "/media/lesson1_hd.mp4)", calls.last());
        sdk.isPlay(1, calls);
        // There is no wait here: the list already has two entries, so last() returns at once, and
        // this passes only if isPlay(1) answered synchronously from the earlier grant.
        assertEquals("videoPath(" + server.baseUrl() + "/media/lesson2_sd.mp4)", calls.last());
        // Both plays together caused a single entitlement request.
        assertEquals(1, checks.get());
    }

    @Test
    public void expiredSessionAuthenticatesAgainAndRetries() throws Exception {
        Priritro sdk = initialised();
        // "expired" is not among the sessions the server issued, so the next call that carries it
        // gets the unlogined answer.
        new ApiHelper(app).saveSession("expired", "3jidi_SDK_demo");
        sdk.gradeZtVideoList("t1", calls);
        calls.last();
        sdk.isPlay(0, calls);
        waitFor(() -> calls.list.size() == 2);
        // The retried play check still gets the default unentitled answer.
        assertEquals("videoPay()", calls.last());
        // The retry replaced the stored session with a new one.
        assertFalse("expired".equals(new ApiHelper(app).getAuthority()));
    }

    @Test
    public void sdkOrderIsNotOrdered() throws Exception {
        initialised().initSdkOrder("yw1", "1", calls);
        // StubServer's ordered defaults to false and answers code "0001", which the SDK reports as
        // onFailOrder.
        assertEquals("onFailOrder()", calls.last());
    }

    @Test
    public void gridConfigAndParentTopicsReachTheirListeners() throws Exception {
        Priritro sdk = initialised();
        sdk.configGradeZTLis(calls);
        // The grade config arrives as JSON array text, so it begins with "[{".
        assertTrue(calls.last(), calls.last().startsWith("configGrade([{"));
        calls.list.clear();
        sdk.gradeZTList("p1", calls);
        String last = calls.last();
        assertEquals(2, new JSONArray(last.substring("gradeZt(".length(), last.length() - 1)).length());
    }

    @Test
    public void calledBeforeInitTheyAskForInit() throws Exception {
        server = SdkTestSupport.start();
        Priritro.getInstance(app).initSdkOrder("yw1", "1", calls);
        // Only the server is started, not init, so initSdkOrder shows this toast.
        assertEquals("请先初始化SDK", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No listener is called in that case.
        assertTrue(calls.list.isEmpty());
    }

    @Test
    public void liveInitChecksTheVersionOnceConfigHasLoaded() throws Exception {
        server = SdkTestSupport.start();
        PriritroLive live = PriritroLive.getInstance(app);
        live.initLive("demo", "", calls);
        // The first initLive, before any config has loaded, reports only onSuccess.
        assertEquals("onSuccess()", calls.last());
        live.loadConfig(calls);
        // config arrives on a worker thread, so the test waits for a second entry.
        waitFor(() -> calls.list.size() == 2);
        assertTrue(calls.last().startsWith("config([{\"entityId\":\"e1\""));
        calls.list.clear();
        live.initLive("demo", "", calls);
        // Once the config has loaded, initLive also checks the version and reports onUpdate(0)
        // with the server's data_json.
        waitFor(() -> calls.list.size() == 2);
        assertTrue(calls.list.contains("onUpdate(0,{\"version\":\"3\",\"log\":\"新增精选频道\"})"));
        // The server's version_code is stored in place of the default "1".
        assertEquals("3", PrefsUtil.get(app, "version", "1"));
        calls.list.clear();
        live.initLive("demo", "", calls);
        waitFor(() -> calls.list.size() == 2);
        // With "3" now stored, the next check reports state 1 and an empty info string.
        assertTrue(calls.list.contains("onUpdate(1,)"));
    }

    @Test
    public void failedConfigDoesNotEnableTheVersionCheck() throws Exception {
        server = SdkTestSupport.start();
        // This is set after start, so the config request goes to port 1 on the local host and
        // fails.
        ApiEndpoints.baseUrl = "http://127.0.0.1:1";
        PriritroLive.getInstance(app).loadConfig(calls);
        // Gives the worker time to fail; waitFor(() -> true) then idles the main looper once to
        // run anything it posted.
        Thread.sleep(300);
        waitFor(() -> true);
        // The "first" preference stays false; an absent value also reads as false here.
        assertFalse((Boolean) PrefsUtil.get(app, "first", false));
        assertTrue(calls.list.isEmpty());
    }
}
