/*
 * Tests the charge screen against the stub server. open logs a player in through WancmsSDKManager,
 * builds the screen with price, discount and product extras, and waits until its channels and
 * coupons have loaded. Each test then taps channels, switches, coupons and the pay button, and
 * checks texts, toasts, server records and the answers that the static payment listener collects.
 * On the stub server, player01 has welfare coins and coupons, newplayer has no real-name details
 * and no coupons, and youngplayer is a minor. Channel rows are indexed 0 to 5 as 微信支付, 支付宝网页支付,
 * 福利币支付, 支付宝, 平台币, 代金券.
 */
package com.sdk.aiqu.ui;

import static com.sdk.aiqu.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.*;

import com.alipay.sdk.app.PayTask;
import com.priredex.sdkproxy.example.Play;
import com.sdk.aiqu.R;
import com.sdk.aiqu.WancmsSDKManager;
import com.sdk.aiqu.domain.*;
import com.sdk.aiqu.server.StubServer;
import com.sdk.aiqu.util.DialogUtil;
import com.sdk.aiqu.util.WancmsSDKAppService;
import com.sdk.aiqu.view.IdentifyDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.List;

/** The charge screen with the server stand-in; answers is the game's side. */
@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {
    private StubServer server;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = Play.startServer();
        // With checks on, starting an activity that the manifest does not declare fails, as it
        // would on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as on a device
        // The listener is static on ChargeActivity, so each test sets its own and records both
        // outcomes as text.
        ChargeActivity.paymentListener = new OnPaymentListener() {
            public void paymentSuccess(PaymentCallbackInfo back) { answers.add("ok " + back.msg); }
            public void paymentError(PaymentErrorMsg msg) { answers.add("error " + msg.code + " " + msg.msg); }
        };
    }

    @After
    public void stop() {
        PayTask.answerPaidForTest(false);
        DialogUtil.dismissDialog(); // as onDestroy does; static, they'd outlive the test
        server.stop();
    }

    private static ChargeActivity charge(double money, double discount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class)
                .putExtra("roleid", "r1").putExtra("serverid", "s1").putExtra("money", money)
                .putExtra("productname", "60钻石").putExtra("productdesc", "一小袋钻石")
                .putExtra("attach", "order-42").putExtra("discount", discount);
        return Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
    }

    private static ChargeActivity open(String account, double money, double discount) throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WancmsSDKManager.getInstance(game).showLogin(game, new OnLoginListener() {
            public void loginSuccess(LogincallBack info) { }
            public void loginError(LoginErrorMsg msg) { }
        });
        // The password follows the account's place in the list, secret01 to secret03; an account
        // not in the list gets secret00.
        Play.typeLogin(account, "secret0" + (1 + List.of("player01", "newplayer", "youngplayer").indexOf(account)));
        ChargeActivity c = charge(money, discount);
        // Waiting for both the adapter and either coupons or the no-coupon text ensures that the
        // channel request and the coupon request have both been answered.
        Play.until(() -> c.lv_pay.getAdapter() != null
                && (!c.mDeductionInfoList.isEmpty() || "暂无抵用券".equals(t(c, tv_deduction))));
        return c;
    }

    private static String t(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    private static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    private static int mark(ChargeActivity c, int row) {
        // Returns the resource id that the row's select drawable was created from, which tells
        // which row carries the mark.
        return shadowOf(((ImageView) c.lv_pay.getChildAt(row).findViewById(select)).getDrawable()).getCreatedFromResId();
    }

    private static ListView laidOut(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static ListView content(Activity a) {
        // The chooser and log screens put a ListView as the first child of the content view; it is
        // laid out so that its rows exist.
        return laidOut((ListView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
    }

    private static void chooseCoupon(ChargeActivity c, int row) {
        click(c, tv_deduction);
        ShadowActivity.IntentForResult start = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(1000, start.requestCode);
        DeductionActivity chooser = Robolectric.buildActivity(DeductionActivity.class, start.intent).setup().get();
        ListView rows = content(chooser);
        rows.performItemClick(rows.getChildAt(row), row, row);
        // The chooser's result is delivered back by hand under the same request, just as the
        // system would do after the chooser closes.
        shadowOf(c).receiveResult(start.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    private static ListView menu(ChargeActivity c) {
        click(c, iv_ingame);
        // The menu is a popup, and its list is laid out by hand so that its rows can be tapped.
        return laidOut(c.popupWindow.getContentView().findViewById(lv_menu));
    }

    @Test
    public void opensWithProductPricesChannelsAndCoupons() throws Exception {
        ChargeActivity c = open("player01", 6, 0.8);
        assertEquals("60钻石", t(c, PropName));
        // 6 at a discount of 0.8 comes to 4.8: the listed price is struck through, and the
        // discounted amount goes in tv_real_momey.
        assertEquals("6.0元", t(c, price));
        assertTrue((((TextView) c.findViewById(price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("(8.0折)", t(c, tv_discount));
        assertEquals("4.8元", t(c, tv_real_momey));
        // The welfare-coin balance of 30 is loaded for player01 while the screen opens.
        assertEquals(30, WancmsSDKAppService.flb, 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < c.lv_pay.getCount(); i++) rows.add(((ChannelMessage) c.lv_pay.getItemAtPosition(i)).name);
        assertEquals("[微信支付, 支付宝网页支付, 福利币支付, 支付宝, 平台币, 代金券]", rows.toString());
        assertEquals("选择抵用券", t(c, tv_deduction));
        assertEquals("暂无抵用券", t(open("newplayer", 6, 1), tv_deduction));

        // With a no-op executor no async task runs, so this part passes only if tapping pay before
        // the channels load doesn't throw; the reset restores the executor for the next step.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the channels are still loading
        try {
            click(charge(6, 1), btn_pay);
        } finally {
            ShadowPausedAsyncTask.reset();
        }

        // An unknown userid makes the server refuse the request, and the screen closes with a
        // login toast.
        WancmsSDKAppService.userid = "99999"; // no session: the server refuses the user
        ChargeActivity refused = charge(6, 1);
        Play.until(refused::isFinishing);
        assertEquals("请先登录", toast());
    }

    @Test
    public void pickingAChannelMovesTheMarkAndShowsItsUnit() throws Exception {
        ChargeActivity c = open("player01", 6, 0.8);
        // Row 4 prices in platform coins at 10 per yuan, so 6 yuan lists as 60.0 and costs 48.0 at
        // the 0.8 discount.
        Play.pickChannel(c, 4);
        assertEquals(R.drawable.wancms_crossout1, mark(c, 0));
        assertEquals(R.drawable.wancms_crossout2, mark(c, 4));
        assertEquals("60.0平台币 48.0平台币", t(c, price) + " " + t(c, tv_real_momey));
        // The voucher row drops the discount, so both prices read 6.0元; going back to row 1 brings
        // back 4.8元.
        Play.pickChannel(c, 5);
        assertEquals(R.drawable.wancms_crossout1, mark(c, 4));
        assertEquals("6.0元 6.0元", t(c, price) + " " + t(c, tv_real_momey));
        Play.pickChannel(c, 1);
        assertEquals("6.0元 4.8元", t(c, price) + " " + t(c, tv_real_momey));
    }

    @Test
    public void welfareCoinSwitchDeductsTheBalanceAndRestores() throws Exception {
        ChargeActivity c = open("player01", 35, 1);
        // On 35 yuan, the full balance of 30 coins leaves 5.0 to pay, and switching the coins off
        // restores 35.0.
        click(c, iv_switch_zhendong);
        assertEquals("-30.0 5.0元", t(c, tv_flb_deduction) + " " + t(c, tv_real_momey));
        click(c, iv_switch_zhendong);
        assertEquals("-0.0 35.0元", t(c, tv_flb_deduction) + " " + t(c, tv_real_momey));
        // On the voucher channel, the coin switch is refused with a toast and the amounts stay
        // unchanged.
        Play.pickChannel(c, 5);
        click(c, iv_switch_zhendong);
        assertEquals("代金券不支持福利币抵扣", toast());
        assertEquals("-0.0 35.0元", t(c, tv_flb_deduction) + " " + t(c, tv_real_momey));
    }

    @Test
    public void couponsLowerTheAmountAndChoosingAgainUnchooses() throws Exception {
        ChargeActivity c = open("player01", 35, 1);
        // Row 0 takes 5 off and row 1 takes 10 off the 35 yuan; choosing a second coupon replaces
        // the first instead of adding to it.
        chooseCoupon(c, 0);
        assertEquals("-5元 30.0元", t(c, tv_deduction) + " " + t(c, tv_real_momey));
        chooseCoupon(c, 1);
        assertEquals("-10元 25.0元", t(c, tv_deduction) + " " + t(c, tv_real_momey));
        click(c, iv_switch_zhendong); // coins cover only what the coupon leaves
        assertEquals("-25.0 0.0元", t(c, tv_flb_deduction) + " " + t(c, tv_real_momey));
        // Choosing the chosen coupon again unchooses it, and the coins, still switched on, then
        // cover 30 of the 35, leaving 5.0.
        chooseCoupon(c, 1);
        assertEquals("选择抵用券 -30.0 5.0元", t(c, tv_deduction) + " " + t(c, tv_flb_deduction) + " " + t(c, tv_real_momey));
    }

    @Test
    public void h5PayOrdersOpensThePageAndReportsSuccess() throws Exception {
        ChargeActivity c = open("player01", 6, 0.8);
        click(c, btn_pay);
        // The default row 0 orders the discounted 4.8, and the order page is started under request
        // 400.
        assertEquals(4.8, server.orders.get(0).money, 0);
        assertEquals(400, shadowOf(c).peekNextStartedActivityForResult().requestCode);
        Play.backFromOrderPage(c);
        // The success check runs after a delay, so the clock is moved on before the test waits.
        Play.later(3);
        Play.until(() -> !answers.isEmpty());
        assertEquals("[ok 支付成功]", answers.toString());
        assertTrue(c.isFinishing());
    }

    @Test
    public void welfareCoinPayWithinTheBalanceSucceedsAboveItFails() throws Exception {
        ChargeActivity c = open("player01", 6, 1);
        Play.pickChannel(c, 2);
        click(c, btn_pay);
        Play.backFromOrderPage(c);
        Play.later(3);
        Play.until(() -> !answers.isEmpty());
        assertEquals("[ok 支付成功]", answers.toString());
        // Paying 6 out of 30 coins leaves 24 on the server.
        assertEquals(24, server.account("player01").flb, 0);

        // 50 is more than the remaining 24, so the order fails with a toast, no new answer reaches
        // the listener, and the screen stays open.
        ChargeActivity dear = open("player01", 50, 1);
        Play.pickChannel(dear, 2);
        click(dear, btn_pay);
        Play.backFromOrderPage(dear);
        Play.later(3);
        Play.until(() -> "充值失败".equals(toast()));
        assertEquals(1, answers.size());
        assertFalse(dear.isFinishing());
    }

    @Test
    public void alipayAndPlatformCoinReportTheBillingAnswer() throws Exception {
        // Rows 3 and 4 both pay through PayTask: an unpaid answer gives error code 0 with the
        // cancel text and leaves the screen open, while a paid answer gives success and closes the
        // screen.
        for (int position : new int[]{3, 4}) {
            answers.clear();
            PayTask.answerPaidForTest(false);
            ChargeActivity c = open("player01", 6, 1);
            Play.pickChannel(c, position);
            click(c, btn_pay);
            Play.until(() -> !answers.isEmpty());
            assertEquals("error 0 用户中途取消", answers.get(0));
            assertFalse(c.isFinishing());
            PayTask.answerPaidForTest(true);
            click(c, btn_pay);
            Play.until(() -> answers.size() == 2);
            assertEquals("ok 支付成功", answers.get(1));
            assertTrue(c.isFinishing());
        }
    }

    @Test
    public void voucherPayAsksForACodeAndSpendsItOnce() throws Exception {
        // The same code is tried in two rounds, where the first round spends it and the second is
        // refused; answers is never cleared, so it still holds the single success.
        for (int round = 0; round < 2; round++) {
            ChargeActivity c = open("player01", 50, 1);
            Play.pickChannel(c, 5);
            click(c, btn_pay);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            if (round == 0) {
                // Confirming with no code shows a toast and keeps the dialog, so a code can still
                // be typed into it.
                ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                assertEquals("请输入代金券", toast());
            }
            ((EditText) shadowOf(ask).getView()).setText("DJQ50A1");
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            if (round == 0) {
                Play.until(c::isFinishing);
            } else {
                Play.until(() -> "代金券无效或已使用".equals(toast()));
                assertFalse(ask.isShowing());
                assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 正在提交中...
            }
            assertEquals("[ok 支付成功]", answers.toString());
        }
    }

    @Test
    public void refusedOrdersAskForRealNameRefuseMinorsOrCloseTheScreen() throws Exception {
        // newplayer has no real-name details, so paying opens IdentifyDialog; empty fields are
        // refused with a toast, while filled ones are saved on the server and close the dialog.
        click(open("newplayer", 6, 1), btn_pay);
        Dialog identify = ShadowDialog.getLatestDialog();
        assertTrue("the real-name dialog is in front", identify instanceof IdentifyDialog);
        identify.findViewById(btn_confirm).performClick();
        assertEquals("请输入你的姓名或身份证号码", toast());
        ((EditText) identify.findViewById(et_name)).setText("王五");
        ((EditText) identify.findViewById(et_idcard)).setText("110101199001011234");
        identify.findViewById(btn_confirm).performClick();
        Play.until(() -> "实名认证成功".equals(toast()));
        assertEquals("王五", server.account("newplayer").realName);
        assertFalse(identify.isShowing());

        // youngplayer is a minor, so paying shows a refusal alert instead.
        click(open("youngplayer", 6, 1), btn_pay);
        assertEquals("为响应国家规定,未满18周岁不能充值", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ChargeActivity wrong = open("player01", 6, 1);
        // A wrong authkey makes the server answer with its signature error, and the screen closes.
        WancmsSDKAppService.authkey = "wrong";
        click(wrong, btn_pay);
        assertEquals("签名错误", toast());
        assertTrue(wrong.isFinishing());
    }

    @Test
    public void menuOpensTheChargeLogAndTheNotice() throws Exception {
        ChargeActivity c = open("player01", 6, 1);
        click(c, btn_pay); // one order, left unpaid
        // Takes the started order page off the queue, so the next started activity is the charge
        // log.
        shadowOf(c).getNextStartedActivityForResult();
        ListView menu = menu(c);
        assertEquals("充值记录 充值说明", menu.getItemAtPosition(0) + " " + menu.getItemAtPosition(1));
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertFalse(c.popupWindow.isShowing());
        ChargeLogActivity log = Robolectric.buildActivity(ChargeLogActivity.class,
                shadowOf(c).getNextStartedActivity()).setup().get();
        assertEquals(1, content(log).getCount());
        // The log shows the one unpaid order as order id, amount and state.
        assertEquals("yx10001-1  6.0元  未支付", content(log).getItemAtPosition(0));

        menu = menu(c);
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        // The notice shows the charge rules, with 我了解了 and 取消 as its buttons.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(notice).getMessage().toString().contains("充值汇率：1元=10游戏币"));
        assertEquals("我了解了", notice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", notice.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        ChargeActivity c = open("player01", 6, 1);
        click(c, iv_back);
        assertTrue(c.isFinishing());
    }
}
