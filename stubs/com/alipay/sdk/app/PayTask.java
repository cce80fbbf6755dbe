/* Stand-in for the Alipay SDK's PayTask, a billing service that is not rebuilt here: it answers unpaid
 * (resultStatus 6001 with a memo) unless a test's own call of answerPaidForTest makes it answer paid. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Ignores isShowPayLoading and runs no payment, unlike Alipay's payV2, which runs the payment
     * flow.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answerPaid ? "9000" : "6001");
        result.put("memo", answerPaid ? "" : "用户中途取消");
        result.put("result", answerPaid ? orderInfo : "");
        return result;
    }
}
