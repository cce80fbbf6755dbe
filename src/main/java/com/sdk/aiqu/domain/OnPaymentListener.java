/*
 * Outcome of showPay, handed to the charge screen through ChargeActivity.paymentListener.
 */
package com.sdk.aiqu.domain;

public interface OnPaymentListener {
    void paymentSuccess(PaymentCallbackInfo back);

    void paymentError(PaymentErrorMsg msg);
}
