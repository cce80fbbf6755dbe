/*
 * Plays the whole example once in a single test: it starts the stub server, builds ExampleGame,
 * logs in, reports a role, pays through channel 2 and confirms the exit, printing each step. It
 * asserts nothing beyond its waits, each of which fails after 10 s.
 */
package com.priredex.sdkproxy.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.priredex.sdkproxy.CommonPay;
import com.priredex.sdkproxy.entity.RoleEntity;
import com.sdk.aiqu.R;
import com.sdk.aiqu.server.StubServer;
import com.sdk.aiqu.ui.ChargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The example's start (mvn -B test -Dtest=ExampleGameRun): the example game runs under Robolectric against
 * the server stand-in; a player logs in, the game reports a role, pays with welfare coins, and exits.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void play() throws Exception {
        StubServer server = Play.startServer();
        ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
        Play.typeLogin("player01", "secret01");
        Play.until(() -> game.auth != null);

        game.report(new RoleEntity("r1", "剑士", "12", "s1", "一区"));
        // Printed to show that the server stored the role under its serverid/roleid key.
        System.out.println("[example] the server keeps the role: " + server.account("player01").roles);

        game.pay(new CommonPay(6, "60钻石", "一小袋钻石", "order-42"));
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        Play.until(() -> ((android.widget.ListView) charge.findViewById(R.id.lv_pay)).getAdapter() != null);
        // Row 2 is the welfare-coin channel, and 6 lies within player01's balance of 30.
        Play.pickChannel(charge, 2);
        charge.findViewById(R.id.btn_pay).performClick();
        // The charge screen opens an order page for a result, and returning from that page lets
        // the screen check the order.
        Play.backFromOrderPage(charge);
        // The screen checks the order after a delay, so the looper clock is moved on 3 s before
        // the test waits for the pay answer.
        Play.later(3);
        Play.until(() -> game.answers.stream().anyMatch(a -> a.startsWith("pay")));

        game.exit();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Play.until(() -> game.answers.contains("exit"));
        server.stop();
    }
}
