/*
 * A single success callback with a Context; there is no failure callback.
 */
package com.priredex.sdkproxy.listener;

import android.content.Context;

public interface SdkInitListener {
    void onSucceed(Context context);
}
