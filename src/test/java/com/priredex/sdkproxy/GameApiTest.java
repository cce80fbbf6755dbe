/*
 * Drives GameApi end to end through ExampleGame against a local stub server. Each test starts the
 * server and builds the game, whose onCreate inits the SDK and opens the login dialog; the test
 * then types, taps and polls through Play. Results are read from the game's answers list, where
 * index 0 is the init line and index 1 the first login answer, so later answers are checked by
 * their index. GameApi is a singleton and GameConfig holds statics, so tests that change them
 * count on each test's setup to point them at the new server again.
 */
package com.priredex.sdkproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.priredex.sdkproxy.config.GameConfig;
import com.priredex.sdkproxy.entity.AuthEntity;
import com.priredex.sdkproxy.entity.ChanelConfig;
import com.priredex.sdkproxy.entity.RoleEntity;
import com.priredex.sdkproxy.example.ExampleGame;
import com.priredex.sdkproxy.example.Play;
import com.priredex.sdkproxy.listener.SdkLoginListener;
import com.sdk.aiqu.R;
import com.sdk.aiqu.server.StubServer;
import com.sdk.aiqu.ui.ChargeActivity;
import com.sdk.aiqu.util.WancmsSDKAppService;
import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/** What a game calls, through the example game. */
@RunWith(RobolectricTestRunner.class)
public class GameApiTest {
    private StubServer server;
    private ActivityController<ExampleGame> controller;
    private ExampleGame game;

    @Before
    public void start() throws Exception {
        // The server has to be running first, because setup() runs onCreate, which inits the SDK
        // and asks for a login straight away.
        server = Play.startServer();
        controller = Robolectric.buildActivity(ExampleGame.class).setup();
        game = controller.get();
    }

