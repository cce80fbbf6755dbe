/*
 * Connects a game to the WancmsSDKManager login, payment, role-report and floating-window calls,
 * and passes the results back through the game's listener interfaces. sdkInit copies the channel
 * config into static GameConfig fields and reports success at once. sdkLogin shows the SDK login;
 * on success, loadGame sends the SDK's sign, login time and user name to the game server with
 * OkHttp, parses the returned address and reports an AuthEntity. The activity lifecycle hooks
 * show, hide or remove the floating window depending on whether a login has stored a sign.
 */
package com.priredex.sdkproxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sdk.aiqu.WancmsSDKManager;
import com.sdk.aiqu.domain.LoginErrorMsg;
import com.sdk.aiqu.domain.LogincallBack;
import com.sdk.aiqu.domain.OnLoginListener;
import com.sdk.aiqu.domain.OnPaymentListener;
import com.sdk.aiqu.domain.PaymentCallbackInfo;
import com.sdk.aiqu.domain.PaymentErrorMsg;
import com.priredex.sdkproxy.config.GameConfig;
import com.priredex.sdkproxy.entity.AuthEntity;
import com.priredex.sdkproxy.entity.ChanelConfig;
import com.priredex.sdkproxy.entity.RoleEntity;
import com.priredex.sdkproxy.listener.SdkControllorListener;
import com.priredex.sdkproxy.listener.SdkExitListener;
import com.priredex.sdkproxy.listener.SdkInitListener;
import com.priredex.sdkproxy.listener.SdkLoginListener;
import com.priredex.sdkproxy.listener.SdkPayListener;
import com.priredex.sdkproxy.listener.SdkRealNameListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Singleton that bridges the game to WancmsSDKManager. sdkInit must run before sdkLogin, because
 * mContext comes from it. wancmsSDKManager is set only in sdkLogin, so sdkExit, sdkReport and
 * sdkPayPrice need a login call first.
 */
public class GameApi implements SdkControllorListener {
    private Activity mActivity;
    private Context mContext;
    private SdkInitListener mSdkInitListener;
    private SdkLoginListener mSdkLoginListener;
    private SdkPayListener mSdkPayListener;
    private SdkExitListener mSdkExitListener;
    private RoleEntity mRoleEntity;

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance never sees a
     * reference to a partly constructed GameApi.
     */
    private static volatile GameApi mInstance;
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private static final int RNA_REQUEST = 2;
    private Gson gson;
    private boolean screen_landspce;
    private boolean assist_show;
    private int currentType;
    private String costPoint;
    private String accessToken;
    private WancmsSDKManager wancmsSDKManager;
    private GameApi() {

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static GameApi getInstance() {
        if (mInstance == null) {
            synchronized (GameApi.class) {
                if (mInstance == null) {
                    mInstance = new GameApi();
                }
            }
        }
        return mInstance;
    }

    private boolean isFristActInit = true;

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // Only a successful SDK login sets sign, so the float window is shown on resume only after
        // one.
        if(!TextUtils.isEmpty(sign)){
            wancmsSDKManager.showFloatWindow();
        }
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

        if(!TextUtils.isEmpty(sign)){
            wancmsSDKManager.hidFloatWindow();
        }

    }

