/*
 * A process-wide singleton through which the game drives the platform. showLogin posts the typed
 * credentials through GetDataImpl and, on success, stores userid, username and authkey in
 * WancmsSDKAppService, where later role, payment and screen calls read them. The float view is one
 * ImageView added to the game activity's decor view and reused until removeFloatView or loginOut
 * drops it. showPay hands its listener to the charge screen through the static
 * ChargeActivity.paymentListener, so only the latest listener is kept. getInstance must have been
 * given an Activity before popFloatView, which casts the stored context.
 */
package com.sdk.aiqu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.sdk.aiqu.domain.LoginErrorMsg;
import com.sdk.aiqu.domain.LogincallBack;
import com.sdk.aiqu.domain.OnLoginListener;
import com.sdk.aiqu.domain.OnPaymentListener;
import com.sdk.aiqu.ui.ChargeActivity;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.WancmsSDKAppService;

import org.json.JSONObject;

/** The platform SDK's entry: login, the float view, role data, payment and logout. */
public class WancmsSDKManager {
    /**
     * The only instance; created on the first getInstance call and never replaced.
     */
    private static WancmsSDKManager instance;
    /**
     * Overwritten on every getInstance call, so it is always the latest caller's context.
     */
    private Context context;
    /**
     * Null until popFloatView builds it and again after removeFloatView; the show and hide methods
     * check for that.
     */
    private ImageView floatView;

    private WancmsSDKManager(Context context) {
        // The charge screen calls the server on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        try {
            // Runs only on first construction, so WANCMS_APPID is read once and then serves every
            // login and role call through WancmsSDKAppService.appid.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            WancmsSDKAppService.appid = metaData == null ? null : String.valueOf(metaData.get("WANCMS_APPID"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The SDK, working for the given (the game's) context from now on. */
    public static synchronized WancmsSDKManager getInstance(Context context) {
        // Synchronized so two threads can't both see null and build two instances.
        if (instance == null) {
            instance = new WancmsSDKManager(context);
        }
        instance.context = context;
        return instance;
    }

    /** Shows the SDK's login dialog; the server's answer goes to the listener. */
    public void showLogin(final Context context, final OnLoginListener listener) {
        // A fresh dialog on each call; it can't be cancelled, so it closes only after a successful
        // login.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(context, "layout", "aiqu_login_dialog"));
        dialog.setCancelable(false);
        final EditText account = dialog.findViewById(MResource.getIdByName(context, "id", "et_account"));
        final EditText password = dialog.findViewById(MResource.getIdByName(context, "id", "et_password"));
        dialog.findViewById(MResource.getIdByName(context, "id", "btn_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is trimmed but the password is kept as typed, so its spaces count.
                String username = account.getText().toString().trim();
                String pwd = password.getText().toString();
                // Empty fields stop here with a toast and no server call; the listener hears
                // nothing.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
                    Toast.makeText(context, "请输入账号和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A blocking request on the main thread, which the constructor's StrictMode policy
                // permits; post never returns null, so answer needs no null check.
                JSONObject answer = GetDataImpl.getInstance(context).login(username, pwd);
                JSONObject data = answer.optJSONObject("data");
                // Success needs both code 1 and a data object; otherwise code and msg go to the
                // listener and the dialog stays open for another try. E.g. a network failure
                // reports code -1 with the network message.
                if (answer.optInt("code") != 1 || data == null) {
                    listener.loginError(new LoginErrorMsg(answer.optInt("code"), answer.optString("msg")));
                    return;
                }
                // Stored before dismiss and loginSuccess, so the listener already finds the
                // session in WancmsSDKAppService when it runs.
                WancmsSDKAppService.userid = data.optString("userid");
                WancmsSDKAppService.username = data.optString("username");
                WancmsSDKAppService.authkey = data.optString("authkey");
                dialog.dismiss();
                // logintime reads 0 when the server omits it.
                listener.loginSuccess(new LogincallBack(WancmsSDKAppService.username, data.optLong("logintime"), data.optString("sign")));
            }
        });
        dialog.show();
    }

    /** Puts the float view over the game's activity, or shows it again. */
    public void popFloatView() {
        // Built only once; later calls just make the existing view visible again, so repeated
        // calls never stack views.
        if (floatView == null) {
            floatView = new ImageView(context);
            floatView.setId(MResource.getIdByName(context, "id", "aiqu_float_view"));
            floatView.setImageResource(MResource.getIdByName(context, "drawable", "aiqu_float"));
            // Pinned to the start edge and centred vertically, at its image's own size.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(floatView, params);
        }
        floatView.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike popFloatView it never creates the view, so it does nothing before popFloatView or
     * after removal.
     */
    public void showFloatWindow() {
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE, so the hidden view takes no layout space but stays attached for showFloatWindow.
     */
    public void hidFloatWindow() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches the view from its parent and drops the reference, so the next popFloatView builds
     * and attaches a new one.
     */
    public void removeFloatView() {
        if (floatView != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
            floatView = null;
        }
    }

    /** Clears the signed-in user and removes the float view. */
    public void loginOut() {
        // Clears the fields showLogin fills plus the welfare-coin balance; later calls then post a
        // null userid, which post leaves out of the form.
        WancmsSDKAppService.userid = null;
        WancmsSDKAppService.username = null;
        WancmsSDKAppService.authkey = null;
        WancmsSDKAppService.flb = 0;
        removeFloatView();
    }

    /** Sends the game's role to the server; extra, when given, goes with it. */
    public void setRoleDate(Context context, String roleid, String rolename, String level, String serverid,
                            String servername, String extra) {
        // Uses the given context rather than the stored one; the TaskRet answer is not passed back
        // to the caller.
        GetDataImpl.getInstance(context).setRoleData(roleid, rolename, level, serverid, servername, extra);
    }

    /** Opens the charge screen; its result goes to listener. */
    public void showPay(Context context, String roleid, double money, String serverid, String productname,
                        String productdesc, String attach, OnPaymentListener listener) {
        // A second showPay before the first payment finishes replaces the listener the charge
        // screen will answer.
        ChargeActivity.paymentListener = listener;
        // money travels as a double extra, so the charge screen reads it back as a double.
        Intent intent = new Intent(context, ChargeActivity.class);
        intent.putExtra("roleid", roleid);
        intent.putExtra("serverid", serverid);
        intent.putExtra("money", money);
        intent.putExtra("productname", productname);
        intent.putExtra("productdesc", productdesc);
        intent.putExtra("attach", attach);
        context.startActivity(intent);
    }
}
