/*
 * Runs the recharge screen: it reads price, discount and product data from the launching Intent,
 * then loads the user, the payment channels (ChannelLoadTask) and the coupons (DeductionListTask).
 * That order is strict, since each step's result callback starts the next and the coupon step
 * indexes into charge_channels. charge_money and djqChargeMoney are recomputed from originalPrice,
 * discount, deductionMoney and the coin label here and by ChargeClickListener and
 * PayChannelItemClickListener. The pay button dispatches on the selected list position. Outcomes
 * come back through mHandler on the main thread, some of them via onActivityResult.
 */
package com.sdk.aiqu.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.sdk.aiqu.domain.ChannelMessage;
import com.sdk.aiqu.domain.ChargeStatusRet;
import com.sdk.aiqu.domain.DeductionInfo;
import com.sdk.aiqu.domain.OnPaymentListener;
import com.sdk.aiqu.domain.TaskRet;
import com.sdk.aiqu.domain.User;
import com.sdk.aiqu.util.DialogUtil;
import com.sdk.aiqu.util.DimensionUtil;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.StringEncrypt;
import com.sdk.aiqu.util.UrlMapUtils;
import com.sdk.aiqu.util.WancmsSDKAppService;
import com.sdk.aiqu.util.WancmsSDKApplication;
import com.sdk.aiqu.view.ChannelAdapter;
import com.sdk.aiqu.view.IdentifyDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The price state and views are package-visible so that ChannelLoadTask, ChargeClickListener and
 * PayChannelItemClickListener can read and update them directly.
 */
public class ChargeActivity extends BaseActivity {

    private TextView charge_text_fanli;
    private ChargeMenuSelectAdapter adapter;//下拉列表对应的适配器
    private TextView tvDeduction;
    private TextView propname;
    private ImageView mIvback;
    private ImageView iv_ingame;

    /**
     * Set by ChannelLoadTask once the channels arrive; setListViewHeightBasedOnChildren requires
     * the list to use this adapter type.
     */
    ChannelAdapter payAdapter;
    ListView lv_pay;
    /**
     * Elements are cast to ChannelMessage and looked up by selectedPayPosition. It stays null
     * until ChannelLoadTask stores it, so amount updates must not run before then.
     */
    List charge_channels;
    RelativeLayout charge_rl_deduction;
    PopupWindow popupWindow;
    ImageView ivSwitchZhendong;
    TextView tv_flb;
    /**
     * Holds the coin deduction as a minus sign followed by an amount. Several places read it back
     * with substring(1), so this label also serves as the stored coin amount.
     */
    TextView tv_flb_deduction;

    TextView tvprice;//原价
    TextView mTvRealMomey;//折扣后的金额
    TextView mTvDiscount;// 折扣
    private ImageView mNavPayIv;//充值logo
    Button btn_pay;

    /**
     * The what code for the Alipay result that payTask's worker thread posts to mHandler.
     */
    static final int SDK_PAY_FLAG = 1000;
    String attach;
    String serverid; //合作方中服务器标识
    String roleid;   //用户角色id
    /**
     * An empty string means no coupon. It is sent unchanged with every order and is cleared
     * whenever the coupon is deselected.
     */
    String cid;          //优惠券id
    String payType;//支付方式
    String orderId;//订单号
    String fcallbackurl;//回调地址
    String productname, productdesc;
    List mDeductionInfoList = new ArrayList<>();
    /**
     * Always rounded to two decimals through df. After a coupon or coin deduction a negative
     * result is set to 0.
     */
    double charge_money;      //实际充值金额
    /**
     * The selected coupon's amount, or 0 with no coupon. It is subtracted before the discount is
     * applied.
     */
    double deductionMoney;  //抵扣金额
    /**
     * A multiplier applied after deductions; 1 means no discount. Labels show it times ten, so 0.8
     * appears as 8.0.
     */
    double discount = 1;      // 折扣
    double originalPrice;//原价
    public static OnPaymentListener paymentListener;
    /**
     * A list position rather than a channelId. The pay button's switch maps positions 0 to 5 to
     * payment routes, and every amount update looks up the channel type through it.
     */
    int selectedPayPosition = 0;
    //用户是否需要福利币抵扣
    boolean isUserFlb = false;
    /**
     * "#0.00" rounds to two decimals and keeps at least one integer digit, e.g. 80.456 becomes
     * "80.46" and 0.5 becomes "0.50". Parsing back with Double.valueOf drops trailing zeros on
     * display.
     */
    DecimalFormat df = new DecimalFormat("#0.00");
    /**
     * Never includes the discount or coins, and is set to 0 when the coupon exceeds the price. It
     * is shown when the selected channel is 4 (or 14 after the coupon picker).
     */
    double djqChargeMoney;//代金券充值的充值金额正常情况为 原价-代金券

    /**
     * The request code for the order page opened by positions 0 and 1; result code 500 is treated
     * as paid.
     */
    private static final int ALIPAY_H5_PAY_CODE = 400;
    /**
     * Read once here; PayChannelItemClickListener uses it to choose the soft-input mode.
     */
    boolean isPortrait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE is only the starting mode; PayChannelItemClickListener may change it on
        // each channel tap.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(MResource.getIdByName(this, "layout", "ttw_charge"));

