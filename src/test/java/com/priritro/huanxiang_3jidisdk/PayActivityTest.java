/*
 * Drives PayActivity under Robolectric on a 1920x1080 landscape screen against a local StubServer
 * whose order-state answer is overridden. payPage starts the server (which also resets the SDK
 * singletons), runs init and initPay, then builds the page from the Intent that initPay started.
 * The SDK's worker threads call the server while the tests pump the main looper with waitFor or
 * runUntil, and callbacks land in the shared Calls recorder. Every test assigns server, in payPage
 * or directly, because stopServer dereferences it after each test.
 */
package com.priritro.huanxiang_3jidisdk;

import static com.priritro.huanxiang_3jidisdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priritro.huanxiang_3jidisdk.SdkTestSupport.Calls;
import com.priritro.huanxiang_3jidisdk.activity.PayActivity;
import com.priritro.huanxiang_3jidisdk.mir.Priritro;
import com.priritro.huanxiang_3jidisdk.mir.PriritroLive;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stub.server.StubServer;

/** The pay page, opened as initPay and the live play check open it, on a TV-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class PayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Calls calls = new Calls();
    /**
     * Counts the page's order-state polls; tests wait on it to know that an order has been created
     * and polling has begun.
     */
    private final AtomicInteger stateChecks = new AtomicInteger();
    /**
     * What the overridden orderState answers; the override reads it on every poll, so a test sets
     * it before payPage (1 is paid and 0 is unpaid, per StubServer).
     */
    private int paidState = 0;
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** init("demo" or type), then initPay, then the page that it starts. */
    private PayActivity payPage(String type) throws Exception {
        // Port 0 lets the OS pick a free port; baseUrl later reads the port that was actually
        // bound.
        server = SdkTestSupport.start(new StubServer(0, SdkTestSupport.dataDir()) {
            @Override
            protected int orderState(String orderId) {
                stateChecks.incrementAndGet();
                return paidState;
            }
        });
        Priritro sdk = Priritro.getInstance(app);
        sdk.init(type, "", calls);
        // last() waits until init's callback arrives, so initPay is not called before init has
        // finished; clearing afterwards keeps init's onSuccess out of later last() results.
        calls.last();
        calls.list.clear();
        sdk.initPay(calls);
        // initPay opens the page through startActivity, and getNextStartedActivity removes that
        // Intent from the queue; fromType is 1 on this path and 0 on the live path (see the last
        // test).
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("fromType", -1));
        // setup() takes the activity through create, start and resume, so its views exist and the
        // first product can take focus.
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    private static ViewGroup products(PayActivity page) {
        return (LinearLayout) page.findViewById(R.id.activity_payment_one_qr_v2_product_lLayout);
    }

    private static ImageView item(PayActivity page, int index, int id) {
        // Each child of the product row is one product item holding both the product picture and
        // its code picture under fixed ids.
        return (ImageView) products(page).getChildAt(index).findViewById(id);
    }

    private static boolean showsPicture(ImageView view, int width) {
        // True only for a loaded bitmap of exactly the given pixel width; the tests tell the
        // server's pictures apart by width, e.g. 22 for the code picture and 77 for the first
        // product.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width;
    }

    @Test
    public void productsShowWithTheFirstFocusedAndItsOrderPolled() throws Exception {
        PayActivity page = payPage("demo");
        // The page fills the row asynchronously after the products request, so the count is
        // awaited rather than asserted at once.
        waitFor(() -> products(page).getChildCount() == 2);
        ImageView first = item(page, 0, R.id.item_payment_v2_iv);
        assertTrue(first.hasFocus());
        // A focused product is shown 770 wide; compare 155 for an unfocused one in the
        // wide-product test.
        assertEquals(770, first.getLayoutParams().width);
        ImageView qr = item(page, 0, R.id.item_payment_v2_qr_iv);
        assertEquals(View.VISIBLE, qr.getVisibility());
        // Two or more polls show that order-state polling repeats rather than running once.
        waitFor(() -> showsPicture(qr, 22) && stateChecks.get() >= 2);
        // the pictures come from the stand-in through ImageLoader
        waitFor(() -> showsPicture(first, 77)
                && showsPicture((ImageView) page.findViewById(R.id.activity_payment_one_qr_v2_bg), 64));
        // Asserted without waiting, so this relies on the second product's picture having loaded
        // by the time the first one's picture and the background have.
        assertTrue(showsPicture(item(page, 1, R.id.item_payment_v2_iv), 16));
        page.onBackPressed();
    }

    @Test
    public void backShowsFailureAndPayReturnsToTheProducts() throws Exception {
        PayActivity page = payPage("demo");
        // One poll means an order exists, so backing out has an order code to report.
        waitFor(() -> stateChecks.get() >= 1);
        page.onBackPressed();
        // Back on an unpaid order reports pay result 1 with the order's code, which StubServer
        // builds as "C" followed by digits.
        assertTrue(calls.last(), calls.last().matches("pay\\(1,C\\d+\\)"));
        View pay = page.findViewById(R.id.fail_pay);
        assertTrue(pay.isShown());
        // The failure view's pay button returns to the product list rather than closing the page.
        pay.performClick();
        waitFor(() -> products(page).isShown());
        assertTrue(!pay.isShown());
    }

    @Test
    public void paidOrderShowsSuccess() throws Exception {
        // Set before payPage so the very first poll already sees a paid order.
        paidState = 1;
        PayActivity page = payPage("demo");
        waitFor(() -> page.findViewById(R.id.success_back) != null);
        // Result 0 is reported for the paid order, again with its C-prefixed code.
        assertTrue(calls.last(), calls.last().matches("pay\\(0,C\\d+\\)"));
        assertTrue(page.findViewById(R.id.success_back).isShown());
        assertTrue(!products(page).isShown());
        // back closes the success page without reporting a failure
        int reported = calls.list.size();
        page.onBackPressed();
        assertEquals(reported, calls.list.size());
        assertTrue(page.isFinishing());
    }

    /** Runs the main looper's tasks one at a time until condition holds. */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        // Unlike waitFor, which drains the whole queue each round, this runs one task per step so
        // the test can act between tasks; it returns without failing once ten seconds pass.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            // An idle queue means results are still on worker threads, so it sleeps briefly
            // instead of spinning.
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
    }

    @Test
    public void theCodeOfAnOrderWhoseProductLostFocusIsNotShownOnTheNext() throws Exception {
        PayActivity page = payPage("demo");
        ImageView firstCode = item(page, 0, R.id.item_payment_v2_qr_iv);
        waitFor(() -> showsPicture(firstCode, 22));
        item(page, 1, R.id.item_payment_v2_iv).requestFocus();
        // Stops pumping as soon as the latest dialog has closed, before the answer to the code
        // request is handled.
        runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // the second product's order is in and its code is asked for; focus goes back before the code arrives
        item(page, 0, R.id.item_payment_v2_iv).requestFocus();
        // Gives the worker thread time to fetch the second product's code while the first product
        // holds focus.
        Thread.sleep(1000);
        server.stop();
        // Delivers whatever the workers posted, including the late answer for the second order.
        shadowOf(Looper.getMainLooper()).idle();
        // The first product's code picture must still be the 22-wide one that was shown before
        // focus moved away.
        assertTrue(showsPicture(firstCode, 22));
    }

    @Test
    public void xyzProductIsWideAndPinsItsCodeRight() throws Exception {
        PayActivity page = payPage("demo");
        waitFor(() -> products(page).getChildCount() == 2);
        ImageView second = item(page, 1, R.id.item_payment_v2_iv);
        // Moving focus re-lays out both items: the focused one widens and the other shrinks.
        second.requestFocus();
        RelativeLayout.LayoutParams image = (RelativeLayout.LayoutParams) second.getLayoutParams();
        // The second product gets a width of 1100 and a left margin of 100, against 770 for the
        // first product when it had focus.
        assertEquals(1100, image.width);
        assertEquals(100, image.leftMargin);
        RelativeLayout.LayoutParams code = (RelativeLayout.LayoutParams) item(page, 1, R.id.item_payment_v2_qr_iv).getLayoutParams();
        // Its code picture is placed by a right margin of 320 and a top margin of 60.
        assertEquals(320, code.rightMargin);
        assertEquals(60, code.topMargin);
        // The first item, now unfocused, shrinks to 155 and hides its code with GONE rather than
        // INVISIBLE, so the code takes no room.
        assertEquals(155, item(page, 0, R.id.item_payment_v2_iv).getLayoutParams().width);
        assertEquals(View.GONE, item(page, 0, R.id.item_payment_v2_qr_iv).getVisibility());
        page.onBackPressed();
    }

    @Test
    public void channelWithoutProductsShowsTheToast() throws Exception {
        // StubServer's /pay/products answers result null when its product table has no entry for
        // the requested channel type; the page then shows this toast and adds no items.
        PayActivity page = payPage("other");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请联系技术人员添加渠道", ShadowToast.getTextOfLatestToast());
        assertEquals(0, products(page).getChildCount());
        // an empty product list leaves the page empty too
        page.showProducts("{\"result\":[]}");
        assertEquals(0, products(page).getChildCount());
    }

    @Test
    public void firstLiveVideoPlaysAtOnceAnotherOpensThePayPageWhoseBackEndsInVideoPay() throws Exception {
        // Started without an override, so the order state is always 0 here.
        server = SdkTestSupport.start();
        PriritroLive live = PriritroLive.getInstance(app);
        live.initLive("demo", "", calls);
        // Waits for initLive's onSuccess, which leaves one entry in the list.
        calls.last();
        live.isLivePlay("e1", "s1", calls);
        // A size of 2 means the play check's answer has arrived after onSuccess.
        waitFor(() -> calls.list.size() == 2);
        // The first call, for stream s1, goes straight to video with the media URL rebased on the
        // server address.
        assertEquals("video(" + server.baseUrl() + "/media/live1.m3u8)", calls.last());
        live.isLivePlay("e1", "s2", calls);
        // peek leaves the Intent queued so that the next line can take it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // fromType 0 marks the live play path, against 1 from initPay.
        assertEquals(0, intent.getIntExtra("fromType", -1));
        PayActivity page = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        page.onBackPressed();
        // Backing out of a page opened this way reports videoPay(1) rather than a pay(...) call.
        assertEquals("videoPay(1)", calls.last());
    }
}
