/*
 * Payment outcome: paySucess carries nothing, payError carries only a message.
 */
package com.priredex.sdkproxy.listener;

public interface SdkPayListener {
    void paySucess();

    void payError(String msg);
}