    @After
    public void stop() {
        // Only a game that is still alive is driven through pause, stop and destroy; the lifecycle
        // test destroys its own.
        if (!game.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private void login() throws InterruptedException {
        Play.typeLogin("player01", "secret01");
        // The AuthEntity arrives only after the server answers, so the test polls until the login
        // listener has stored it.
        Play.until(() -> game.auth != null);
    }

    private View floatView() {
        return game.getWindow().getDecorView().findViewById(R.id.aiqu_float_view);
    }

    /**
     * Reads a private boolean field of the GameApi singleton by name through reflection; if the
     * field is renamed, this fails with NoSuchFieldException.
     */
    private static boolean flag(String name) throws Exception {
        Field field = GameApi.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(GameApi.getInstance());
    }

    @Test
    public void initFillsGameConfigAndTheScreenFlags() throws Exception {
        // The channel config resource gives appid 1001, gameid 9001 and channel 37, and it turns
        // both screen flags on.
        assertEquals("init: appid=1001 gameid=9001 channel=37", game.answers.get(0));
        assertEquals("cg9001", GameConfig.CHANNEL_GAMEID);
        assertTrue(flag("screen_landspce"));
        assertTrue(flag("assist_show"));
        // Calling init again with scrren_oritentation and assit_showing set to 1 turns both flags
        // off, so a later init overrides an earlier one.
        GameApi.getInstance().sdkInit(game, new Gson().fromJson(
                "{\"gameid\":\"9001\",\"sdkConfig\":{\"scrren_oritentation\":1,\"assit_showing\":1}}", ChanelConfig.class), c -> { });
        assertFalse(flag("screen_landspce"));
        assertFalse(flag("assist_show"));
    }

    @Test
    public void loginSignsInLoadsTheGameAndShowsTheFloatView() throws Exception {
        login();
        // The stub server gives player01 the uid 10001; login also copies the uid into
        // GameConfig.UID and adds the float view to the game's window.
        assertEquals("10001", game.auth.getGameUid());
        assertEquals("9001", game.auth.getGameid());
        assertEquals("37", game.auth.getChannel());
        assertTrue(game.auth.isOpen());
        assertEquals("10001", GameConfig.UID);
        assertEquals(View.VISIBLE, floatView().getVisibility());
    }

    @Test
    public void loginRefusalsReachTheGame() throws Exception {
        // An empty password is refused inside the dialog with a toast and never reaches the game's
        // listener; a wrong password reaches it as code -2 and leaves the dialog open for another
        // try.
        Play.typeLogin("player01", "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        Play.typeLogin("player01", "wrong");
        assertEquals("login error: -2 密码错误", game.answers.get(1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Starting a server and stopping it at once leaves a port that refuses connections, so the
        // login fails with code -1.
        StubServer down = StubServer.start(0);
        GameConfig.SERVER_URL = down.url();
        down.stop();
        Play.typeLogin("player01", "secret01");
        Play.until(() -> game.answers.size() > 2);
        assertEquals("login error: -1", game.answers.get(2));

        GameConfig.SERVER_URL = server.url() + "/gone"; // answers a message, not a game address
        // A new game is built so that a fresh init and login dialog run against the changed
        // address; its own answers list starts with its own init line.
        ExampleGame again = Robolectric.buildActivity(ExampleGame.class).setup().get();
        Play.typeLogin("player01", "secret01");
        Play.until(() -> again.answers.size() > 1);
        assertEquals("login error: -1", again.answers.get(1));
    }

    /**
     * Inits the singleton again for gameid in channel 37, then logs in with a Recorder instead of
     * the game's listener, so the AuthEntity for that game alone is returned.
     */
    private AuthEntity loginTo(String gameid) throws InterruptedException {
        Recorder recorder = new Recorder();
        GameApi.getInstance().sdkInit(game, new Gson().fromJson(
                "{\"gameid\":\"" + gameid + "\",\"channelid\":\"37\",\"sdkConfig\":{}}", ChanelConfig.class), c -> { });
        GameApi.getInstance().sdkLogin(game, recorder, false);
        Play.typeLogin("player01", "secret01");
        Play.until(() -> recorder.auth != null);
        return recorder.auth;
    }

    @Test
    public void eachLoginSaysWhetherItsGameIsOpen() throws Exception {
        // On the stub server, gameid 9002 is closed and carries the notice players see, while 9001
        // is open.
        AuthEntity closed = loginTo("9002");
        assertFalse(closed.isOpen());
        assertEquals("本服已停服，请前往新服", closed.getOpenContent());
        assertTrue(loginTo("9001").isOpen());
        assertEquals("", loginTo("").getGameid()); // the answer holds "gameid="
    }

    @Test
    public void roleReportIsKeptByTheServer() throws Exception {
        login();
        // Level and names go to the server as strings, and the server stores them under the key
        // serverid/roleid, here s1/r1.
        game.report(new RoleEntity("r1", "剑士", "12", "s1", "一区"));
        assertEquals("剑士", server.account("player01").roles.get("s1/r1").get("rolename"));
        assertEquals("12", server.account("player01").roles.get("s1/r1").get("level"));
        assertEquals("一区", server.account("player01").roles.get("s1/r1").get("servername"));
    }

    @Test
    public void payOpensTheChargeScreenForTheRoleAndHandsItsResultToTheGame() throws Exception {
        login();
        game.report(new RoleEntity("r1", "剑士", "12", "s1", "一区"));
        // The reported role supplies roleid and serverid to the pay intent, and attach carries the
        // game's own order id.
        game.pay(new CommonPay(6, "60钻石", "一小袋钻石", "order-42"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("r1", intent.getStringExtra("roleid"));
        assertEquals("s1", intent.getStringExtra("serverid"));
        assertEquals(6, intent.getDoubleExtra("money", 0), 0);
        assertEquals("60钻石", intent.getStringExtra("productname"));
        assertEquals("一小袋钻石", intent.getStringExtra("productdesc"));
        assertEquals("order-42", intent.getStringExtra("attach"));

        // The charge screen is built from the captured intent because Robolectric does not start
        // it by itself; the wait covers its channel list loading from the server.
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        Play.until(() -> ((android.widget.ListView) charge.findViewById(R.id.lv_pay)).getAdapter() != null);
        // Row 3 is 支付宝, which pays through PayTask; while PayTask answers unpaid, the game
        // receives the cancel message.
        Play.pickChannel(charge, 3);
        charge.findViewById(R.id.btn_pay).performClick();
        Play.until(() -> game.answers.size() > 2);
        assertEquals("pay error: 用户中途取消", game.answers.get(2));
        PayTask.answerPaidForTest(true);
        // The finally block resets PayTask, so a paid answer never carries over into later tests.
        try {
            charge.findViewById(R.id.btn_pay).performClick();
            Play.until(() -> game.answers.size() > 3);
        } finally {
            PayTask.answerPaidForTest(false);
        }
        assertEquals("pay: success", game.answers.get(3));
    }

    @Test
    public void exitAsksThenLogsOutOrCancels() throws Exception {
        login();
        game.exit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定要离开吗？", shadowOf(dialog).getMessage().toString());
        // Cancel leaves the session as it is; confirm logs out, which clears userid and removes
        // the float view from the window.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Play.until(() -> game.answers.size() > 2);
        assertEquals("exit cancelled", game.answers.get(2));

        game.exit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Play.until(() -> game.answers.size() > 3);
        assertEquals("exit", game.answers.get(3));
        assertNull(WancmsSDKAppService.userid);
        assertNull(floatView());
    }

    @Test
    public void floatViewFollowsTheGamesLifecycle() throws Exception {
        // A GameApi built fresh through reflection has never logged in, so this part passes only
        // if its onStop and onDestroy run without a float view.
        Constructor<GameApi> fresh = GameApi.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        GameApi beforeLogin = fresh.newInstance(); // a game that stops before it asks for a login
        beforeLogin.onStop(game);
        beforeLogin.onDestroy(game);

        login();
        // Pausing hides the float view and resuming shows it again; stopping keeps it in the
        // window, and only destroy takes it out.
        controller.pause();
        assertEquals(View.GONE, floatView().getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, floatView().getVisibility());
        controller.pause().stop();
        assertTrue(floatView() != null);
        controller.destroy();
        assertNull(floatView());
    }

    private static class Recorder implements SdkLoginListener {
        /**
         * volatile, so the polling loop in loginTo sees the value once the callback sets it.
         */
        volatile AuthEntity auth;

        @Override
        public void onLoginSuccess(AuthEntity authEntity, String url) {
            auth = authEntity;
        }

        @Override
        public void onError(int code, String msg) {
        }

        @Override
        public void onError(int code) {
        }
    }
}
