/*
 * Every public call goes through post, which builds a form from name, value pairs, blocks on
 * OkHttp's execute and parses the body as a JSONObject. The public methods then map that JSON onto
 * the domain classes or pass it through. Because post turns any I/O or parse failure into an
 * answer with code -1, callers never see exceptions and must read the code. userid and appid
 * mostly come from WancmsSDKAppService, which login fills, and one OkHttpClient serves every call.
 */
package com.sdk.aiqu.util;

import android.app.Activity;
import android.content.Context;

import com.sdk.aiqu.domain.ChannelMessage;
import com.sdk.aiqu.domain.ChargeStatusRet;
import com.sdk.aiqu.domain.DeductionInfo;
import com.sdk.aiqu.domain.TaskRet;
import com.sdk.aiqu.domain.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's calls to its server: each one a synchronous form POST to WancmsSDKAppService.serverUrl,
 * answered as JSON. A failed request answers code -1 with a network message.
 */
public class GetDataImpl {
    /**
     * The lone instance; getInstance ignores its context argument.
     */
    private static GetDataImpl instance;
    /**
     * One client for every request, so all calls share its connection pool.
     */
    private final OkHttpClient client = new OkHttpClient();

    private GetDataImpl() {
    }

    /**
     * Synchronized so concurrent first calls still build only one instance.
     */
    public static synchronized GetDataImpl getInstance(Context context) {
        if (instance == null) {
            instance = new GetDataImpl();
        }
        return instance;
    }

