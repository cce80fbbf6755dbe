/*
 * Acts as a game that uses GameApi. onCreate reads a channel config, inits the SDK and asks for a
 * login once init succeeds, and each public method forwards one game call. Every listener answer
 * is printed and appended to answers, which the tests read by index, and a successful login also
 * stores its AuthEntity in auth. The lifecycle overrides pass each stage on to GameApi, which
 * shows, hides or removes its float view accordingly.
 */
package com.priredex.sdkproxy.example;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.priredex.sdkproxy.CommonPay;
import com.priredex.sdkproxy.GameApi;
import com.priredex.sdkproxy.config.GameConfig;
import com.priredex.sdkproxy.entity.AuthEntity;
import com.priredex.sdkproxy.entity.ChanelConfig;
import com.priredex.sdkproxy.entity.RoleEntity;
import com.priredex.sdkproxy.listener.SdkExitListener;
import com.priredex.sdkproxy.listener.SdkInitListener;
import com.priredex.sdkproxy.listener.SdkLoginListener;
import com.priredex.sdkproxy.listener.SdkPayListener;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An example game: it does a game's part of GameApi and prints each answer its listeners receive. */
public class ExampleGame extends Activity {
    /** The channel config this game reads, a resource of the test tree. */
    public static String configFile = "/channel_config.json";
    /**
     * A copy-on-write list, so tests can read or stream it while answers are still being appended.
     */
    public final List<String> answers = new CopyOnWriteArrayList<>();
    public volatile AuthEntity auth;

    private void answer(String text) {
        System.out.println("[game] " + text);
        answers.add(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config is a classpath resource; if it is missing, getResourceAsStream returns null
        // and the InputStreamReader constructor throws before init runs.
        ChanelConfig config = new Gson().fromJson(new InputStreamReader(
                getClass().getResourceAsStream(configFile), StandardCharsets.UTF_8), ChanelConfig.class);
        GameApi.getInstance().sdkInit(this, config, new SdkInitListener() {
            @Override
            public void onSucceed(Context context) {
                answer("init: appid=" + GameConfig.APPID + " gameid=" + GameConfig.GAMEID + " channel=" + GameConfig.CHANNEL_ID);
                // The login is asked for only after init succeeds, so GameConfig already holds the
                // ids printed above.
                GameApi.getInstance().sdkLogin(ExampleGame.this, loginListener, true);
            }
        });
    }

    private final SdkLoginListener loginListener = new SdkLoginListener() {
        @Override
        public void onLoginSuccess(AuthEntity authEntity, String url) {
            auth = authEntity;
            // The notice is printed only for a closed game, where getOpenContent holds the text
            // that players see.
            answer("login: uid=" + authEntity.getGameUid() + " gameid=" + authEntity.getGameid() + " channel="
                    + authEntity.getChannel() + " open=" + authEntity.isOpen()
                    + (authEntity.isOpen() ? "" : " notice=" + authEntity.getOpenContent()) + " url=" + url);
        }

        @Override
        public void onError(int code, String msg) {
            answer("login error: " + code + " " + msg);
        }

        @Override
        public void onError(int code) {
            answer("login error: " + code);
        }
    };

    /**
     * The role has to be reported before pay, because pay takes its roleid and serverid from the
     * reported role.
     */
    public void report(RoleEntity role) {
        GameApi.getInstance().sdkReport(this, role, 0, 0);
    }

    public void pay(CommonPay pay) {
        GameApi.getInstance().sdkPayPrice(pay, new SdkPayListener() {
            @Override
            public void paySucess() {
                answer("pay: success");
            }

            @Override
            public void payError(String msg) {
                answer("pay error: " + msg);
            }
        }, this);
    }

    public void exit() {
        GameApi.getInstance().sdkExit(new SdkExitListener() {
            @Override
            public void onExit(Activity activity) {
                // The game's activity is finished only when the player confirms; cancelExit leaves
                // it running.
                answer("exit");
                activity.finish();
            }

            @Override
            public void cancelExit() {
                answer("exit cancelled");
            }
        }, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GameApi is told after the activity resumes, so the float view is back on screen once the
        // game is visible.
        GameApi.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // GameApi is told before super.onPause, so the float view is hidden while the activity
        // goes out of view.
        GameApi.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        GameApi.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        GameApi.getInstance().onDestroy(this);
        super.onDestroy();
    }
}