        Intent intent = getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        // Missing extras default to a price of 1 and a discount of 1.
        originalPrice = intent.getDoubleExtra("money", 1);
        discount = intent.getDoubleExtra("discount", 1);
        // Until a coupon is chosen, the amount shown for channel 4 is the full price.
        djqChargeMoney = originalPrice;
        // Example: price 100 and discount 0.85 give 85.0; the df round-trip turns 33.333 into
        // 33.33.
        charge_money = originalPrice * discount;
        charge_money = Double.valueOf(df.format(charge_money));
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");

        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // initView must run before the load chain starts, because the chain's callbacks write to
        // the views found there.
        initView();
        //获取用户福利币
        getUserInfo();
    }


    /**
     * 获取新的订单号
     */
    final String getOutTradeNo() {
        // nextInt(9999) yields 0 to 9998, and % 9000 + 1000 maps that to 1000 to 9999. For example
        // 9500 becomes 1500, so the suffix always has four digits.
        Random random = new Random();
        int ranNum = random.nextInt(9999) % 9000 + 1000;
        // payType must already be set and non-null. A value matching none of the prefixes leaves
        // orderId unchanged and returns it.
        if (payType.equals("zfb")) {
            orderId = "yxzfb" + System.currentTimeMillis() + ranNum;
        } else if (payType.equals("wx")) {
            orderId = "yxwx" + System.currentTimeMillis() + ranNum;
        } else if (payType.equals("djq")) {
            orderId = "yxdjq" + System.currentTimeMillis() + ranNum;
        } else if (payType.equals("flb")) {
            orderId = "yxflb" + System.currentTimeMillis() + ranNum;
        } else if (payType.equals("ptb")) {
            orderId = "yxptb" + System.currentTimeMillis() + ranNum;
        }
        return orderId;
    }

    /**
     * 获取用户余额信息，渠道信息
     */
    final void getUserInfo() {

        // The user lookup runs on a worker thread; any exception is logged and treated as a null
        // user.
        new AsyncTask<Void, Void, User>() {

            @Override
            protected User doInBackground(Void... params) {
                try {
                    return GetDataImpl.getInstance(ChargeActivity.this).getUserInfo(WancmsSDKAppService.userid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(User user) {
                super.onPostExecute(user);
                if (user != null) {
                    // A code other than "1" closes the screen and shows the server message; a null
                    // user is ignored.
                    if (user.code.equals("1")) {
                    } else {
                        finish();
                        Toast.makeText(ChargeActivity.this, user.msg, Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached in every outcome, including a null user and after finish(), so the
                // channel and coupon loads always follow.
                getChannel();//异步获取充值渠道
            }

        }.execute();
    }

    /**
     * 初始化控件
     */
    private void initView() {

        tvprice = findViewById(MResource.getIdByName(this, "id", "price"));
        tvprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        mNavPayIv = findViewById(MResource.getIdByName(this, "id", "iv_pay"));
        mNavPayIv.setVisibility(View.VISIBLE);
        propname = findViewById(MResource.getIdByName(this, "id", "PropName"));
        mTvRealMomey = findViewById(MResource.getIdByName(this, "id", "tv_real_momey"));
        mTvDiscount = findViewById(MResource.getIdByName(this, "id", "tv_discount"));
        btn_pay = findViewById(MResource.getIdByName(this, "id", "btn_pay"));

        tvDeduction = findViewById(MResource.getIdByName(this, "id", "tv_deduction"));
        tvDeduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the coupon dialog with the first coupon in mDeductionInfoList marked
                // selected. When none is marked, a new DeductionInfo is passed instead.
                DeductionInfo deductionInfo = new DeductionInfo();
                boolean flag = true;
                for (Object object : mDeductionInfoList) {
                    if (object instanceof DeductionInfo) {
                        DeductionInfo deduction = (DeductionInfo) object;
                        if (deduction.getIsSelect()) {
                            DialogUtil.updateUserDetailsDialog(ChargeActivity.this, deduction);
                            flag = false;
                            break;
                        }
                    }
                }
                if (flag) {
                    if (deductionInfo == null || cid == null) {
                        deductionInfo.setCid(cid);
                    }
                    DialogUtil.updateUserDetailsDialog(ChargeActivity.this, deductionInfo);
                }
            }
        });
        ivSwitchZhendong = findViewById(MResource.getIdByName(this, "id", "iv_switch_zhendong"));
        // ChargeClickListener decides which way to toggle from this tag, not from isUserFlb.
        ivSwitchZhendong.setTag("0");// 0福利币抵扣关闭 1开启
        ivSwitchZhendong.setOnClickListener(onclick);
        tv_flb_deduction = findViewById(MResource.getIdByName(this, "id", "tv_flb_deduction"));
        tv_flb = findViewById(MResource.getIdByName(this, "id", "tv_flb"));
        charge_rl_deduction = findViewById(MResource.getIdByName(this, "id", "charge_rl_deduction"));

        propname.setText(productname);
        // Discount 0.75 shows "(7.5折)". A discount that makes discount*10 exactly 10 shows
        // nothing.
        mTvDiscount.setText((discount * 10) == 10.0 ? "" : "(" + Double.valueOf(df.format(discount * 10)) + "折)");
        mIvback = findViewById(MResource.getIdByName(this, "id", "iv_back"));
        iv_ingame = findViewById(MResource.getIdByName(this, "id", "iv_ingame"));
        mIvback.setOnClickListener(onclick);
        iv_ingame.setOnClickListener(onclick);
        lv_pay = findViewById(MResource.getIdByName(this, "id", "lv_pay"));
        // Row taps go to PayChannelItemClickListener, which updates selectedPayPosition and the
        // price labels.
        lv_pay.setOnItemClickListener(new PayChannelItemClickListener(this));//渠道条目
        charge_text_fanli = findViewById(MResource.getIdByName(this, "id", "charge_text_fanli"));
        charge_text_fanli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a non-empty channel list is loaded. The cases follow list
                // position, not channelId, so reordering the channels changes which route each row
                // triggers.
                if (charge_channels != null && charge_channels.size() > 0) {
                    // This progress dialog is dismissed by dealRealName, by an mHandler case or by
                    // onDestroy.
                    DialogUtil.showDialog(ChargeActivity.this, "正在支付...");
                    switch (selectedPayPosition) {
                        case 0:
                            // substring(1) strips the leading minus sign, so "-30.0" becomes
                            // "30.0". The label must therefore hold a sign followed by a number.
                            final String deductionFlb = tv_flb_deduction.getText().toString().trim().substring(1);
                            // The last argument is "1" when discount*10 equals 10, i.e. there is
                            // no discount, and "0" otherwise.
                            TaskRet data2 = GetDataImpl.getInstance(ChargeActivity.this).createOrder(String.valueOf(WancmsSDKAppService.userid), productname,
                                    attach, String.valueOf(charge_money), WancmsSDKAppService.appid, serverid, cid, String.valueOf(deductionMoney),
                                    WancmsSDKAppService.authkey, fcallbackurl, "1", deductionFlb,originalPrice+"",(discount * 10 == 10.0 ?"1":"0"));
                            // On code 1 the returned data is JSON whose "data" string holds the
                            // payment url, extracted by UrlMapUtils. The page opens with
                            // ALIPAY_H5_PAY_CODE, so its result returns to onActivityResult. A
                            // JSON error is only logged.
                            if (data2.getCode() == 1) {
                                try {
                                    JSONObject data = new JSONObject(data2.getData());
                                    String url = UrlMapUtils.convertUrl(data.getString("data"), "url");
                                    GetDataImpl.getInstance(ChargeActivity.this).openUrl(ChargeActivity.this, url, "微信支付", ALIPAY_H5_PAY_CODE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Other codes go to dealRealName: -21 opens the real-name dialog,
                                // -22 shows an age notice, and anything else closes the screen.
                                dealRealName(data2.getCode(),data2.getMsg());
                            }
                            break;
                        // Position 1 sends the same order type and opens the same page as position
                        // 0.
                        case 1:
                            final String deductionFlb1 = tv_flb_deduction.getText().toString().trim().substring(1);
                            TaskRet data21 = GetDataImpl.getInstance(ChargeActivity.this).createOrder(String.valueOf(WancmsSDKAppService.userid), productname,
                                    attach, String.valueOf(charge_money), WancmsSDKAppService.appid, serverid, cid, String.valueOf(deductionMoney),
                                    WancmsSDKAppService.authkey, fcallbackurl, "1", deductionFlb1,originalPrice+"",(discount * 10 == 10.0 ?"1":"0"));
                            if (data21.getCode() == 1) {
                                try {
                                    JSONObject data = new JSONObject(data21.getData());
                                    String url = UrlMapUtils.convertUrl(data.getString("data"), "url");
                                    GetDataImpl.getInstance(ChargeActivity.this).openUrl(ChargeActivity.this, url, "微信支付", ALIPAY_H5_PAY_CODE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                dealRealName(data21.getCode(),data21.getMsg());
                            }

                            break;
                        // Position 2 orders with type "flb" and reads the url straight from the
                        // returned data string. OrderWebViewActivity.payType is set before the
                        // page opens with request code 200, whose result code 300 starts the
                        // status query in mHandler case 222.
                        case 2:
                            final String deductionFlb2 = tv_flb_deduction.getText().toString().trim().substring(1);
                            TaskRet data22 = GetDataImpl.getInstance(ChargeActivity.this).createOrder(String.valueOf(WancmsSDKAppService.userid), productname,
                                    attach, String.valueOf(charge_money), WancmsSDKAppService.appid, serverid, cid, String.valueOf(deductionMoney),
                                    WancmsSDKAppService.authkey, fcallbackurl, "flb", deductionFlb2,originalPrice+"",(discount * 10 == 10.0 ?"1":"0"));
                            if (data22.getCode() == 1) {
                                String url = UrlMapUtils.convertUrl(data22.getData(), "url");
                                OrderWebViewActivity.payType = "flb";
                                WancmsSDKApplication.openUrl(ChargeActivity.this, url, data22.getMsg(), 200);
                            } else {
                                dealRealName(data22.getCode(),data22.getMsg());
                            }
                            break;
                        // Positions 3 and 4 go through the Alipay SDK in payTask, with payType
                        // "zfb" or "ptb".
                        case 3:
                            payTask("zfb");
                            break;
                        case 4:
                            payTask("ptb");
                            break;
                        case 5:
                            //代金券监听
                            DialogUtil.popupDjqDialog(ChargeActivity.this, new DialogUtil.DialogGiftClickListener() {
                                @Override
                                public void ensure(String giftCode) {
                                    if (TextUtils.isEmpty(giftCode)) {
                                        Toast.makeText(ChargeActivity.this, "请输入代金券", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The check value is built from the gift code, user id and
                                        // authkey by StringEncrypt.toKey and sent together with
                                        // the code.
                                        String code = new String(StringEncrypt.toKey("real_name=" + giftCode +
                                                "&discount_id=" + WancmsSDKAppService.userid +
                                                "&authkey=" + WancmsSDKAppService.authkey));
                                        TaskRet djq = GetDataImpl.getInstance(ChargeActivity.this).djqPay(giftCode, WancmsSDKAppService.userid, code);
                                        // Code 1 reports success through case 555; anything else
                                        // shows the server message through case 333. Because the
                                        // message is only queued, the dialog shown two lines below
                                        // is the one the handler dismisses.
                                        mHandler.obtainMessage(djq.getCode() == 1 ? 555 : 333, djq.getMsg()).sendToTarget();
                                        DialogUtil.dismissDialog();
                                        DialogUtil.showDialog(ChargeActivity.this, "正在提交中...");
                                    }
                                }

                                @Override
                                public void cancel() {
                                    DialogUtil.dismissDialog();
                                }
                            });
                            break;
                    }
                }
            }
        });
    }

    /**
     * A single listener shared by the back button, the menu icon and the coin switch; initView
     * attaches it.
     */
    View.OnClickListener onclick = new ChargeClickListener(this);

    final void payTask(final String payType) {
        // PayTask.payV2 blocks until the user finishes, so the whole sequence runs on a new thread
        // and reports back through mHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // Set first, because getOutTradeNo runs while the order string below is built and
                // picks its id prefix from this value.
                ChargeActivity.this.payType = payType;
                Map<String, String> alipaySign = GetDataImpl.getInstance(ChargeActivity.this).getAlipaySign(WancmsSDKAppService.userid + "");
                // Without a signature map nothing is posted back.
                if (alipaySign == null) {
                    return;
                }
                String productdesc = alipaySign.get("productdesc").toString();
                String productName = alipaySign.get("productname").toString();
                String alipayid = alipaySign.get("alipayid").toString();
                String alipaynotifyurl = alipaySign.get("alipaynotifyurl").toString();
                final String deductionFlb = tv_flb_deduction.getText().toString().trim().substring(1);
                // Builds the order string for the mobile.securitypay.pay service. Every value is
                // double-quoted and joined with &, total_fee is charge_money, and the sign and
                // seller values come from the server map rather than being computed here.
                String orderinfo = "partner=" + "\"" + alipayid + "\"" + "&seller_id=" + "\"" + alipaySign.get("seller_id").toString() +
                        "\"" + "&out_trade_no=" + "\"" + getOutTradeNo() + "\"" + "&subject=" + "\"" + productName + "\"" + "&body=" + "\"" + productdesc
                        + "\"" + "&total_fee=" + "\"" + charge_money + "\"" + "&notify_url=" + "\"" + alipaynotifyurl
                        + "\"" + "&service=\"mobile.securitypay.pay\""
                        + "&payment_type=\"1\"" + "&_input_charset=\"utf-8\""
                        + "&sign=\"" + alipaySign.get("sign").toString() + "\"" + "&sign_type=\"RSA\"";

                PayTask alipay = new PayTask(ChargeActivity.this);  //商户支付任务,客户端主动拉取
                // The second argument asks the SDK to show its own loading UI while the call
                // blocks.
                Map<String, String> result = alipay.payV2(orderinfo, true);  //result为支付成功与否的信息Code
                // The result map travels in obj; the SDK_PAY_FLAG case reads its resultStatus and
                // memo.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                msg.getData().putString("orderId", orderId);
                msg.getData().putString("fcallbackurl", fcallbackurl);
                msg.getData().putString("deductionFlb", deductionFlb);
                msg.getData().putString("cid", cid);
                msg.getData().putString("origin","");
                msg.getData().putString("discount","");
                msg.getData().putString("money",String.valueOf(charge_money));
                msg.getData().putString("username", get_username());
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Handles a non-1 createOrder code. The progress dialog is always dismissed first, and the age
     * notice's button does nothing beyond closing it.
     */
    final void dealRealName(int code, String message) {
        DialogUtil.dismissDialog();
        if (code == -21) {
            realName();
        }else if (code == -22) {
            DialogUtil.popupWarmPromptDialog(mContext, false, true, "您还未满18周岁", "为响应国家规定,未满18周岁不能充值", "我知道了", "关闭", new DialogUtil.DialogClickListener() {
                @Override
                public void click() {

                }
            });
        }else{
            Toast.makeText(ChargeActivity.this, message, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Opens a dialog that cannot be cancelled by touch or back and collects a name and an ID
     * number. A blank field only shows a toast and keeps the dialog open.
     */
    private void realName() {
        IdentifyDialog dialog = new IdentifyDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        // Clearing FLAG_ALT_FOCUSABLE_IM and setting a placeholder EditText let the dialog's
        // inputs raise the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setView(new EditText(this));
        dialog.setCancelable(false);
        dialog.show();
        dialog.setClicklistener(new IdentifyDialog.ClickListenerInterface() {
            @Override
            public void doConfirm(String realname, String idCard) {
                if (!TextUtils.isEmpty(realname) && !TextUtils.isEmpty(idCard)) {
                    // Joins the user id, name, ID number and authkey and passes the result through
                    // StringEncrypt.toKey to form the check value.
                    String msg = new String(StringEncrypt.toKey("login_userid=" + WancmsSDKAppService.userid +
                            "&real_name=" + realname +
                            "&id_card=" + idCard +
                            "&authkey=" + WancmsSDKAppService.authkey));
                    TaskRet ret = GetDataImpl.getInstance(ChargeActivity.this).realName(WancmsSDKAppService.userid, realname, idCard, msg);
                    // Case 333 shows the server message and dismisses the dialog shown on the next
                    // line, since the queued message is handled only after this callback returns.
                    mHandler.obtainMessage(333, ret.getMsg()).sendToTarget();
                    DialogUtil.showDialog(ChargeActivity.this, "正在提交中...");
                    dialog.dismiss();
                } else {
                    Toast.makeText(ChargeActivity.this, "请输入你的姓名或身份证号码", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void doCancel() {
                dialog.dismiss();
            }
        });
    }


    /**
     * Called only from getUserInfo's callback; ChannelLoadTask in turn starts the coupon load.
     */
    final void getChannel() {
        new ChannelLoadTask(this).execute();
    }

    //支付异步结果返回处理
    Handler mHandler = new Handler() {
        // The handler is created on the main thread, so every case runs there, even when payTask
        // posts from its worker. Cases 111, 222 and 444 query the charge status with different
        // type arguments and share one outcome rule. Case 333 shows a message, 555 and 666 report
        // success without a query, and SDK_PAY_FLAG reads the Alipay result.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111: {
                    String userId = msg.getData().getString("userId");
                    String result = null;
                    try {
                        // A true status gives "1" (success callback, then close) and a false
                        // status gives "0" (failure toast). A false code or an exception leaves
                        // result null, which shows the still-processing toast.
                        ChargeStatusRet statusRet = GetDataImpl.getInstance(ChargeActivity.this).getChargeStatus(userId + "", "2");
                        if (statusRet.code == true) {
                            if (statusRet.status == true) {
                                result = "1";
                            } else {
                                result = "0";
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DialogUtil.dismissDialog();

                    if (result != null) {
                        if (result.equals("1")) {
                            WancmsSDKApplication.resultCallback(1, ChargeActivity.this, "支付成功");
                            finish();
                        } else if (result.equals("0")) {
                            Toast.makeText(ChargeActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ChargeActivity.this, "正在为您处理订单", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

                case 222: {
                    String userId = msg.getData().getString("userId");
                    String result = null;
                    try {
                        // Type "3". This case is posted from onActivityResult after the page
                        // opened by position 2 returns 200/300.
                        ChargeStatusRet statusRet = GetDataImpl.getInstance(ChargeActivity.this).getChargeStatus(userId + "", "3");
                        if (statusRet.code == true) {
                            if (statusRet.status == true) {
                                result = "1";
                            } else {
                                result = "0";
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DialogUtil.dismissDialog();
                    if (result != null) {
                        if (result.equals("1")) {
                            WancmsSDKApplication.resultCallback(1, ChargeActivity.this, "支付成功");
                            finish();
                        } else if (result.equals("0")) {
                            Toast.makeText(ChargeActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ChargeActivity.this, "正在为您处理订单", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

                // msg.obj must be a String. The voucher reply and the real-name reply both use
                // this case.
                case 333: {
                    DialogUtil.dismissDialog();
                    Toast.makeText(ChargeActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                }
                break;

                case 444: {
                    String userId = msg.getData().getString("userId");
                    String result = null;
                    try {
                        // Type "6". This case is posted from onActivityResult for request and
                        // result code 600.
                        ChargeStatusRet statusRet = GetDataImpl.getInstance(ChargeActivity.this).getChargeStatus(userId + "", "6");
                        if (statusRet.code == true) {
                            if (statusRet.status == true) {
                                result = "1";
                            } else {
                                result = "0";
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DialogUtil.dismissDialog();
                    if (result != null) {
                        if (result.equals("1")) {
                            WancmsSDKApplication.resultCallback(1, ChargeActivity.this, "支付成功");
                            finish();
                        } else if (result.equals("0")) {
                            Toast.makeText(ChargeActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ChargeActivity.this, "正在为您处理订单", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                 // Reports success without querying the server, then closes the screen. Case 666
                 // does the same but dismisses the dialog first.
                 case 555:
                     WancmsSDKApplication.resultCallback(1, ChargeActivity.this, "支付成功");
                     finish();
                     DialogUtil.dismissDialog();
                     break;
                case 666:
                    DialogUtil.dismissDialog();
                    WancmsSDKApplication.resultCallback(1, ChargeActivity.this, "支付成功");
                    finish();
                    break;
                case SDK_PAY_FLAG: {
                    Map<String, String> payResult = (Map<String, String>) msg.obj;
                    DialogUtil.dismissDialog();
                    // The Alipay SDK reports success as resultStatus "9000". Any other status goes
                    // to resultCallback with code 0 and the SDK's memo, and the screen stays open.
                    if ("9000".equals(payResult.get("resultStatus"))) {
                        WancmsSDKApplication.resultCallback(1, ChargeActivity.this, "支付成功");
                        finish();
                    } else {
                        WancmsSDKApplication.resultCallback(0, ChargeActivity.this, payResult.get("memo"));
                    }
                }
                break;
            }
        }
    };

    /**
     * 动态计算listview的高度
     */
    final void setListViewHeightBasedOnChildren(ListView listView) {
        // measure(0, 0) measures each row with an unspecified size. The row heights plus the
        // dividers become the list's fixed height, e.g. three 120px rows with a 2px divider give
        // 364. Any exception is ignored.
        try {
            ChannelAdapter listAdapter = (ChannelAdapter) listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            int count = listAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        } catch (Exception e) {
        }

    }


    List menus = new ArrayList<>();

    /**
     * 弹框
     */
    final void showPopupWindow(View v) {
        // The adapter is created once and reads the menus list that ChargeClickListener fills
        // before the first call.
        if (adapter == null)
            adapter = new ChargeMenuSelectAdapter();

        View root = getLayoutInflater().inflate(
                MResource.getIdByName(ChargeActivity.this, "layout", "ttw_menu_list"), null);
        ListView lv_menu = root.findViewById(MResource.getIdByName(ChargeActivity.this, "id", "lv_menu"));

        int width = DimensionUtil.dip2px(ChargeActivity.this, 100);
        popupWindow = new PopupWindow(root, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);    //设置同意在外点击消失
        // A background drawable is set so that the outside-touch dismissal enabled above takes
        // effect.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());    //设置弹出窗体的背景
        // The offset is minus the width plus 10dp, which moves the 100dp popup left so that only
        // 10dp overlaps the anchor. At density 2 that is -200 + 20 = -180 px.
        int xoff = popupWindow.getWidth() * (-1);
        xoff += DimensionUtil.dip2px(ChargeActivity.this, 10);
        popupWindow.showAsDropDown(v, xoff, 0);//透过一定的xoff,yoff弹出PopupWindow
        lv_menu.setCacheColorHint(0);
        lv_menu.setAdapter(adapter);
        lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // id equals position because getItemId returns the position: 0 opens
                // ChargeLogActivity and 1 shows the recharge notes.
                if (id == 0) {//充值记录
                    startActivity(new Intent(ChargeActivity.this, ChargeLogActivity.class));
                } else if (id == 1) {//充值说明
                    DialogUtil.popupWarmPromptDialog(mContext, false, true, "", "1、充值成功后游戏币将自动发放到您的账户。\n\n2、若充值成功后在15分钟内还没有到账，请联系客服反馈问题。\n\n3、充值汇率：1元=10游戏币\n\n4、其他注意事项：暂无", "我了解了", "取消", new DialogUtil.DialogClickListener() {
                        @Override
                        public void click() {

                        }
                    });
                }
            }
        });
    }

    /**
     * Feeds the popup menu from menus. Its getItemId returns the position, and the click handler
     * above relies on that.
     */
    class ChargeMenuSelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public Object getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The title is bound only when a row is first inflated.
            if (convertView == null) {
                final String title = (String) menus.get(position);
                convertView = getLayoutInflater().inflate(
                        MResource.getIdByName(ChargeActivity.this, "layout", "ttw_menu_list_item"),
                        null);
                ((TextView) convertView.findViewById(MResource.getIdByName(ChargeActivity.this, "id", "tv_title"))).setText(title);
            }
            return convertView;
        }

    }

    /**
     * 获取优惠券信息
     */
    class DeductionListTask extends AsyncTask<Void, Void, Object> {

        /**
         * Any exception is logged and yields null, which onPostExecute ignores.
         */
        @Override
        protected Object doInBackground(Void... params) {
            Object object = null;
            try {
                object = GetDataImpl.getInstance(ChargeActivity.this).deductionListImpl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            // Only a List result is used. It replaces mDeductionInfoList, and the views are left
            // alone once the activity is finishing.
            if (object instanceof List) {
                mDeductionInfoList = (List) object;
                if (!isFinishing()) {
                    if (mDeductionInfoList.size() > 0) {
                        tvDeduction.setVisibility(View.VISIBLE);
                        charge_rl_deduction.setVisibility(View.VISIBLE);
                        boolean flag = true;
                        // The first coupon marked selected sets deductionMoney, the coupon label,
                        // the coin label and both payable amounts; the loop then stops.
                        for (Object object1 : mDeductionInfoList) {
                            if (object1 instanceof DeductionInfo) {
                                DeductionInfo deduction = (DeductionInfo) object1;
                                if (deduction.getIsSelect()) {
                                    flag = false;
                                    tvDeduction.setText("-" + deduction.getCoupon_money() + "元");
                                    deductionMoney = Double.valueOf(deduction.getCoupon_money());
                                    if (isUserFlb) {
                                        // Coins cover at most the price left after the coupon:
                                        // price 100, coupon 20 and 150 coins give -80.0, while 30
                                        // coins give -30.0.
                                        if (WancmsSDKAppService.flb > (originalPrice - deductionMoney)) {//福利币大于原价-抵扣劵金额
                                            tv_flb_deduction.setText(("-" + Double.valueOf(df.format(originalPrice - deductionMoney))));
                                        } else {
                                            tv_flb_deduction.setText("-" + WancmsSDKAppService.flb);
                                        }
                                    }
                                    String deductionFlb = tv_flb_deduction.getText().toString().trim().substring(1);
                                    double deductionFlbMoney = Double.valueOf(deductionFlb);
                                    // Example: price 100, coupon 20, 30 coins and discount 0.8
                                    // give (100-20-30)*0.8 = 40.0, and djqChargeMoney is 80.0.
                                    charge_money = (originalPrice - Double.valueOf(deduction.getCoupon_money()) - deductionFlbMoney) * discount;
                                    charge_money = charge_money < 0 ? 0 : Double.valueOf(df.format(charge_money));
                                    djqChargeMoney = originalPrice - Double.valueOf(deduction.getCoupon_money());
                                    djqChargeMoney = djqChargeMoney < 0 ? 0 : Double.valueOf(df.format(djqChargeMoney));
                                    // Channel 1 shows ten times charge_money, channel 4 shows
                                    // djqChargeMoney, and other channels show charge_money in
                                    // yuan.
                                    if (((ChannelMessage) charge_channels.get(selectedPayPosition)).channelId != 1) {
                                        if (((ChannelMessage) charge_channels.get(selectedPayPosition)).channelId == 4) {
                                            mTvRealMomey.setText(djqChargeMoney + "元");
                                        } else {
                                            mTvRealMomey.setText(charge_money + "元");
                                        }
                                    } else {
                                        mTvRealMomey.setText(Double.valueOf(df.format(10 * charge_money)) + "平台币");
                                    }
                                    break;
                                }
                            }
                        }
                        // With no coupon selected, cid and the deduction are cleared and the
                        // amounts are recomputed from the coins alone, matching the deselect
                        // branch of onActivityResult.
                        if (flag) {
                            cid = "";
                            deductionMoney = 0;
                            tvDeduction.setText("选择抵用券");
                            if (isUserFlb) {
                                if (WancmsSDKAppService.flb > (originalPrice - deductionMoney)) {//福利币大于原价-抵扣劵金额
                                    tv_flb_deduction.setText(("-" + Double.valueOf(df.format(originalPrice - deductionMoney))));
                                } else {
                                    tv_flb_deduction.setText("-" + WancmsSDKAppService.flb);
                                }
                            }
                            String deductionFlb = tv_flb_deduction.getText().toString().trim().substring(1);
                            double deductionFlbMoney = Double.valueOf(deductionFlb);
                            charge_money = (originalPrice - deductionFlbMoney) * discount;
                            charge_money = Double.valueOf(df.format(charge_money));
                            djqChargeMoney = Double.valueOf(df.format(originalPrice));
                            if (((ChannelMessage) charge_channels.get(selectedPayPosition)).channelId != 1) {
                                if (((ChannelMessage) charge_channels.get(selectedPayPosition)).channelId == 4) {
                                    mTvRealMomey.setText(djqChargeMoney + "元");
                                } else {
                                    mTvRealMomey.setText(charge_money + "元");
                                }
                            } else {
                                mTvRealMomey.setText(Double.valueOf(df.format(10 * charge_money)) + "平台币");
                            }
                        }
                    } else {
                        // An empty list only changes the label text; the amounts are left as they
                        // were.
                        tvDeduction.setText("暂无抵用券");
                    }
                }
            }
        }
    }

    //获取抵扣金额
    public void getDedutionData() {
        // Called by ChannelLoadTask after the channels are stored.
        new DeductionListTask().execute();
    }

    // 处理支付页面与抵用券选择页面的返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three request/result pairs show a progress dialog and post a follow-up after 2 seconds:
        // 400/500 reports success through case 666, 200/300 queries through 222, and 600/600
        // queries through 444. The pair 1000/1000 comes back from the coupon picker.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ALIPAY_H5_PAY_CODE && resultCode == 500) {
            DialogUtil.showDialog(mContext, "支付结果查询中...");
            // The delay is posted on mHandler, so the follow-up message is handled on the main
            // thread.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 666;
                    mHandler.sendMessage(msg);
                }
            }, 2000);
        }
        if (requestCode == 200 && resultCode == 300) {
            DialogUtil.showDialog(mContext, "支付结果查询中...");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 222;
                    msg.getData().putString("userId", WancmsSDKAppService.userid + "");
                    mHandler.sendMessage(msg);
                }
            }, 2000);
        }
        if (requestCode == 600 && resultCode == 600) {
            DialogUtil.showDialog(mContext, "支付结果查询中...");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 444;
                    msg.getData().putString("userId", WancmsSDKAppService.userid + "");
                    mHandler.sendMessage(msg);
                }
            }, 2000);
        }

        if (requestCode == 1000 && resultCode == 1000) {
            // A missing or negative position is ignored.
            int position = data.getIntExtra("position", -1);
            if (position < 0) {
                return;
            }
            boolean isSelect = data.getBooleanExtra("isSelect", false);
            // Only the chosen coupon stays marked, so at most one coupon is selected at a time.
            // Its cid and amount are then stored.
            if (isSelect) {
                ((DeductionInfo) mDeductionInfoList.get(position)).setSelect(true);
                for (int i = 0; i < mDeductionInfoList.size(); i++) {
                    if (position != i) {
                        ((DeductionInfo) mDeductionInfoList.get(i)).setSelect(false);
                    }
                }
                cid = ((DeductionInfo) mDeductionInfoList.get(position)).getCid();
                tvDeduction.setText("-" + ((DeductionInfo) mDeductionInfoList.get(position)).getCoupon_money() + "元");
                deductionMoney = Double.valueOf(((DeductionInfo) mDeductionInfoList.get(position)).getCoupon_money());
                if (isUserFlb) {
                    // Coins are capped at the price minus the new coupon, with the same rule as
                    // DeductionListTask.
                    if (WancmsSDKAppService.flb > (originalPrice - deductionMoney)) {//福利币大于原价-抵扣劵金额
                        tv_flb_deduction.setText(("-" + Double.valueOf(df.format(originalPrice - deductionMoney))));
                    } else {
                        tv_flb_deduction.setText("-" + WancmsSDKAppService.flb);
                    }
                }
                String deductionFlb = tv_flb_deduction.getText().toString().trim().substring(1);
                double deductionFlbMoney = Double.valueOf(deductionFlb);
                // Example: price 100, a 30 coupon, coins off and discount 0.9 give charge_money
                // 63.0 and djqChargeMoney 70.0.
                charge_money = (originalPrice - Double.valueOf(((DeductionInfo) mDeductionInfoList.get(position)).getCoupon_money()) - deductionFlbMoney) * discount;
                charge_money = charge_money < 0 ? 0 : Double.valueOf(df.format(charge_money));
                djqChargeMoney = originalPrice - Double.valueOf(((DeductionInfo) mDeductionInfoList.get(position)).getCoupon_money());
                djqChargeMoney = djqChargeMoney < 0 ? 0 : Double.valueOf(df.format(djqChargeMoney));
                if (((ChannelMessage) charge_channels.get(selectedPayPosition)).channelId != 1) {
                    if (((ChannelMessage) charge_channels.get(selectedPayPosition)).channelId == 4) {
                        mTvRealMomey.setText(djqChargeMoney + "元");
                    } else if (((ChannelMessage) charge_channels.get(selectedPayPosition)).channelId == 14) {
                        mTvRealMomey.setText(djqChargeMoney + "福利币");
                    } else {
                        mTvRealMomey.setText(charge_money + "元");
                    }
                } else {
                    mTvRealMomey.setText(Double.valueOf(df.format(10 * charge_money)) + "平台币");
                }
            } else {
                ((DeductionInfo) mDeductionInfoList.get(position)).setSelect(false);
                // Deselecting clears every coupon and the deduction, then recomputes as if no
                // coupon had been chosen.
                for (int i = 0; i < mDeductionInfoList.size(); i++) {
                    if (position != i) {
                        ((DeductionInfo) mDeductionInfoList.get(i)).setSelect(false);
                    }
                }
                cid = "";
                deductionMoney = 0;
                tvDeduction.setText("选择抵用券");
                if (isUserFlb) {
                    if (WancmsSDKAppService.flb > (originalPrice - deductionMoney)) {//福利币大于原价-抵扣劵金额
                        tv_flb_deduction.setText(("-" + Double.valueOf(df.format(originalPrice - deductionMoney))));
                    } else {
                        tv_flb_deduction.setText("-" + WancmsSDKAppService.flb);
                    }
                }
                String deductionFlb = tv_flb_deduction.getText().toString().trim().substring(1);
                double deductionFlbMoney = Double.valueOf(deductionFlb);
                charge_money = (originalPrice - deductionFlbMoney) * discount;
                charge_money = Double.valueOf(df.format(charge_money));
                djqChargeMoney = Double.valueOf(df.format(originalPrice));
                if (((ChannelMessage) charge_channels.get(selectedPayPosition)).channelId != 1) {
                    if (((ChannelMessage) charge_channels.get(selectedPayPosition)).channelId == 4) {
                        mTvRealMomey.setText(djqChargeMoney + "元");
                    } else if (((ChannelMessage) charge_channels.get(selectedPayPosition)).channelId == 14) {
                        mTvRealMomey.setText(djqChargeMoney + "福利币");
                    } else {
                        mTvRealMomey.setText(charge_money + "元");
                    }
                } else {
                    mTvRealMomey.setText(Double.valueOf(df.format(10 * charge_money)) + "平台币");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog left from a pending payment is dismissed before the window goes away; a failure
        // here is only logged.
        try {
            DialogUtil.dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
