/*
 * Gives tests player-like actions on top of Robolectric: starting the server, typing into dialogs,
 * tapping list rows and returning from pages, plus waits that run the main looper. Each helper
 * acts on the latest dialog or on the activity it is given, so callers must make sure the right
 * screen is in front first.
 */
package com.priredex.sdkproxy.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.priredex.sdkproxy.config.GameConfig;
import com.sdk.aiqu.R;
import com.sdk.aiqu.server.StubServer;
import com.sdk.aiqu.ui.OrderWebViewActivity;
import com.sdk.aiqu.util.WancmsSDKAppService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the example and the tests do as a player would: the server stand-in, the login dialog, taps, waits. */
public final class Play {
    private Play() {
    }

    /** Starts the server stand-in on a free port of 127.0.0.1 and points the SDK and GameApi at it. */
    public static StubServer startServer() throws IOException {
        StubServer server = StubServer.start(0);
        // The SDK and GameApi each keep their own server address, so both must point at the stub
        // before any screen is built.
        WancmsSDKAppService.serverUrl = server.url();
        GameConfig.SERVER_URL = server.url();
        return server;
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // The deadline is measured in wall-clock time, 10 s from the call.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each pass runs every ready main-looper task, then sleeps 10 ms so work on other
            // threads can progress and post its results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets the main looper's clock run on, for the screens' delayed checks. */
    public static void later(int seconds) {
        // Moves the looper's clock forward, running tasks posted with delays of up to that many
        // seconds, without real time passing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Types into the SDK's login dialog, the latest dialog, and taps its login button. */
    public static void typeLogin(String account, String password) {
        // The login dialog must be the latest dialog shown; a dialog that lacks these views makes
        // findViewById return null and the cast call fail.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_account)).setText(account);
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.findViewById(R.id.btn_login).performClick();
    }

    /** Taps the pay channel at position in the charge screen's list. */
    public static void pickChannel(Activity charge, int position) {
        ListView list = charge.findViewById(R.id.lv_pay);
        // Measuring and laying out the list by hand makes it create the row views that getChildAt
        // needs; 2000 px is tall enough for the six channel rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** Opens the order page the charge screen started, goes back from it and hands its answer back. */
    public static void backFromOrderPage(Activity charge) {
        ShadowActivity.IntentForResult page = shadowOf(charge).getNextStartedActivityForResult();
        // The order page is built from the captured intent because Robolectric does not launch it;
        // after back, its result code and intent are read from its shadow and delivered to the
        // charge screen under the original request.
        OrderWebViewActivity web = Robolectric.buildActivity(OrderWebViewActivity.class, page.intent).setup().get();
        web.onBackPressed();
        shadowOf(charge).receiveResult(page.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }
}
