/*
 * Drives LiveActivity with simulated remote keys and dumps ChannelManager's state after each step.
 * run starts the stub server through LiveAppSupport, launches the activity, waits for the channel
 * list to fill, prints, and then for each key dispatches a down/up pair, pauses, drains the main
 * looper and prints again. print reads the ChannelManager singleton together with Robolectric
 * shadows for the player's path, the newest popup and started activities. The server is stopped in
 * finally, so the proxy properties are cleared even when a step throws.
 */
package com.minetro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minetro.applib.R;
import com.minetro.channel.Category;
import com.minetro.channel.Channel;
import com.minetro.channel.ChannelManager;
import com.minetro.player.FFPlayer;
import com.minetro.ui.LiveActivity;
import com.priritro.huanxiang_3jidisdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/**
 * Starts the app under Robolectric against the stand-ins in stubs/ and prints what it shows; then
 * presses the keys named in -Dkeys (UP, DOWN, LEFT, RIGHT, MENU, BACK, ...) and prints again.
 * Not part of the test suite: mvn -B test -Dtest=LiveAppRunner -Dkeys=UP,RIGHT,MENU
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LiveAppRunner {

    @Test
    public void run() throws Exception {
        StubServer server = LiveAppSupport.server();
        try {
            LiveActivity live = LiveAppSupport.launch(LiveAppSupport.launchIntent()).get();
            // Blocks until some channel has category z, so the launch dump comes after that list
            // has arrived rather than before it.
            SdkTestSupport.waitFor(() -> ChannelManager.getInstance().getAllChannels().stream()
                    .anyMatch(c -> "z".equals(c.getCategory())));
            print("launch", live);
            String keys = System.getProperty("keys", "");
            // An unset or empty property gives no steps; splitting an empty string would give one
            // empty key.
            for (String key : keys.isEmpty() ? new String[0] : keys.split(",")) {
                // Names are tried as plain key codes first, then with DPAD_: MENU maps to
                // KEYCODE_MENU, while UP is unknown as KEYCODE_UP and falls back to
                // KEYCODE_DPAD_UP.
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim().toUpperCase());
                if (code == KeyEvent.KEYCODE_UNKNOWN) {
                    code = KeyEvent.keyCodeFromString("KEYCODE_DPAD_" + key.trim().toUpperCase());
                }
                live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                // The sleep lets other threads progress; idle then runs everything queued on the
                // main looper, so the print sees the key's effects.
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
                print(key, live);
            }
        } finally {
            LiveAppSupport.stop(server);
        }
    }

    private static void print(String step, LiveActivity live) {
        ChannelManager channels = ChannelManager.getInstance();
        // Brackets mark the current category and, below, the current channel.
        StringBuilder out = new StringBuilder("== " + step + " ==\ncategories:");
        for (Category c : channels.getCategories()) {
            out.append(' ').append(c == channels.getCurrentCategory() ? "[" + c.getName() + "]" : c.getName());
        }
        out.append("\nchannels:");
        for (Channel c : channels.getFilteredChannels()) {
            String name = c.getNumber() + " " + c.getName();
            out.append(' ').append(c == channels.getCurrentChannel() ? "[" + name + "]" : name);
        }
        Channel current = channels.getCurrentChannel();
        // The page index is zero-based, so page 0 prints as source 1.
        out.append("\nplaying: ").append(current == null ? "-" : current.getName())
                .append(" source ").append(channels.getPageIndex() + 1)
                .append(' ').append(shadowOf((FFPlayer) live.findViewById(R.id.live_player)).getVideoPath());
        // Only the most recently created popup is checked, and only while it is still showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            out.append("\npopup:").append(texts(popup.getContentView()));
        }
        // Drains every activity start recorded since the previous print, so each step lists only
        // its own starts; intents without a component print their action instead.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            out.append("\nstarted: ").append(i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName());
        }
        if (live.isFinishing()) {
            out.append("\nfinishing");
        }
        System.out.println(out);
    }

    /**
     * Collects text depth-first: a TextView gives its text with a leading space, a ViewGroup joins
     * its children's texts, and any other view gives nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return " " + ((TextView) view).getText();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
