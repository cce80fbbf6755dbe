/*
 * The success payload of a payment: a single message string.
 */
package com.sdk.aiqu.domain;

public class PaymentCallbackInfo {
    public String msg;

    public PaymentCallbackInfo(String msg) {
        this.msg = msg;
    }
}