    @Override
    public void onStop(Activity activity) {
        // Removal here runs only while no sign is stored, which is before any successful login;
        // once a user is logged in, onPause only hides the window.
        if(TextUtils.isEmpty(sign) && wancmsSDKManager != null){
            wancmsSDKManager.removeFloatView();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (wancmsSDKManager != null) {
            wancmsSDKManager.removeFloatView();
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewItent(Activity activity, Intent intent) {

    }

    @Override
    public void onConfigurationChanged() {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void sdkInit(Context context, ChanelConfig chanelConfig, SdkInitListener sdkInitListener) {
        //初始化sdk 然后回调

        this.mSdkInitListener = sdkInitListener;
        mContext = context;

        gson = new Gson();
        loadChanelConfig(chanelConfig);
        // Success is reported on the caller's thread, right after the config has been copied.
        mSdkInitListener.onSucceed(context);
    }

    /**
     * 读取渠道配置
     *
     * @param chanelConfig
     */
    private void loadChanelConfig(ChanelConfig chanelConfig) {
        // loadGame later reads these static fields to build the login request URL, so a second
        // sdkInit changes them for every later login.
        GameConfig.APPID = chanelConfig.getAppid();
        GameConfig.APPKEY = chanelConfig.getAppkey();
        GameConfig.GAMEID = chanelConfig.getGameid();
        GameConfig.CPID = chanelConfig.getCpid();
        GameConfig.CHANNEL_ID = chanelConfig.getChannelid();
        GameConfig.CHANNEL_GAMEID = chanelConfig.getChannelGameid();
        GameConfig.CHANNEL_GAMENAME = chanelConfig.getChannelGameName();

        // An orientation value of 0 sets the landscape flag and any other value clears it; in the
        // same way, assist_show is true only for the value 2.
        if(chanelConfig.getSdkConfig().getScrren_oritentation() == 0){
            screen_landspce = true;
        }else{
            screen_landspce = false;
        }

        if(chanelConfig.getSdkConfig().getAssit_showing() ==2){
            assist_show = true;
        }else{
            assist_show = false;
        }
    }


    /**
     * 实名制问题
     *
     * @param activity
     * @param sdkRealNameListener
     */
    public void sdkRealName(Activity activity, SdkRealNameListener sdkRealNameListener) {

    }

    String sign;
    public void sdkLogin(Activity activity, SdkLoginListener sdkLoginListener, boolean isFirst) {//游戏登录接口
        //调用sdk登录 并把token返回

        this.mActivity = activity;
        this.mSdkLoginListener = sdkLoginListener;

        // The manager is obtained with the context from sdkInit, not with the activity passed
        // here; the activity is kept so loadGame can call runOnUiThread.
        wancmsSDKManager = WancmsSDKManager.getInstance(mContext);
        wancmsSDKManager.showLogin(mContext, new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack info) {

                // Storing sign switches the lifecycle hooks to their logged-in handling of the
                // float window.
                sign = info.sign;
                long logintime = info.logintime;
                String userName = info.username;
                loadGame(sign, logintime, userName, sdkLoginListener);
                // 打开浮窗
                wancmsSDKManager.popFloatView();
            }

            @Override
            public void loginError(LoginErrorMsg msg) {
                // SDK login errors pass through with the SDK's own code and message, while network
                // failures in loadGame use the one-argument onError with -1.
                sdkLoginListener.onError(msg.code, msg.msg);
            }
        });

    }

    /**
     * Filled by loadGame on each login: isOpen becomes false and openContent takes the value when
     * the answer holds a GankClosesuitCement pair.
     */
    String openContent;
    boolean isOpen = true;

    private void loadGame(String sign, long logintime, final String userName, final SdkLoginListener sdkLoginListener) {
        OkHttpClient client = new OkHttpClient();
        // The query carries the user name, channel game id, login time, app id, source type and
        // SDK sign; the path is built from SERVER_URL, CHANNEL_ID and GAMEID as set by sdkInit.
        Request request = new Request.Builder().url(GameConfig.SERVER_URL + "/c/login/" + GameConfig.CHANNEL_ID + ".php?" + GameConfig.GAMEID + "?" + "Username" + "=" + userName + "&" + "gameid" + "=" + GameConfig.CHANNEL_GAMEID + "&" + "logintime" + "=" + String.valueOf(logintime) + "&" + "appid" + "=" + GameConfig.APPID + "&" + "soruce_type=andriod&sign=" + sign)
                .get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls this on a background thread when the request could not be sent or
                // completed.
                sdkLoginListener.onError(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String url = response.body().string().replace("\\/", "/");
                String u = url.replace("\"", "");
                String[] lastUrl = u.split("\\?");
                if (!response.isSuccessful() || lastUrl.length < 2) {
                    // An error page or any answer without a query part holds no game address.
                    sdkLoginListener.onError(-1);
                    return;
                }
                // Only the text between the first and second '?' is parsed, so any further '?'
                // cuts off the rest.
                String u1 = lastUrl[1];
                String[] split = u1.split("&");
                String userId = "";
                //多渠道登录成功后由于不同渠道可能需要其他数据用于登录游戏
                String gameId = "";
                String channel = "";
                isOpen = true;
                for (String us : split) {
                    // par[0] is the text before the first '=', or the whole pair if it has no '='.
                    String[] par = us.split("\\=");
                    String target = par[0];
                    if (target.equals("uid")) {
                        // Only the text between the first and second '=' is kept. The limit -1
                        // keeps an empty value, such as "uid=", as "".
                        userId = us.split("=", -1)[1];
                        // The uid is also stored in the static GameConfig.UID.
                        GameConfig.UID = userId;
                    } else if (target.equals("gameid")) {
                        gameId = us.split("=", -1)[1];
                    } else if (target.equals("channel")) {
                        channel = us.split("=", -1)[1];
                    }
                    if(target.equals("accesstoken")){
                        // accessToken is kept in this field and is not part of the AuthEntity.
                        accessToken = us.split("=", -1)[1];
                    }
                    // isOpen is set back to true above, so each login's answer decides it.
                    if (target.equals("GankClosesuitCement")) {
                        isOpen = false;
                        openContent = us.split("=", -1)[1];
                    }
                }
                // Fields whose keys were absent stay as empty strings; for example, a query
                // holding only uid=5 leaves gameid and channel as "".
                AuthEntity entity = new AuthEntity();
                entity.setGameUid(userId);
                entity.setGameid(gameId);
                entity.setChannel(channel);
                if (!isOpen) {
                    entity.setOpen(false);
                    entity.setOpenContent(openContent);
                } else {
                    entity.setOpen(true);
                }
                // The float-window call is posted to the activity's UI thread because this
                // callback runs on an OkHttp background thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sdkSideShow(mActivity);
                    }
                });
                // The listener receives the entity and the whole unescaped URL on the OkHttp
                // thread, possibly before the posted float-window call has run.
                sdkLoginListener.onLoginSuccess(entity, u);
            }
        });
    }

    private long mExitTime = 0L;

    public void sdkExit(SdkExitListener sdkExitListener, Activity activity) {//游戏退出接口
        //调用sdk退出


        this.mSdkExitListener = sdkExitListener;
        // Confirming logs out of the SDK and then calls onExit; cancelling calls only cancelExit.
        builder = new AlertDialog.Builder(activity)
                .setTitle("")
                .setMessage("你确定要离开吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        wancmsSDKManager.loginOut();
                        sdkExitListener.onExit(activity);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        sdkExitListener.cancelExit();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    private AlertDialog.Builder builder;

    public void sdkReport(Context context, RoleEntity roleEntity, int income, int type) {//游戏上传用户数据
        //调用sdk上传用户数据
        this.mRoleEntity = roleEntity;
        // Maps the game's report type to another code: 0 to 1, 2 to 2 and 1 to 3; any other type
        // leaves currentType unchanged.
        if (type == 0) {
            currentType = 1;
        } else if (type == 2) {
            currentType = 2;
        } else if (type == 1) {
            currentType=3;
        }

        // Sends the role id, name, level, server id and server name together with the context
        // saved by sdkInit.
        wancmsSDKManager.setRoleDate(mContext,roleEntity.getRoleid(),roleEntity.getRolename(),roleEntity.getLevel(),roleEntity.getServerid(),roleEntity.getServername(),null);

    }

    private void sdkSideShow(Activity activity) {



        wancmsSDKManager.popFloatView();
    }

    private static final int REQUEST_CODE = 1;

    public void sdkPayPrice(CommonPay commonPay, final SdkPayListener sdkPayListener, final Activity activity) {
        this.mSdkPayListener = sdkPayListener;
            // The callbacks use the pay listener field, not the parameter, so a later sdkPayPrice
            // call routes the results of an earlier pending payment to the newer listener.
            wancmsSDKManager.showPay(mContext, mRoleEntity.getRoleid(),commonPay.getPrice(),mRoleEntity.getServerid(),commonPay.getSubject(),commonPay.getDesc(),commonPay.getUserdata(), new OnPaymentListener() {
                @Override
                public void paymentSuccess(PaymentCallbackInfo back) { // 成功支付回调
                    mSdkPayListener.paySucess();
                }

                @Override
                public void paymentError(PaymentErrorMsg msg) { //失败回调
                    mSdkPayListener.payError(msg.msg);
                }
            });
    }

}