    /** params are name, value pairs; a null value is left out. */
    private JSONObject post(String path, String... params) {
        FormBody.Builder form = new FormBody.Builder();
        // Pairs are read two at a time, and a trailing name without a value is dropped. E.g. ("a",
        // "1", "b", null) posts only a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                form.add(params[i], params[i + 1]);
            }
        }
        // The path is appended to serverUrl as is, so each path carries its own leading slash.
        Request request = new Request.Builder().url(WancmsSDKAppService.serverUrl + path).post(form.build()).build();
        // execute blocks the calling thread; try-with-resources closes the response on every path.
        try (Response response = client.newCall(request).execute()) {
            // A body that isn't a JSON object throws JSONException and ends in the failure answer
            // below.
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            // An HTTP error status throws nothing, so its body is parsed like any other; only
            // transport and parse failures reach here.
            JSONObject failed = new JSONObject();
            try {
                // put with literal keys and an int can't fail; the catch exists only for the
                // checked exception.
                failed.put("code", -1).put("msg", "网络连接失败");
            } catch (JSONException ignored) {
            }
            return failed;
        }
    }

    /**
     * Missing fields read as code 0 and empty text; an object or array under data comes back as
     * its JSON text.
     */
    private static TaskRet taskRet(JSONObject json) {
        return new TaskRet(json.optInt("code"), json.optString("msg"), json.optString("data"));
    }

    /** Signs the user in; data holds userid, username, logintime, sign and authkey. */
    public JSONObject login(String username, String password) {
        // appid is null when the manifest has no meta-data bundle, and post then leaves it out.
        return post("/user/login", "username", username, "password", password, "appid", WancmsSDKAppService.appid);
    }

    /** The user's account; keeps the welfare-coin balance in WancmsSDKAppService.flb. */
    public User getUserInfo(String userid) {
        JSONObject json = post("/user/info", "userid", userid);
        User user = new User();
        user.code = json.optString("code");
        user.msg = json.optString("msg");
        // Only code "1" updates flb, and any other answer keeps the previous balance; a missing
        // flb field stores 0.
        if ("1".equals(user.code)) {
            WancmsSDKAppService.flb = json.optDouble("flb", 0);
        }
        return user;
    }

    public TaskRet setRoleData(String roleid, String rolename, String level, String serverid, String servername,
                               String extra) {
        // A null extra, or a null userid before login, is left out of the form by post.
        return taskRet(post("/user/role", "userid", WancmsSDKAppService.userid, "appid", WancmsSDKAppService.appid,
                "roleid", roleid, "rolename", rolename, "level", level, "serverid", serverid, "servername", servername,
                "extra", extra));
    }

    /** The pay channels (ChannelMessage) in the server's order; empty when they can't be had. */
    public List getChannelMsg(String appid) {
        // A raw List, so callers cast each element to ChannelMessage.
        List channels = new ArrayList<>();
        JSONArray data = post("/pay/channels", "appid", appid).optJSONArray("data");
        // The null check in the loop condition turns a missing data array into an empty result.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject channel = data.optJSONObject(i);
            channels.add(new ChannelMessage(channel.optInt("channelId"), channel.optString("name")));
        }
        return channels;
    }

    /** The user's coupons (DeductionInfo), or null when they can't be had. */
    public Object deductionListImpl() {
        // With no signed-in user, userid is left out of the form.
        JSONArray data = post("/pay/coupons", "userid", WancmsSDKAppService.userid).optJSONArray("data");
        // Unlike getChannelMsg, a failure gives null rather than an empty list;
        // DeductionActivity's instanceof check handles that.
        if (data == null) {
            return null;
        }
        List coupons = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            DeductionInfo coupon = new DeductionInfo();
            coupon.setCid(data.optJSONObject(i).optString("cid"));
            coupon.setCoupon_money(data.optJSONObject(i).optString("coupon_money"));
            coupons.add(coupon);
        }
        return coupons;
    }

    public TaskRet createOrder(String userid, String productname, String attach, String money, String appid,
                               String serverid, String cid, String deductionMoney, String authkey,
                               String fcallbackurl, String paytype, String deductionFlb, String originalPrice,
                               String isOriginal) {
        // The signed string takes userid, money, paytype, appid and authkey in this fixed order; a
        // null value enters it as the text null, while post omits that field from the form.
        String sign = StringEncrypt.toKey("userid=" + userid + "&money=" + money + "&paytype=" + paytype
                + "&appid=" + appid + "&authkey=" + authkey);
        // Four form names differ from the parameter names: deduction_money, deduction_flb,
        // original_price and is_original.
        return taskRet(post("/pay/order", "userid", userid, "productname", productname, "attach", attach,
                "money", money, "appid", appid, "serverid", serverid, "cid", cid, "deduction_money", deductionMoney,
                "fcallbackurl", fcallbackurl, "paytype", paytype, "deduction_flb", deductionFlb,
                "original_price", originalPrice, "is_original", isOriginal, "sign", sign));
    }

    /** Whether the user's latest order of this type is paid. */
    public ChargeStatusRet getChargeStatus(String userid, String type) {
        JSONObject json = post("/pay/status", "userid", userid, "type", type);
        ChargeStatusRet ret = new ChargeStatusRet();
        // optBoolean accepts only a boolean or the strings "true" and "false", so a numeric code
        // such as the failure answer's -1 reads false.
        ret.code = json.optBoolean("code");
        ret.status = json.optBoolean("status");
        return ret;
    }

    /** The sign fields of an Alipay order, or null when the server refuses. */
    public Map<String, String> getAlipaySign(String userid) {
        JSONObject data = post("/pay/alipay", "userid", userid).optJSONObject("data");
        if (data == null) {
            return null;
        }
        Map<String, String> sign = new HashMap<>();
        // Every key of data is copied as text, so nested values arrive as JSON strings, and the
        // HashMap keeps no key order.
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sign.put(key, data.optString(key));
        }
        return sign;
    }

    public TaskRet djqPay(String giftCode, String userid, String sign) {
        // The voucher code goes in the form field code, and sign is posted as the caller gives it.
        return taskRet(post("/pay/voucher", "code", giftCode, "userid", userid, "sign", sign));
    }

    public TaskRet realName(String userid, String realname, String idCard, String sign) {
        // The form names are real_name and id_card, and sign is posted as the caller gives it.
        return taskRet(post("/user/realname", "userid", userid, "real_name", realname, "id_card", idCard, "sign", sign));
    }

    /** The user's orders, each a JSON object with orderid, paytype, money and status. */
    public JSONArray getChargeLog(String userid) {
        JSONArray data = post("/pay/log", "userid", userid).optJSONArray("data");
        // Never null: a failure and a missing data array both give an empty array.
        return data == null ? new JSONArray() : data;
    }

    public void openUrl(Activity activity, String url, String title, int requestCode) {
        // Only forwards to WancmsSDKApplication.openUrl with the same arguments.
        WancmsSDKApplication.openUrl(activity, url, title, requestCode);
    }
}
