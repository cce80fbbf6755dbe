/*
 * Bridges the SDK's screens to the game: it opens an order page for a result and passes a payment
 * outcome to the listener kept in ChargeActivity.paymentListener.
 */
package com.sdk.aiqu.util;

import android.app.Activity;
import android.content.Intent;

import com.sdk.aiqu.domain.PaymentCallbackInfo;
import com.sdk.aiqu.domain.PaymentErrorMsg;
import com.sdk.aiqu.ui.ChargeActivity;
import com.sdk.aiqu.ui.OrderWebViewActivity;

public class WancmsSDKApplication {

    /** Opens an order's page; the page answers requestCode through onActivityResult. */
    public static void openUrl(Activity activity, String url, String title, int requestCode) {
        Intent intent = new Intent(activity, OrderWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // The caller's onActivityResult receives requestCode, so the caller must pass a code it
        // checks for there; the page reads url and title from the extras.
        activity.startActivityForResult(intent, requestCode);
    }

    /** Tells the game the payment's result: code 1 is paid, any other code failed. */
    public static void resultCallback(int code, Activity activity, String msg) {
        // With no listener set, the result is dropped without any error.
        if (ChargeActivity.paymentListener == null) {
            return;
        }
        if (code == 1) {
            // Any code other than 1, including 0, goes to paymentError together with its message.
            ChargeActivity.paymentListener.paymentSuccess(new PaymentCallbackInfo(msg));
        } else {
            ChargeActivity.paymentListener.paymentError(new PaymentErrorMsg(code, msg));
        }
    }
}
